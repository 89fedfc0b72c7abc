/*
 * Drives the opening book, the first-use hints and the purchase flow of PrincipalActivity under
 * Robolectric, reusing the start and menu helpers of AppStartTest and the view helpers of
 * BoardJobsTest. writeBook builds a small Polyglot file that the book test puts in the activity's
 * book folder. useBook reopens the settings row so the activity reads the book switch again, and
 * tick answers a hint dialog. Each test starts a fresh activity.
 */
package app.packs.ajedrezmotores;

import static app.packs.ajedrezmotores.AppStartTest.menu;
import static app.packs.ajedrezmotores.AppStartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import app.packs.ajedrezmotores.billing.IabResult;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The opening book (main row 10), the hints and the purchase (main row 12). */
@RunWith(RobolectricTestRunner.class)
public class BookHintsPurchaseTest {
    /**
     * Must equal the FEN that ChessPosition produces after e2e4 (ChessRulesTest.enPassant asserts
     * the same string), so the key written here is the one looked up for that position.
     */
    static final String AFTER_E4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1";

    /** A Polyglot book: the start position with e2e4 (weight 10) and d2d4 (5), after 1. e4 c7c5 (3) and e7e5 (2). */
    static void writeBook(File file) throws Exception {
        // Polyglot entries are stored in order of the key read as an unsigned 64-bit number, so
        // keys are sorted with compareUnsigned; a signed order would put keys with the top bit set
        // in the wrong place.
        TreeMap<Long, int[][]> entries = new TreeMap<>(Long::compareUnsigned);
        // Each row is {from file, from rank, to file, to rank, weight}, with files and ranks
        // counted from 0, so {4, 1, 4, 3, 10} is e2e4 with weight 10.
        entries.put(PolyglotBook.key(ChessPosition.START_FEN), new int[][] {{4, 1, 4, 3, 10}, {3, 1, 3, 3, 5}});
        entries.put(PolyglotBook.key(AFTER_E4), new int[][] {{2, 6, 2, 4, 3}, {4, 6, 4, 4, 2}});
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (Long key : entries.keySet()) {
                for (int[] m : entries.get(key)) {
                    out.writeLong(key);
                    // Packs the move in the Polyglot 16-bit layout: to-file in bits 0-2, to-rank
                    // in 3-5, from-file in 6-8 and from-rank in 9-11. For e2e4 that is 4 + 24 +
                    // 256 + 512 = 796.
                    out.writeShort(m[2] | m[3] << 3 | m[0] << 6 | m[1] << 9);
                    out.writeShort(m[4]);
                    // The last four bytes complete the 16-byte entry and stay zero.
                    out.writeInt(0);
                }
            }
        }
    }

    static void tick(AlertDialog hint, boolean dontShowAgain) {
        // Takes the first CheckBox in the dialog as the don't-show-again box.
        BoardJobsTest.views(hint.getWindow().getDecorView(), CheckBox.class, new ArrayList<>()).get(0).setChecked(dontShowAgain);
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posts before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The book switched on or off in the settings (main row 11), back with request 1000. */
    static void useBook(PrincipalActivity activity, boolean book) {
        activity.preferences.edit().putBoolean("cla_UsarLibroAperturas", book).commit();
        menu(activity, R.id.mainMenuButton, 11);
        // Answers the settings activity with result code 0 (RESULT_CANCELED) and no data; the
        // tests still see the switch take effect on return.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
    }

    @Test
    public void theBookShowsItsMovesAndPlaysForTheEngine() throws Exception {
        PrincipalActivity activity = start(new Intent());
        writeBook(new File(activity.bookFolder, "test.bin"));
        activity.preferences.edit().putString("cla_GrabarAnalisisCalculos", "2").commit();
        useBook(activity, true);
        // With the book on at the start position, the info line lists both book moves, e4 before
        // d4 (weights 10 and 5), and one arrow is drawn.
        assertEquals(activity.getString(R.string.rec_libro) + ": [e4, d4]", activity.infoView.getText().toString());
        assertEquals(1, activity.boardView.arrows.size());
        tick(ShadowAlertDialog.getLatestAlertDialog(), true);
        assertFalse(activity.showBookHint);
        useBook(activity, false);
        assertEquals("", activity.infoView.getText().toString());
        assertEquals(0, activity.boardView.arrows.size());
        menu(activity, R.id.mainMenuButton, 10);
        // With the book off, main row 10 answers only with this toast.
        assertEquals(activity.getString(R.string.rec_dir_adminpgn_libros_bin), ShadowToast.getTextOfLatestToast());
        useBook(activity, true);
        menu(activity, R.id.enginesMenuButton, 8);
        // Engines row 8, item 1, makes the app answer Black's moves; with the book on, the reply
        // to e4 is expected to be c7c5 (weight 3) rather than e7e5 (weight 2).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        BoardJobsTest.move(activity, "e2e4");
        FilesTest.settle();
        assertEquals("c7c5", activity.moveList.get(2));
        assertEquals("", activity.infoView.getText().toString());
        assertEquals(0, activity.boardView.arrows.size());
        // With cla_GrabarAnalisisCalculos at "2", the comment stored on ply 1 is expected to end
        // with the book's candidate replies.
        assertTrue(activity.moveComments.get(1).endsWith("[c5, e5]"));
    }

    @Test
    public void hintsShowOnceUnlessKept() {
        PrincipalActivity activity = start(new Intent());
        PrincipalActivity.loadGame(activity, "1. e4 e5 2. Nf3 *", false);
        // A touch two pixels inside the right edge, near the top of the board, raises the swipe
        // hint on first use.
        BoardJobsTest.touch(activity.boardView, activity.boardView.getWidth() - 2, 10);
        tick(ShadowAlertDialog.getLatestAlertDialog(), true);
        assertFalse(activity.preferences.getBoolean("cla_MostrarAvisoSwipeJugadas", true));
        assertTrue(activity.swipeHintDismissed);
        // The first back press raises the long-click hint.
        activity.findViewById(R.id.backButton).performClick();
        AlertDialog longClick = ShadowAlertDialog.getLatestAlertDialog();
        // Answering with the box cleared keeps the hint active, so the next back press shows a new
        // dialog.
        tick(longClick, false);
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != longClick);
        tick(ShadowAlertDialog.getLatestAlertDialog(), true);
        assertFalse(activity.preferences.getBoolean("cla_MostrarAvisoClickLargo", true));
        // Once the hint is kept dismissed, further forward and back presses raise no dialog, so
        // the latest one stays the same.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.forwardButton).performClick();
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == last);
    }

    @Test
    public void thePurchaseStaysUnpaidUnlessATestAddsIt() throws Exception {
        PrincipalActivity activity = start(new Intent());
        // With no purchase recorded, main row 12 reports a purchase error.
        menu(activity, R.id.mainMenuButton, 12);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(activity.getString(R.string.rec_error_en_la_compra)));
        assertFalse(activity.isLicensed());
        // After the itmscupr purchase is added to the helper, row 12 thanks the user instead.
        activity.iabHelper.addPurchase("itmscupr");
        menu(activity, R.id.mainMenuButton, 12);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(activity.getString(R.string.rec_gracias_comprar_app)));
        // Runs the inventory listener by hand with an OK result; settle lets the queued work
        // finish before licence and trial mode are checked.
        new SetupFinishedInventoryListener(activity).onSetupFinished(new IabResult(IabResult.OK, ""));
        FilesTest.settle();
        assertTrue(activity.isLicensed() && activity.trialMode);
    }
}
