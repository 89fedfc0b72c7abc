/*
 * Exercises the board through the started activity with touch helpers: moves by tapping squares,
 * stepping with taps, buttons and notation taps, the board editor with its options dialog, and
 * result, tag, FEN and autoplay menu rows. Each helper idles the main looper after its touch, so
 * the state it caused can be asserted at once. Squares are mapped for an unflipped board with rank
 * 8 at the top.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Moves, stepping through a game, the board editor, result and tags and main menu rows 0 to 3 and 7: the board, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {
    /**
     * Down and up go to the same point with the same time, so the view gets a tap and not a drag;
     * idling runs what the tap posted.
     */
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the centre of a square: on an 800 px board the cell is 100, so "e2" gives x = (4 + 0.5)
     * * 100 = 450 and y = ('8' - '2' + 0.5) * 100 = 650.
     */
    static void square(PrincipalActivity activity, String name) {
        float cell = activity.boardView.getWidth() / 8f;
        touch(activity.boardView, (name.charAt(0) - 'a' + 0.5f) * cell, ('8' - name.charAt(1) + 0.5f) * cell);
    }

    /**
     * Only the first four characters are used; a promotion piece is picked afterwards in the
     * dialog.
     */
    static void move(PrincipalActivity activity, String uci) {
        square(activity, uci.substring(0, 2));
        square(activity, uci.substring(2, 4));
    }

    @Test
    public void movesByTouchRefuseIllegalOnesAndPromote() throws Exception {
        PrincipalActivity activity = start(new Intent());
        // An illegal move leaves positionHistory at its single starting entry.
        move(activity, "e2e5");
        assertEquals(1, activity.positionHistory.size());
        square(activity, "g1");
        assertEquals(2, activity.boardView.marks.size());
        move(activity, "e2e4");
        move(activity, "e7e5");
        // The second move is at index 2, so index 0 holds something other than the first move.
        assertEquals("e7e5", activity.moveList.get(2));
        assertTrue(activity.notationView.getText().toString().startsWith("1. e4 e5"));
        // The loaded FEN puts a white pawn on a7; item 3 of the promotion dialog gives a knight,
        // stored as board[0][0], "a7a8n" in moveList and "a8=N" as the first '|' field of the
        // history entry.
        PrincipalActivity.loadGame(activity, "[FEN \"7k/P7/8/8/8/8/8/K7 w - - 0 1\"]\n\n*", true);
        move(activity, "a7a8");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("N", activity.board[0][0]);
        assertEquals("a7a8n", activity.moveList.get(1));
        assertEquals("a8=N", activity.positionHistory.get(1).split("\\|")[0]);
        assertEquals("b", activity.sideToMove);
        menu(activity, R.id.enginesMenuButton, 8);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        menu(activity, R.id.fileMenuButton, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        move(activity, "e2e4");
        // FilesTest.settle runs before the move count is read; moveList then has three entries.
        FilesTest.settle();
        assertEquals(3, activity.moveList.size());
    }

    @Test
    public void stepsThroughTheGame() {
        PrincipalActivity activity = start(new Intent());
        PrincipalActivity.loadGame(activity, "[White \"A\"]\n[Black \"B\"]\n\n1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Ba4 Nf6 *", false);
        assertEquals(0, activity.currentPly);
        // Taps near the right edge step one ply forward and near the left edge one ply back.
        touch(activity.boardView, activity.boardView.getWidth() - 2, 10);
        touch(activity.boardView, activity.boardView.getWidth() - 2, 10);
        assertEquals(2, activity.currentPly);
        touch(activity.boardView, 2, 10);
        assertEquals(1, activity.currentPly);
        // With tapToMove off, the back button steps one ply and a long click on it goes back to
        // ply 0.
        activity.tapToMove = false;
        PrincipalActivity.showPly(activity, 6);
        activity.findViewById(R.id.backButton).performClick();
        assertEquals(5, activity.currentPly);
        activity.findViewById(R.id.backButton).performLongClick();
        assertEquals(0, activity.currentPly);
        // With the notation starting "1. e4 e5 2. Nf3 Nc6", offset 7 falls in "e5" (ply 2), offset
        // 16 in "Nc6" (ply 4), and offset 30 on the move number "4." that opens a list dialog.
        touchNotation(activity, 7);
        assertEquals(2, activity.currentPly);
        assertTrue(PrincipalActivity.isCurrentMoveAt(activity, 6));
        touchNotation(activity, 16);
        assertEquals(4, activity.currentPly);
        touchNotation(activity, 30);
        ListView list = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, new java.util.ArrayList<>()).get(0);
        // Each item is the move text plus "==" and its ply, while the view shows only the move
        // text.
        assertEquals("4. Ba4==7", list.getItemAtPosition(7));
        assertEquals("4. Ba4", ((TextView) list.getAdapter().getView(7, null, list)).getText().toString());
        shadowOf(list).performItemClick(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(7, activity.currentPly);
        // highlightToY is 8 minus the rank, so the bishop on a4 gives 4.
        assertEquals(4, activity.highlightToY);
    }

    /**
     * The tap lands one pixel right of the character's start and two above its baseline, inside
     * that character's glyph.
     */
    static void touchNotation(PrincipalActivity activity, int offset) {
        android.text.Layout layout = activity.notationView.getLayout();
        int line = layout.getLineForOffset(offset);
        touch(activity.notationView, layout.getPrimaryHorizontal(offset) + 1, layout.getLineBaseline(line) - 2);
    }

    /**
     * Collects matching views depth first with a parent before its children, so the index into the
     * list follows the order of the layout.
     */
    static <T extends View> java.util.List<T> views(View view, Class<T> type, java.util.List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            views(((android.view.ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void editsAPositionAndPlaysFromIt() {
        PrincipalActivity activity = start(new Intent());
        PrincipalActivity.loadGame(activity, "1. e4 e5 *", false);
        // Item 2 of main menu row 0 switches the board to editing, where each tap places
        // selectedPiece: uppercase for White, lowercase for Black.
        menu(activity, R.id.mainMenuButton, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(activity.boardEditing);
        for (String placed : new String[] {"Ke1", "Ra1", "ke8", "Pe5", "pd7"}) {
            activity.selectedPiece = placed.substring(0, 1);
            square(activity, placed.substring(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A tap at the bottom of the position label opens the options dialog; the second checkbox,
        // the third text field set to "9" and the seventh button give a FEN with only Q castling
        // and move 9.
        touch(activity.positionLabel, 5, activity.positionLabel.getHeight() - 3);
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        views(options, CheckBox.class, new java.util.ArrayList<>()).get(1).performClick();
        views(options, EditText.class, new java.util.ArrayList<>()).get(2).setText("9");
        views(options, android.widget.Button.class, new java.util.ArrayList<>()).get(6).performClick();
        assertEquals("4k3/3p4/8/4P3/8/8/8/R3K3 w Q - 0 9", activity.fen);
        activity.findViewById(R.id.backButton).performClick();
        assertFalse(activity.boardEditing);
        // Queenside castling and an en passant capture from the edited position give move 10 with
        // Black to move and the d5 pawn gone.
        move(activity, "e1c1");
        move(activity, "d7d5");
        move(activity, "e5d6");
        assertEquals("4k3/8/3P4/8/8/8/8/2KR4 b - - 0 10", activity.currentFen);
        // After item 1 of main menu row 2, the notation still ends with "exd6 1-0" once e8f7 is
        // played.
        menu(activity, R.id.mainMenuButton, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        move(activity, "e8f7");
        assertTrue(activity.notationView.getText().toString().endsWith("exd6 1-0"));
    }

    @Test
    public void resultTagsFenAndAutoplay() {
        PrincipalActivity activity = start(new Intent());
        // Fool's mate ends the game as 0-1; item 3 of row 2 then sets 1/2-1/2 in both the Result
        // tag and the game text.
        move(activity, "f2f3");
        move(activity, "e7e5");
        move(activity, "g2g4");
        move(activity, "d8h4");
        assertEquals("0-1", activity.gameResult);
        menu(activity, R.id.mainMenuButton, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("1/2-1/2", activity.gameTags.result);
        assertTrue(activity.gameText.contains("[Result \"1/2-1/2\"]") && activity.gameText.endsWith("Qh4# 1/2-1/2"));
        menu(activity, R.id.mainMenuButton, 1);
        Intent tags = shadowOf(activity).getNextStartedActivityForResult().intent;
        EtiquetasActivity editor = Robolectric.buildActivity(EtiquetasActivity.class, tags).setup().get();
        ((EditText) editor.getWindow().getDecorView().findViewWithTag("White")).setText("Morphy");
        ((EditText) editor.getWindow().getDecorView().findViewWithTag("Result")).setText("0-1");
        editor.returnTags();
        shadowOf(activity).receiveResult(tags, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(activity.gameText.contains("[White \"Morphy\"]") && activity.gameText.endsWith("Qh4# 0-1"));
        AlertDialog fen = menu(activity, R.id.mainMenuButton, 3);
        assertEquals(activity.currentFen, shadowOf(fen).getMessage().toString());
        activity.goToPly(0);
        // After row 7 and five seconds the game is at ply 2; a second row 7 and five more seconds
        // leave it still at ply 2.
        menu(activity, R.id.mainMenuButton, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, activity.currentPly);
        menu(activity, R.id.mainMenuButton, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, activity.currentPly);
        // "1-0 *" inside a comment stays in moveComments, and only the final result is replaced by
        // 1/2-1/2.
        PrincipalActivity.loadGame(activity, "1. e4 {1-0 *} e5 1-0", true);
        menu(activity, R.id.mainMenuButton, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("1-0 *", activity.moveComments.get(1));
        assertTrue(activity.gameText.endsWith("e5 1/2-1/2"));
    }
}
