/*
 * Lets the user type the two custom square colours and save them. onCreate fills two fields from
 * the default preferences, falling back to DEFAULT_LIGHT and DEFAULT_DARK. The OK button validates
 * both fields before writing. On invalid input a toast appears and the screen stays open with
 * nothing saved.
 */
package app.packs.ajedrezmotores;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Custom board colours, opened from the cla_ColoresPersonalizados preference. The light and dark
 * square colours are typed as "#RRGGBB" and stored in the default shared preferences under
 * cla_ColorClaro and cla_ColorOscuro. They apply when cla_ColorCasillas is "0" (Custom).
 */
public class ColoresPersonalizadosActivity extends Activity {
    /**
     * These are the same colours as BoardView's built-in light and dark squares.
     */
    static final String DEFAULT_LIGHT = "#F0D9B5";
    static final String DEFAULT_DARK = "#B58863";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.rec_colores_personalizados));
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is in pixels, not density-independent units.
        layout.setPadding(24, 24, 24, 24);
        final EditText light = addField(layout, "Light squares (#RRGGBB)", prefs.getString("cla_ColorClaro", DEFAULT_LIGHT));
        final EditText dark = addField(layout, "Dark squares (#RRGGBB)", prefs.getString("cla_ColorOscuro", DEFAULT_DARK));
        Button ok = new Button(this);
        ok.setText(getString(R.string.rec_aceptar));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed and uppercased, so " #f0d9b5" is accepted and stored as
                // "#F0D9B5".
                String l = light.getText().toString().trim().toUpperCase();
                String d = dark.getText().toString().trim().toUpperCase();
                // Both fields must pass; a bad value in either one means neither is saved.
                if (!l.matches("#[0-9A-F]{6}") || !d.matches("#[0-9A-F]{6}")) {
                    Toast.makeText(ColoresPersonalizadosActivity.this, "Use the form #RRGGBB", Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit writes synchronously, so the values are stored before finish returns to
                // the caller.
                prefs.edit().putString("cla_ColorClaro", l).putString("cla_ColorOscuro", d).commit();
                finish();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String label, String value) {
        TextView tv = new TextView(this);
        tv.setText(label);
        layout.addView(tv);
        EditText et = new EditText(this);
        et.setSingleLine(true);
        et.setText(value);
        layout.addView(et);
        return et;
    }
}
