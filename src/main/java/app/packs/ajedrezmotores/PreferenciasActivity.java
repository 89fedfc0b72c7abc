/*
 * Shows the app's settings screen, built from R.xml.preferences, and keeps each entry's summary
 * line in step with the value stored in the default SharedPreferences. onCreate looks up every
 * Preference by key into a field and fills text summaries from the stored strings, with fallbacks
 * for the device name and the Syzygy directory. On devices older than Honeycomb it also maps each
 * stored list value to a label from a string array. Between onResume and onPause the activity is
 * registered as a change listener, and onSharedPreferenceChanged repeats the same key-to-label
 * mapping for whichever key changed, so the fields that onCreate fills must be set before any
 * callback reads them.
 */
package app.packs.ajedrezmotores;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Acts as its own OnSharedPreferenceChangeListener, so the change callback can reach the
 * Preference fields directly without a separate listener object.
 */
public class PreferenciasActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener { 

	/**
	 * Each Preference field is assigned in onCreate through findPreference, using the key "cla_"
	 * followed by the field name with its first letter capitalised. After that it is only read, to
	 * change its title or summary.
	 */
	Preference usarLibroAperturas;
	Preference flechasLibroAperturas;
	Preference tamannoJugadas;
	Preference colorCoordenadas;
	Preference tipoMarcoTablero;
    Preference tamannoTableroHoriz;
	Preference tamannoTableroVert;
	Preference colorGuiaJugadasTablero;
	/**
	 * These entries hold free text, and their summaries show the stored text itself rather than a
	 * label taken from a string array.
	 */
	Preference eventDef;
	Preference siteDef;
	Preference roundDef;
	Preference whiteDef;
	Preference blackDef;
	Preference ecoDef;
	Preference openingDef;
	Preference variationDef;
	Preference lenguajes;
	Preference codificacion;
	Preference seleccionarBotones;
	Preference colorCasillas;
	Preference colorPiezas;
	Preference colorFlechasAnalisis;
	Preference grabarAnalisisCalculos;
	Preference tipoGuiaJugadasTablero;
	Preference opcGuiaAyudaJugadasTablero;
	/**
	 * Unlike the text entries around them, these two are list entries, and both take their labels
	 * from the one array Tipo_Jugador_Def.
	 */
	Preference whiteTypeDef;
	Preference blackTypeDef;
	Preference whiteEloDef;
	Preference blackEloDef;
	Preference eventDateDef;
	Preference timeControlDef;
	Preference annotatorDef;
	Preference deviceDef;
	Preference colorTemas;
	Preference tiempoAutoPlay;
	Preference colorAperturaBloqueJugadas;
	Preference coloresBloqueJugadas;
	Preference colorFlechasVariantes;
	/**
	 * No stored value for this entry is read anywhere in this class. Clicking it launches
	 * ColoresPersonalizadosActivity instead.
	 */
	Preference coloresPersonalizados;
	Preference profArbolLibroAperturas;
	Preference flechasAnalisis;
	Preference longClickJugadas;
	Preference posicionCarga;
	Preference modoLibroAperturas;
    Preference nivelJugadas;
    Preference reglaJugadasPartida;
    Preference reglaMaxJugadasPartida;
	
    Preference reglaPuntuacionTablas;
    Preference reglaPuntuacionGanar;
    Preference reglaMovimientosTablas;
    Preference reglaMovimientosGanar;
    Preference nivelEvaluarPosicion;
    
    /**
     * Its summary falls back to the external storage root when the stored path is empty, but only
     * in onCreate. The change callback shows the stored text as it is.
     */
    Preference dirAlternoSyzygy;
    Preference usarTablasFinales;
    Preference incrementoTiempo;
	Preference tiempoActLive;	
	/**
	 * The default store, read in onCreate for the initial summaries. The callback reads from the
	 * instance it is handed, and onResume and onPause reach the store through
	 * getPreferenceScreen().
	 */
	SharedPreferences prefs;
    
	/**
	 * addPreferencesFromResource and findPreference on PreferenceActivity are deprecated APIs, and
	 * this annotation silences those warnings for the whole method.
	 */
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setTitle(getString(R.string.title_activity_preferencias));
        // Must run before any findPreference call, because the lookups search the hierarchy that
        // this call inflates. A key missing from the XML makes findPreference return null, and the
        // next setTitle or setSummary on that field throws NullPointerException.
        addPreferencesFromResource(R.xml.preferences);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        lenguajes = findPreference("cla_Lenguajes");
        codificacion = findPreference("cla_Codificacion");
        eventDef = findPreference("cla_EventDef");
        siteDef = findPreference("cla_SiteDef");
        roundDef = findPreference("cla_RoundDef");
        whiteDef = findPreference("cla_WhiteDef");
        blackDef = findPreference("cla_BlackDef");
        ecoDef = findPreference("cla_EcoDef");
        openingDef = findPreference("cla_OpeningDef");
        variationDef = findPreference("cla_VariationDef");
        whiteEloDef = findPreference("cla_WhiteEloDef");
        blackEloDef = findPreference("cla_BlackEloDef");
        eventDateDef = findPreference("cla_EventDateDef");
        timeControlDef = findPreference("cla_TimeControlDef");
        annotatorDef = findPreference("cla_AnnotatorDef");
        deviceDef = findPreference("cla_DeviceDef");
        whiteTypeDef = findPreference("cla_WhiteTypeDef");
        blackTypeDef = findPreference("cla_BlackTypeDef");
        seleccionarBotones = findPreference("cla_SeleccionarBotones");
        grabarAnalisisCalculos = findPreference("cla_GrabarAnalisisCalculos");
        colorCasillas = findPreference("cla_ColorCasillas");
	    // The title comes from a string resource set in code, so it replaces any title the XML
	    // gives this entry.
	    colorCasillas.setTitle(getString(R.string.rec_color_casillas));
        colorPiezas = findPreference("cla_ColorPiezas");
        tipoGuiaJugadasTablero = findPreference("cla_TipoGuiaJugadasTablero");
        colorGuiaJugadasTablero = findPreference("cla_ColorGuiaJugadasTablero");
        opcGuiaAyudaJugadasTablero = findPreference("cla_OpcGuiaAyudaJugadasTablero");
        colorCoordenadas = findPreference("cla_ColorCoordenadas");
        tipoMarcoTablero = findPreference("cla_TipoMarcoTablero");
        colorTemas = findPreference("cla_ColorTemas");
        tamannoTableroVert = findPreference("cla_TamannoTableroVert");
        tamannoTableroHoriz = findPreference("cla_TamannoTableroHoriz");
        tamannoJugadas= findPreference("cla_TamannoJugadas");
        tiempoAutoPlay= findPreference("cla_TiempoAutoPlay");
        longClickJugadas = findPreference("cla_LongClickJugadas");
        posicionCarga = findPreference("cla_PosicionCarga");
        modoLibroAperturas = findPreference("cla_ModoLibroAperturas");
        flechasLibroAperturas = findPreference("cla_FlechasLibroAperturas");
        profArbolLibroAperturas = findPreference("cla_ProfArbolLibroAperturas");
        flechasAnalisis = findPreference("cla_FlechasAnalisis");
        colorFlechasAnalisis = findPreference("cla_ColorFlechasAnalisis");
        colorFlechasVariantes = findPreference("cla_ColorFlechasVariantes");
        colorAperturaBloqueJugadas = findPreference("cla_ColorAperturaBloqueJugadas");
        coloresBloqueJugadas = findPreference("cla_ColoresBloqueJugadas");
        coloresPersonalizados = findPreference("cla_ColoresPersonalizados");
        // Builds a two-line title by joining two string resources with a newline.
        coloresPersonalizados.setTitle(getString(R.string.rec_colores_definidos_usuario) +
                "\n" + getString(R.string.rec_colores_personalizados));
        // A click on this entry opens another screen instead of editing a stored value.
        coloresPersonalizados.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uses the preference's own context to build the Intent. The result is not
                // awaited, because startActivity is used.
                Intent i = new Intent(preference.getContext(),ColoresPersonalizadosActivity.class);
                startActivity(i);
                // Returning true marks the click as handled, so the preference's default click
                // handling does not run.
                return true;
            }
        });
        incrementoTiempo = findPreference("cla_IncrementoTiempo");
        nivelJugadas = findPreference("cla_NivelJugadas");
	    nivelJugadas.setTitle(getString(R.string.rec_nivel_jugadas));
        reglaJugadasPartida = findPreference("cla_ReglaJugadasPartida");
        reglaMaxJugadasPartida = findPreference("cla_ReglaMaxJugadasPartida");
        reglaPuntuacionTablas = findPreference("cla_ReglaPuntuacionTablas");
        reglaMovimientosTablas = findPreference("cla_ReglaMovimientosTablas");
        reglaPuntuacionGanar = findPreference("cla_ReglaPuntuacionGanar");
        reglaMovimientosGanar = findPreference("cla_ReglaMovimientosGanar");
        nivelEvaluarPosicion = findPreference("cla_NivelEvaluarPosicion");
        // Every field read later by the callback is assigned by this point. That is why the
        // listener is registered only in onResume, which comes after onCreate.
        tiempoActLive = findPreference("cla_TiempoActLive");
        
        //Preferencias Adicionales
        eventDef.setSummary(prefs.getString("cla_EventDef", ""));
        siteDef.setSummary(prefs.getString("cla_SiteDef", ""));
        // An unset key reads as "", so the summary shows blank text. No placeholder is used here,
        // unlike the callback, which shows "?" for the round and "-" for an empty Elo.
        roundDef.setSummary(prefs.getString("cla_RoundDef", ""));
        whiteDef.setSummary(prefs.getString("cla_WhiteDef", ""));
        blackDef.setSummary(prefs.getString("cla_BlackDef", ""));
        ecoDef.setSummary(prefs.getString("cla_EcoDef", ""));
        openingDef.setSummary(prefs.getString("cla_OpeningDef", ""));
        variationDef.setSummary(prefs.getString("cla_VariationDef", ""));
        whiteEloDef.setSummary(prefs.getString("cla_WhiteEloDef", ""));
        blackEloDef.setSummary(prefs.getString("cla_BlackEloDef", ""));
        eventDateDef.setSummary(prefs.getString("cla_EventDateDef", ""));
        timeControlDef.setSummary(prefs.getString("cla_TimeControlDef", ""));
        annotatorDef.setSummary(prefs.getString("cla_AnnotatorDef", ""));
        //Sin nombre definido se muestra el modelo del dispositivo
        if (prefs.getString("cla_DeviceDef","").equals("")) {
            // Only the summary shows Build.MODEL, and the stored value stays empty. Once the key
            // changes, the callback shows whatever is stored, with no such fallback.
            deviceDef.setSummary(Build.MODEL);
        }
        else
        	deviceDef.setSummary(prefs.getString("cla_DeviceDef", ""));
	    usarLibroAperturas = findPreference("cla_UsarLibroAperturas");
	    // This summary is a fixed string resource, not the stored value. The callback has no
	    // branch for cla_UsarLibroAperturas, so the summary never changes while the screen is
	    // open.
	    usarLibroAperturas.setSummary(getString(R.string.rec_dir_adminpgn_libros_bin));
	    usarTablasFinales = findPreference("cla_UsarTablasFinales");
	    // Likewise fixed text. The callback has no branch for cla_UsarTablasFinales.
	    usarTablasFinales.setSummary(getString(R.string.rec_dir_adminpgn_syzygy));
	    dirAlternoSyzygy = findPreference("cla_DirAlternoSyzygy");
	    dirAlternoSyzygy.setTitle(getString(R.string.rec_dir_alterno_syzygy));
	    // Computed on every onCreate, even when a stored path makes it unnecessary.
	    String rutaRaiz = Environment.getExternalStorageDirectory().toString();
	    // An empty stored path shows the storage root as the summary, but the stored value itself
	    // stays empty.
	    if (prefs.getString("cla_DirAlternoSyzygy","").equals("")) {
		    dirAlternoSyzygy.setSummary(rutaRaiz);
	    }
	    else
		    dirAlternoSyzygy.setSummary(prefs.getString("cla_DirAlternoSyzygy", ""));
        // Antes de Honeycomb se muestra el valor actual de cada lista como resumen
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        // Each list stores its choice as a numeric string. Most arrays here are read 1-based:
	        // a stored "3" shows items[2]. A value that is not a number throws
	        // NumberFormatException, and one outside 1..items.length throws
	        // ArrayIndexOutOfBoundsException, both during onCreate. An empty value leaves the
	        // summary unchanged. On Honeycomb and later this block is skipped, and each list's
	        // android:summary="%s" in the XML shows its current entry.
	        String valor = prefs.getString("cla_Lenguajes", "");
            // Every list below repeats the same read, check, parse and look-up steps. Only the
            // key, the array and the target field differ, so a new list entry needs its own copy
            // of this block here and another in onSharedPreferenceChanged.
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            // The array is fetched from the current Resources each time, so the label shown is
	            // the one for the active configuration, such as the current locale.
	            String items[] = getResources().getStringArray(R.array.Lenguajes);
	            lenguajes.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_Codificacion", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Codificacion);
	            codificacion.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_SeleccionarBotones", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.SeleccionarBotones);
	            seleccionarBotones.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_GrabarAnalisisCalculos", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Grabar_AnalisisCalculos);
	            grabarAnalisisCalculos.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_WhiteTypeDef", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Tipo_Jugador_Def);
	            whiteTypeDef.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_BlackTypeDef", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            // Shares its array with the white player's entry, so the same stored number gives
	            // the same label for both sides.
	            String items[] = getResources().getStringArray(R.array.Tipo_Jugador_Def);
	            blackTypeDef.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ColorCasillas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
                String items[] = getResources().getStringArray(R.array.Color_Casillas);
	            // This array is indexed from 0: a stored "0" shows items[0], and "1" shows
	            // items[1], the second entry. A stored value equal to items.length throws
	            // ArrayIndexOutOfBoundsException.
	            colorCasillas.setSummary(items[valorInt]);
            }
	        valor = prefs.getString("cla_ColorPiezas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Color_Piezas);
	            colorPiezas.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_TipoGuiaJugadasTablero", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Tipo_GuiaJugadasTablero);
	            tipoGuiaJugadasTablero.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ColorGuiaJugadasTablero", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Color_GuiaJugadasTablero);
	            // 1-based, like most arrays here: a stored "1" shows items[0].
	            colorGuiaJugadasTablero.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_OpcGuiaAyudaJugadasTablero", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.OpcGuiaAyudaJugadasTablero);
	            opcGuiaAyudaJugadasTablero.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ColorFlechasAnalisis", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Color_Flechas_Analisis);
	            colorFlechasAnalisis.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ColorCoordenadas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Color_Coordenadas);
	            colorCoordenadas.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_TipoMarcoTablero", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Tipo_MarcoTablero);
	            tipoMarcoTablero.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ColorTemas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Color_Temas);
	            // Indexed from 0 as well, like Color_Casillas, so a stored "2" shows the third
	            // label, items[2].
	            colorTemas.setSummary(items[valorInt]);
            }
	        valor = prefs.getString("cla_TamannoTableroVert", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.TamannoTableroVert);
	            // The vertical and horizontal board sizes use separate keys and separate arrays,
	            // so each can hold a different number of choices.
	            tamannoTableroVert.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_TamannoTableroHoriz", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.TamannoTableroHoriz);
                tamannoTableroHoriz.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_TamannoJugadas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.TamannoJugadas);
	            tamannoJugadas.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_TiempoAutoPlay", "");
	        if (!valor.equals("")) {
		        int valorInt = Integer.parseInt(valor);
		        String items[] = getResources().getStringArray(R.array.AutoPlay_Segundos);
		        // Indexed from 1: with a stored "1", valorInt is 1 and the summary is items[0].
		        tiempoAutoPlay.setSummary(items[valorInt-1]);
	        }
	        valor = prefs.getString("cla_ColorAperturaBloqueJugadas", "");
	        if (!valor.equals("")) {
		        int valorInt = Integer.parseInt(valor);
		        String items[] = getResources().getStringArray(R.array.ColorAperturaBloqueJugadas);
		        colorAperturaBloqueJugadas.setSummary(items[valorInt-1]);
	        }
	        valor = prefs.getString("cla_ColoresBloqueJugadas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.ColoresBloqueJugadas);
	            coloresBloqueJugadas.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_LongClickJugadas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.LongClickJugadas);
	            longClickJugadas.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_PosicionCarga", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.PosicionCarga);
	            posicionCarga.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ModoLibroAperturas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.ModoLibroAperturas);
	            modoLibroAperturas.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_FlechasLibroAperturas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Flechas_LibroAperturas);
	            // Flechas_LibroAperturas and Flechas_Analisis are separate arrays, read from
	            // separate keys.
	            flechasLibroAperturas.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ProfArbolLibroAperturas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Prof_ArbolLibroAperturas);
	            profArbolLibroAperturas.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_FlechasAnalisis", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Flechas_Analisis);
	            flechasAnalisis.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_IncrementoTiempo", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Incremento_Tiempo);
	            // Indexed from 0, the third array read this way, so a stored "0" shows items[0],
	            // the first label.
	            incrementoTiempo.setSummary(items[valorInt]);
            }
	        valor = prefs.getString("cla_NivelJugadas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Nivel_Jugadas);
	            nivelJugadas.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ReglaJugadasPartida", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_JugadasPartida);
	            // The rule entries that follow are all 1-based and are each backed by their own
	            // array.
	            reglaJugadasPartida.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ReglaMaxJugadasPartida", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_MaxJugadasPartida);
	            reglaMaxJugadasPartida.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ReglaPuntuacionTablas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_PuntuacionTablas);
	            reglaPuntuacionTablas.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ReglaMovimientosTablas", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_MovimientosTablas);
	            reglaMovimientosTablas.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ReglaPuntuacionGanar", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_PuntuacionGanar);
	            reglaPuntuacionGanar.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_ReglaMovimientosGanar", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_MovimientosGanar);
	            reglaMovimientosGanar.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_NivelEvaluarPosicion", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Nivel_Evaluar_Posicion);
	            nivelEvaluarPosicion.setSummary(items[valorInt-1]);
            }
	        valor = prefs.getString("cla_TiempoActLive", "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.ActualizacionLive_Segundos);
	            // This is the last list in the pre-Honeycomb pass. Any list key not handled in
	            // this block keeps its summary unchanged here.
	            tiempoActLive.setSummary(items[valorInt-1]);
            }
        }
    }

	/**
	 * The listener is registered here rather than in onCreate, so the callback fires only while
	 * the screen is in the foreground, and edits made on this screen are caught.
	 */
	@Override
    protected void onResume() { 
        super.onResume(); 
        // Configurar el listener para "Preferencias"
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    } 	

    @Override
    protected void onPause() { 
        // Unregistering here, paired with registering in onResume, keeps one registration for each
        // foreground period. Values changed elsewhere while the screen is paused are not
        // reflected, because onCreate's summary pass does not run again on resume.
        super.onPause(); 
        // Desconfigurar el listener para "Preferencias"
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * The body is empty, so any result delivered to this activity is ignored. The custom colours
     * screen is opened with startActivity and so sends no result here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Runs for each key change while registered, with no SDK check, so on every version the
		// list summaries are refreshed here. The ifs are independent but test distinct keys, so at
		// most one block acts. A key with no block, such as cla_UsarLibroAperturas, changes
		// nothing.
		if (key.equals("cla_Lenguajes")) {
			// Reads from the instance passed in, which is the store registered in onResume.
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            // As in onCreate, a non-numeric value throws NumberFormatException, and one
	            // outside the array's range throws ArrayIndexOutOfBoundsException, here at the
	            // moment the value changes.
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Lenguajes);
	            lenguajes.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_Codificacion")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Codificacion);
	            codificacion.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_SeleccionarBotones")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.SeleccionarBotones);
	            seleccionarBotones.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_GrabarAnalisisCalculos")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Grabar_AnalisisCalculos);
	            grabarAnalisisCalculos.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_WhiteTypeDef")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Tipo_Jugador_Def);
	            whiteTypeDef.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_BlackTypeDef")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Tipo_Jugador_Def);
	            blackTypeDef.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ColorCasillas")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
                int valorInt = Integer.parseInt(valor);
                String items[] = getResources().getStringArray(R.array.Color_Casillas);
                // Indexed from 0, matching the onCreate pass for this key, so both paths show the
                // same label for the same stored number.
                colorCasillas.setSummary(items[valorInt]);
            }
		}
		if (key.equals("cla_ColorPiezas")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Color_Piezas);
	            colorPiezas.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_TipoGuiaJugadasTablero")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Tipo_GuiaJugadasTablero);
	            tipoGuiaJugadasTablero.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ColorGuiaJugadasTablero")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Color_GuiaJugadasTablero);
	            colorGuiaJugadasTablero.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_OpcGuiaAyudaJugadasTablero")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.OpcGuiaAyudaJugadasTablero);
	            opcGuiaAyudaJugadasTablero.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ColorFlechasAnalisis")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Color_Flechas_Analisis);
	            colorFlechasAnalisis.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ColorCoordenadas")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Color_Coordenadas);
	            colorCoordenadas.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_TipoMarcoTablero")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Tipo_MarcoTablero);
	            tipoMarcoTablero.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ColorTemas")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Color_Temas);
	            // Indexed from 0, as in onCreate: a stored "1" shows items[1].
	            colorTemas.setSummary(items[valorInt]);
            }
		}
		if (key.equals("cla_TamannoTableroVert")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.TamannoTableroVert);
	            tamannoTableroVert.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_TamannoTableroHoriz")) {
            String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.TamannoTableroHoriz);
	            tamannoTableroHoriz.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_TamannoJugadas")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.TamannoJugadas);
	            tamannoJugadas.setSummary(items[valorInt - 1]);
            }
		}
		// Set even when empty, so clearing the text leaves a blank summary.
		if (key.equals("cla_EventDef")) {
			String valor = sharedPreferences.getString(key, "");
			eventDef.setSummary(valor);
		}
		if (key.equals("cla_SiteDef")) {
			String valor = sharedPreferences.getString(key, "");
			// An empty value is skipped, so after the text is cleared the summary still shows the
			// old value until onCreate runs again, which then shows it blank.
			if (!valor.equals("")) {
				siteDef.setSummary(valor);
			}
		}
		if (key.equals("cla_RoundDef")) {
			String valor = sharedPreferences.getString(key, "");
			// An empty round shows "?" here, while onCreate shows the same empty value as blank
			// text.
			if (!valor.equals("")) {
				roundDef.setSummary(valor);
			} else {
				roundDef.setSummary("?");
			}
		}
		if (key.equals("cla_WhiteDef")) {
			String valor = sharedPreferences.getString(key, "");
			// Same rule as the site entry: clearing the text keeps the previous summary.
			if (!valor.equals("")) {
				whiteDef.setSummary(valor);
			}
		}
		if (key.equals("cla_BlackDef")) {
			String valor = sharedPreferences.getString(key, "");
			if (!valor.equals("")) {
				blackDef.setSummary(valor);
			}
		}
		if (key.equals("cla_EcoDef")) {
			String valor = sharedPreferences.getString(key, "");
			// Set unconditionally, so an empty value shows a blank summary.
			ecoDef.setSummary(valor);
		}
		if (key.equals("cla_OpeningDef")) {
			String valor = sharedPreferences.getString(key, "");
			openingDef.setSummary(valor);
		}
		if (key.equals("cla_VariationDef")) {
			String valor = sharedPreferences.getString(key, "");
			variationDef.setSummary(valor);
		}
		if (key.equals("cla_WhiteEloDef")) {
			String valor = sharedPreferences.getString(key, "");
			// An empty Elo shows "-" here, while onCreate shows blank text for the same stored
			// value.
			if (!valor.equals("")) {
				whiteEloDef.setSummary(valor);
			} else {
				whiteEloDef.setSummary("-");
			}
		}
		if (key.equals("cla_BlackEloDef")) {
			String valor = sharedPreferences.getString(key, "");
			// Same placeholder rule as the white player's Elo.
			if (!valor.equals("")) {
				blackEloDef.setSummary(valor);
			} else {
				blackEloDef.setSummary("-");
			}
		}
		if (key.equals("cla_EventDateDef")) {
			String valor = sharedPreferences.getString(key, "");
			// Like the site entry, clearing this text leaves the old summary in place.
			if (!valor.equals("")) {
				eventDateDef.setSummary(valor);
			}
		}
		if (key.equals("cla_TimeControlDef")) {
			String valor = sharedPreferences.getString(key, "");
			timeControlDef.setSummary(valor);
		}
		if (key.equals("cla_AnnotatorDef")) {
			String valor = sharedPreferences.getString(key, "");
			annotatorDef.setSummary(valor);
		}
		if (key.equals("cla_DeviceDef")) {
			String valor = sharedPreferences.getString(key, "");
			// Shows the stored text even when it is empty. The Build.MODEL fallback applies only
			// in onCreate, so reopening the screen brings the model name back.
			deviceDef.setSummary(valor);
		}
		if (key.equals("cla_DirAlternoSyzygy")) {
			String valor = sharedPreferences.getString(key, "");
			// An empty path gives a blank summary here, while onCreate would show the external
			// storage root for the same value.
			dirAlternoSyzygy.setSummary(valor);
		}
		if (key.equals("cla_TiempoAutoPlay")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.AutoPlay_Segundos);
	            // Uses the AutoPlay_Segundos array, indexed from 1 as in onCreate.
	            tiempoAutoPlay.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ColorAperturaBloqueJugadas")) {
            String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.ColorAperturaBloqueJugadas);
	            // The opening-colour and block-colour entries use separate arrays, each indexed
	            // from 1.
	            colorAperturaBloqueJugadas.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ColoresBloqueJugadas")) {
            String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.ColoresBloqueJugadas);
	            coloresBloqueJugadas.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_LongClickJugadas")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.LongClickJugadas);
	            longClickJugadas.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_PosicionCarga")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.PosicionCarga);
	            posicionCarga.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ModoLibroAperturas")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.ModoLibroAperturas);
	            // The mode, arrows and depth entries each read their own array, all indexed from
	            // 1.
	            modoLibroAperturas.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_FlechasLibroAperturas")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Flechas_LibroAperturas);
	            flechasLibroAperturas.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ProfArbolLibroAperturas")) {
            String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Prof_ArbolLibroAperturas);
	            profArbolLibroAperturas.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_FlechasAnalisis")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Flechas_Analisis);
	            flechasAnalisis.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_IncrementoTiempo")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Incremento_Tiempo);
	            // Indexed from 0, matching the onCreate pass: a stored "0" shows items[0].
	            incrementoTiempo.setSummary(items[valorInt]);
            }
		}
		if (key.equals("cla_NivelJugadas")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Nivel_Jugadas);
	            nivelJugadas.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ReglaJugadasPartida")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_JugadasPartida);
	            // Indexed from 1: a stored "2" gives valorInt 2 and shows items[1].
	            reglaJugadasPartida.setSummary(items[valorInt -1]);
            }
		}
		if (key.equals("cla_ReglaMaxJugadasPartida")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_MaxJugadasPartida);
	            reglaMaxJugadasPartida.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ReglaPuntuacionTablas")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_PuntuacionTablas);
	            // The four scoring and move rule entries follow the same 1-based look-up, each
	            // with its own array.
	            reglaPuntuacionTablas.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ReglaPuntuacionGanar")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_PuntuacionGanar);
	            reglaPuntuacionGanar.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ReglaMovimientosTablas")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_MovimientosTablas);
	            reglaMovimientosTablas.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_ReglaMovimientosGanar")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Regla_MovimientosGanar);
	            reglaMovimientosGanar.setSummary(items[valorInt - 1]);
            }
		}
		if (key.equals("cla_NivelEvaluarPosicion")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.Nivel_Evaluar_Posicion);
	            nivelEvaluarPosicion.setSummary(items[valorInt - 1]);
            }
		}
		// Last branch; the same 1-based mapping is used here as in onCreate, through
		// ActualizacionLive_Segundos.
		if (key.equals("cla_TiempoActLive")) {
			String valor = sharedPreferences.getString(key, "");
            if (!valor.equals("")) {
	            int valorInt = Integer.parseInt(valor);
	            String items[] = getResources().getStringArray(R.array.ActualizacionLive_Segundos);
	            tiempoActLive.setSummary(items[valorInt - 1]);
            }
		}
	}

}
