/*
 * Covers engine installation, selection, settings, restart, persistence and removal through the
 * engines menu. It runs the stockfish binary at /usr/games/stockfish on the machine running the
 * tests. installStockfish feeds a file-browser result to engines row 2, choose picks a name in a
 * row's list and returns the settings dialog, and ok confirms a dialog. await polls while a real
 * engine process answers. Rows 3, 4 and 5 fill the first, second and third engine slots.
 */
package app.packs.ajedrezmotores;

import static app.packs.ajedrezmotores.AppStartTest.menu;
import static app.packs.ajedrezmotores.AppStartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The engines menu and the engine settings: installing, choosing and configuring engines, with Debian's stockfish. */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
    /** Engines row 2 with /usr/games/stockfish picked in the file browser. */
    static void installStockfish(PrincipalActivity activity) {
        menu(activity, R.id.enginesMenuButton, 2);
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The browser must be asked for "*.*"; its reply gives folder and file name separately, in
        // cla_sPath and cla_sNomFichero.
        assertEquals("*.*", browse.getStringExtra("cla_sTipoFichero"));
        shadowOf(activity).receiveResult(browse, Activity.RESULT_OK,
                new Intent().putExtra("cla_sPath", "/usr/games").putExtra("cla_sNomFichero", "stockfish"));
    }

    /** Picks an engine in the list of an engines-menu row; the settings dialog is left open. */
    static AlertDialog choose(PrincipalActivity activity, int row, String engine) {
        AlertDialog list = menu(activity, R.id.enginesMenuButton, row);
        // The list shows allEngines() in order, so an engine's index there is its item in the
        // dialog.
        shadowOf(list).clickOnItem(activity.allEngines().indexOf(engine));
        // Idling 50 ms lets the settings dialog posted by the click appear before
        // getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posts, such as starting the engine, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds. Each sleeps 20 ms of real time so the engine process and its reader
        // can progress, then advances the main looper 100 ms so posted replies are handled. That
        // caps the wait at about 6 s of sleep and 30 s of looper time. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void installsChoosesAndConfiguresAnEngine() throws Exception {
        PrincipalActivity activity = start(new Intent());
        // setEngineLevel takes a zero-based index, so 0 is the lowest level.
        PrincipalActivity.setEngineLevel(activity, 0);
        installStockfish(activity);
        assertTrue(activity.userEngines.contains("stockfish"));
        // Installing leaves an executable file of the same name in engineFolder.
        assertTrue(new File(activity.engineFolder, "stockfish").canExecute());
        AlertDialog settings = choose(activity, 4, "stockfish");
        // Row 4 targets slot 2, held as pending until the dialog is confirmed.
        assertEquals(2, activity.pendingEngineSlot);
        ok(settings);
        BookHintsPurchaseTest.tick(ShadowAlertDialog.getLatestAlertDialog(), true);
        assertFalse(activity.showEngineHint);
        // The confirmed settings are stored as one "|"-joined string under the engine's name.
        assertEquals("1000|16|1", activity.preferences.getString("stockfish", ""));
        assertTrue(activity.secondEngineActive && activity.secondEngine.isConnected());
        // The second slot plays Black, so its name goes into the Black tag.
        assertEquals("stockfish", activity.gameTags.black);
        choose(activity, 5, "stockfish");
        assertTrue(activity.thirdEngineActive);
        // Choosing the same engine for slot 3 reuses the running instance instead of starting
        // another process.
        assertEquals(activity.secondEngine, activity.thirdEngine);
        AlertDialog restart = menu(activity, R.id.enginesMenuButton, 6);
        // Row 6, item 0, restarts the engine in slot 2, again through the settings dialog.
        shadowOf(restart).clickOnItem(0);
        assertEquals(2, activity.pendingEngineSlot);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.secondEngine.isConnected());
        // runningEngines maps the name to the live instance, and after the restart that is the
        // slot-2 engine.
        assertEquals(activity.runningEngines.get("stockfish"), activity.secondEngine);
        choose(activity, 4, "stockfish");
        // Opening the settings without confirming leaves the running engine connected.
        assertTrue(activity.secondEngine.isConnected());
        BoardJobsTest.move(activity, "e2e4");
        // Three positions mean the engine has answered e2e4.
        await(() -> activity.positionHistory.size() == 3);
        assertEquals("stockfish", activity.secondEngineName);
        activity.onStop();
        // After onStop, a new activity restores both slots, still sharing one instance.
        PrincipalActivity restarted = start(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(restarted.secondEngineActive && restarted.thirdEngineActive && restarted.secondEngine == restarted.thirdEngine);
        assertTrue(restarted.secondEngine.isConnected());
        // Picking "sin usar" for row 4 clears only slot 2; the third engine stays connected, even
        // in board editing (main row 0, item 1).
        choose(restarted, 4, "sin usar");
        shadowOf(menu(restarted, R.id.mainMenuButton, 0)).clickOnItem(1);
        assertTrue(restarted.boardEditing && restarted.thirdEngine.isConnected());
        restarted.findViewById(R.id.backButton).performClick();
        // After leaving editing, confirming main row 5 as offered starts a search whose info line
        // shows the engine name and depth 8.
        menu(restarted, R.id.mainMenuButton, 5).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> restarted.infoView.getText().toString().startsWith("stockfish (8)"));
        // Ends the restarted activity's engine processes before the first activity is used again.
        restarted.stopEngines();
        menu(activity, R.id.enginesMenuButton, 13);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Engines row 13, item 0, puts text containing "Stockfish" into inputField.
        assertTrue(activity.inputField.getText().toString().contains("Stockfish"));
    }

    @Test
    public void unlicensedSettingsRevertAndCancelClearsThePendingSlot() {
        PrincipalActivity activity = start(new Intent());
        installStockfish(activity);
        AlertDialog settings = choose(activity, 3, "stockfish");
        java.util.List<Spinner> spinners = BoardJobsTest.views(settings.getWindow().getDecorView(), Spinner.class, new ArrayList<>());
        // While unlicensed, position 3 of the second spinner is refused: it snaps back to 0 and a
        // toast explains why.
        spinners.get(1).setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, spinners.get(1).getSelectedItemPosition());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.rec_solo_primer_motor)));
        spinners.get(0).setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Position 3 of the first spinner is expected to show "1000" afterwards, while position 0,
        // "500", is kept.
        assertEquals("1000", spinners.get(0).getSelectedItem());
        spinners.get(0).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("500", spinners.get(0).getSelectedItem());
        // Cancelling clears the pending slot and leaves slot 1 inactive, yet the engine stays in
        // cachedEngines.
        settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, activity.pendingEngineSlot);
        assertFalse(activity.firstEngineActive);
        assertTrue(activity.cachedEngines.contains("stockfish"));
    }

    @Test
    public void aMissingEngineIsRefusedAndAnInstalledOneRemoved() {
        PrincipalActivity activity = start(new Intent());
        for (int row = 0; row < 2; row++) {
            // Before any engine is installed, rows 0 and 1 show a text pointing to the Play Store.
            menu(activity, R.id.enginesMenuButton, row);
            assertTrue(BoardJobsTest.views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.widget.TextView.class,
                    new ArrayList<>()).stream().anyMatch(text -> text.getText().toString().startsWith(activity.getString(R.string.rec_abre_app_playstore))));
        }
        installStockfish(activity);
        assertTrue(activity.isModuleAvailable());
        // Row 7, item 0, takes the engine out of the user list.
        menu(activity, R.id.enginesMenuButton, 7);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(activity.userEngines.contains("stockfish"));
        // "gone" is registered with a path to a file that does not exist, so starting it has to
        // fail.
        activity.enginePaths.put("gone", new File(activity.engineFolder, "gone").getPath());
        activity.userEngines.add("gone");
        activity.pendingEngineSlot = 1;
        PrincipalActivity.startEngine(activity, "gone", "MotoresInternosUsuario", 1);
        // The failure clears the pending slot, keeps the name out of cachedEngines and names it in
        // a toast; loading it as a library also returns false.
        assertEquals(-1, activity.pendingEngineSlot);
        assertFalse(activity.cachedEngines.contains("gone"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone"));
        assertFalse(PrincipalActivity.loadLibraryEngine(activity, "gone"));
    }
}
