/*
 * Drives PrincipalActivity under Robolectric from launch. One test makes a package look installed
 * and launchable, starts with a moves extra and checks the position, board array, notation, menu
 * size, flipped board, help copy and saved session. The other opens the settings screen from the
 * menu, changes values there and in the shared preferences, then hands a result back and checks
 * what the activity read again. Both go through the static helpers start and menu, which
 * BoardJobsTest also imports.
 */
package app.packs.ajedrezmotores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, main menu rows 8 and 13 and the settings screen, through the app as it starts. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * setup runs the create, start and resume steps; idling the main looper then runs work the
     * activity posted, so the fields the tests read are filled before the activity is returned.
     */
    static PrincipalActivity start(Intent intent) {
        ActivityController<PrincipalActivity> controller = Robolectric.buildActivity(PrincipalActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The row is clicked on the dialog the button opened, and the dialog returned is the latest
     * one after idling: a dialog the row opened, or still the menu itself if it opened none.
     */
    static AlertDialog menu(PrincipalActivity activity, int button, int row) {
        activity.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startsAtTheInitialPositionAndTakesTheAdminPgnMoves() throws Exception {
        // The package with versionCode 98 and the launcher resolve entry make app.packs.adminpgn
        // look installed and launchable to the activity that starts next.
        PackageInfo adminPgn = new PackageInfo();
        adminPgn.packageName = "app.packs.adminpgn";
        adminPgn.versionCode = 98;
        shadowOf(Robolectric.setupActivity(android.app.Activity.class).getPackageManager()).installPackage(adminPgn);
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.setPackage("app.packs.adminpgn");
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
                    activityInfo = new android.content.pm.ActivityInfo();
                    activityInfo.packageName = "app.packs.adminpgn";
                    activityInfo.name = "Main";
                }});
        // After the three plies in the extra it is Black's move at move 2 with halfmove clock 1,
        // as the asserted FEN shows; board is indexed [8 - rank][file - 'a'], so the knight on f3
        // sits at [5][5].
        PrincipalActivity activity = start(new Intent().putExtra("cla_JugadasAdminPgn", "1. e4 e5 2. Nf3"));
        FilesTest.settle();
        assertTrue(activity.trialMode);
        assertEquals("rnbqkbnr/pppp1ppp/8/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R b KQkq - 1 2", activity.currentFen);
        assertEquals("N", activity.board[5][5]);
        assertTrue(activity.notationView.getText().toString().startsWith("1. e4 e5 2. Nf3"));
        // Row 8's dialog is the one whose items are counted; the main menu itself is not.
        assertEquals(14, shadowOf(menu(activity, R.id.mainMenuButton, 8)).getItems().length);
        assertTrue(activity.boardView.flipped);
        // Clicking the clock view hides the notation view.
        activity.clockView.performClick();
        assertEquals(android.view.View.GONE, activity.notationView.getVisibility());
        AlertDialog help = menu(activity, R.id.mainMenuButton, 13);
        // The neutral button of the help dialog copies the help text to the clipboard.
        help.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getString(R.string.rec_ayuda_texto), clipboard.getText().toString());
        // onStop is called directly so the game is stored under cla_PartidaSesionAnterior without
        // tearing the activity down.
        activity.onStop();
        assertTrue(activity.preferences.getString("cla_PartidaSesionAnterior", "").contains("2. Nf3"));
    }

    @Test
    public void settingsOpenFromTheMenuAndAreReadAgainOnReturn() {
        // Row 11 only asks for PreferenciasActivity for a result, so the screen is built here from
        // that same intent.
        PrincipalActivity activity = start(new Intent());
        menu(activity, R.id.mainMenuButton, 11);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PreferenciasActivity.class.getName(), settings.getComponent().getClassName());
        PreferenciasActivity screen = Robolectric.buildActivity(PreferenciasActivity.class, settings).setup().get();
        ListPreference level = (ListPreference) screen.findPreference("cla_NivelJugadas");
        String[] levels = screen.getResources().getStringArray(R.array.Nivel_Jugadas);
        // The summary shows the entry at index value minus one: the default gives levels[10], and
        // value "17" gives levels[16].
        assertEquals(levels[10], level.getSummary().toString());
        level.setValue("17");
        assertEquals(levels[16], level.getSummary().toString());
        ((ListPreference) screen.findPreference("cla_TiempoAutoPlay")).setValue("4");
        android.preference.Preference colours = screen.findPreference("cla_ColoresPersonalizados");
        colours.getOnPreferenceClickListener().onPreferenceClick(colours);
        assertEquals(ColoresPersonalizadosActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // These values are written straight to the shared preferences; the result below is what
        // makes the activity read them again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("cla_ColoresBloqueJugadas", "2")
                .putString("cla_IncrementoTiempo", "2").putString("cla_WhiteDef", "Ana")
                .putBoolean("cla_UsarTablasFinales", true).putString("cla_DirAlternoSyzygy", "/tmp/syzygy").commit();
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        // Stored strings are not taken as they are: "2" becomes 2000 and "4" becomes 5.
        assertEquals(17, activity.engineLevel);
        assertEquals(2000, activity.whiteIncrement);
        assertTrue(activity.clockView.getText().toString().endsWith("1:00 - 1:00"));
        assertEquals(5, activity.autoPlayDelay);
        assertEquals(0xFFFFFFFF, activity.notationTextColor);
        assertEquals("/tmp/syzygy", activity.syzygyPath);
        // The default white name only reaches gameTags after engines menu row 8 and its item 1.
        menu(activity, R.id.enginesMenuButton, 8);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Ana", activity.gameTags.white);
        // Item 17 of main menu row 6 sets both clocks to 3:00.
        menu(activity, R.id.mainMenuButton, 6);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(17);
        assertTrue(activity.clockView.getText().toString().endsWith("3:00 - 3:00"));
    }
}
