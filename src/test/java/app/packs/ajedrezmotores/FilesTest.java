/*
 * Drives the file, save and main menus of PrincipalActivity under Robolectric and checks what each
 * menu row does to the game, the game list and the files on disk. Each test starts an activity
 * through AppStartTest.start, opens a menu row with AppStartTest.menu, and answers any list screen
 * that row launches through answer. Answer takes the next launched screen, taps a row in it and
 * hands its result back. Because loading and saving may finish on other threads, steps that start
 * such work are followed by settle, and steps that only post to the main looper by idle.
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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The file and save menus and main menu row 4: PGN and FEN files, game lists, saving and sharing. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Three games: the first has tags, a comment and a variation; the second has a black name,
     * "Anabel Beatriz", that contains both "Ana" and "Bea"; the third swaps Ana and Bea as White
     * and Black.
     */
    static final String GAMES = "[White \"Ana\"]\n[Black \"Bea\"]\n[Result \"1-0\"]\n\n1. e4 {best} e5 (1... c5 2. Nf3) 2. Nf3 1-0\n\n"
            + "[White \"Carl\"]\n[Black \"Anabel Beatriz\"]\n\n1. d4 d5 *\n\n[White \"Bea\"]\n[Black \"Ana\"]\n\n1. c4 *\n";

    /** Lets background work (AsyncTask, worker threads) end and its results reach the main looper. */
    static void settle() throws InterruptedException {
        // Sixteen rounds of a 50 ms real sleep followed by a 200 ms looper idle. Worker threads
        // get real time to post their results, and each later idle runs posts that arrived after
        // an earlier one.
        for (int i = 0; i < 16; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Moves the paused main looper's clock forward 200 ms and runs every task due by then,
     * including tasks delayed by up to 200 ms.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Runs a screen the main screen started and hands its answer back, as a tap on its list row. */
    static void answer(PrincipalActivity activity, Class<? extends Activity> screen, int row) throws Exception {
        // A longRow of -1 means no long press.
        answer(activity, screen, -1, row);
    }

    /** The same, after a long press on the row longRow when it is not -1. */
    static void answer(PrincipalActivity activity, Class<? extends Activity> screen, int longRow, int row) throws Exception {
        // Consumes the next activity the main screen started for a result. Each call must
        // therefore match exactly one launch, in launch order.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Fails if the menu row launched a different screen than the test expects.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Builds the child with the very intent it was started with, so the child sees the extras
        // the main screen put in it.
        Activity child = Robolectric.buildActivity(screen, started).setup().get();
        // Takes the first ListView that BoardJobsTest.views collects from the child's window.
        ListView list = BoardJobsTest.views(child.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        if (longRow != -1) {
            // Calls the long-click listener directly, with no row view and with longRow as both
            // position and id.
            list.getOnItemLongClickListener().onItemLongClick(list, null, longRow, longRow);
        }
        shadowOf(list).performItemClick(row);
        // Delivers the child's result code and data to the main screen as the answer to the
        // original intent.
        shadowOf(activity).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /**
     * Writes the file into pgnFolder and opens it from row 1 of the explorer. Later tests count on
     * files listing from row 1 in name order.
     */
    static PrincipalActivity withFile(String name, String text) throws Exception {
        PrincipalActivity activity = start(new Intent());
        Files.write(new File(activity.pgnFolder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        menu(activity, R.id.fileMenuButton, 1);
        answer(activity, ExplorerActivity.class, 1);
        return activity;
    }

    @Test
    public void opensAPgnFileAndAGameOfItsList() throws Exception {
        PrincipalActivity activity = withFile("club.pgn", GAMES);
        // All three games of the file reach the game list.
        assertEquals(3, activity.gameList.games.size());
        answer(activity, PartidasActivity.class, 0);
        assertEquals("Ana", activity.gameTags.white);
        // The expected text repeats the move number as "1..." before e5, because a comment comes
        // between White's and Black's move.
        assertEquals("1. e4 {best} 1... e5 (1... c5 2. Nf3) 2. Nf3 1-0", activity.notationView.getText().toString());
        // The comment is stored under ply 1, the ply of e4.
        assertEquals("best", activity.moveComments.get(1));
        activity.gameTags.black = "Ana";
        activity.gameTags.white = "Bea";
        // With Bea as White and Ana as Black, main menu row 4 is confirmed. The list is expected
        // to keep two games (the first and the third) and to skip the second, even though its
        // black name contains both names.
        menu(activity, R.id.mainMenuButton, 4).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(2, activity.gameList.games.size());
        answer(activity, PartidasActivity.class, 1);
        assertEquals("1. c4", activity.notationView.getText().toString().trim());
        // The selected game is counted in the whole file: row 1 of the two-game list is game 2 of
        // the three.
        assertEquals(2, activity.selectedSearchGame);
        menu(activity, R.id.fileMenuButton, 5);
        answer(activity, PartidasActivity.class, 0);
        assertEquals("Ana", activity.gameTags.white);
        menu(activity, R.id.fileMenuButton, 4);
        settle();
        // Row 1 now gives Carl, so after file menu row 4 the list holds all three games again.
        answer(activity, PartidasActivity.class, 1);
        assertEquals("Carl", activity.gameTags.white);
        menu(activity, R.id.fileMenuButton, 3).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button of file menu row 3 opens a screen for FEN files, marked by the
        // cla_sTipoFichero extra.
        assertEquals("fen", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("cla_sTipoFichero"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void aLargeScreenListsTheGamesInItsPanel() throws Exception {
        PrincipalActivity activity = withFile("club.pgn", GAMES);
        // On this wide screen the games show in a panel of the main screen rather than on a
        // separate screen, and the first game is loaded at once.
        assertEquals(3, activity.gameListView.getAdapter().getCount());
        assertEquals("Ana", activity.gameTags.white);
        shadowOf(activity.gameListView).performItemClick(1);
        settle();
        assertEquals("Carl", activity.gameTags.white);
        // The selected row is kept in a static field of GameListAdapter, so its value is shared by
        // every adapter.
        assertEquals(1, GameListAdapter.selectedPosition);
    }

    @Test
    public void badAndEmptyFilesAndFenFiles() throws Exception {
        // Ke3 is not a legal king move after 1. e4 e5, so the game is rejected.
        PrincipalActivity activity = withFile("bad.pgn", "[White \"X\"]\n\n1. e4 e5 2. Ke3 *\n");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.rec_partida_mal_formada)));
        // Only the starting position is left in the history, and no move text is shown.
        assertEquals(1, activity.positionHistory.size());
        assertEquals("", activity.notationView.getText().toString());
        // bad.pgn is deleted because it sorts before empty.pgn. Otherwise it would keep row 1 and
        // withFile would open it again.
        new File(activity.pgnFolder, "bad.pgn").delete();
        activity = withFile("empty.pgn", "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.rec_partida_sin_texto)));
        Files.write(new File(activity.pgnFolder, "long.pgn").toPath(), "[White \"L\"]\n\n1. Nf3 {a long comment that repeats} *\n"
                .replace("repeats", "x".repeat(11000)).getBytes());
        menu(activity, R.id.fileMenuButton, 1);
        answer(activity, ExplorerActivity.class, 2);
        // Opening the game with the long comment turns off both comments and variations, so only
        // "1. Nf3" is shown.
        assertFalse(activity.showComments || activity.showVariations);
        assertEquals("1. Nf3", activity.notationView.getText().toString().trim());
        menu(activity, R.id.saveMenuButton, 2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Save menu row 2 still copies the long comment to the clipboard, although it is hidden on
        // screen.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("1. Nf3 {a long comment"));
        Files.write(new File(activity.pgnFolder, "short.pgn").toPath(), "1. e4 {short} *".getBytes());
        menu(activity, R.id.fileMenuButton, 1);
        answer(activity, ExplorerActivity.class, 3);
        // Opening a file with a short comment turns comments and variations back on.
        assertTrue(activity.showComments && activity.showVariations);
        Files.write(new File(activity.fenFolder, "end.fen").toPath(), "8/8/8/8/8/k7/8/K7 w - - 0 40\n".getBytes());
        activity.gameList.games.clear();
        // With the game list emptied, file menu row 5 opens the explorer for FEN files instead of
        // the game list it opened in the first test.
        menu(activity, R.id.fileMenuButton, 5);
        answer(activity, ExplorerActivity.class, 1);
        // The position is taken from the file's line without the trailing newline.
        assertEquals("8/8/8/8/8/k7/8/K7 w - - 0 40", activity.currentFen);
        assertFalse(activity.tapToMove);
    }

    @Test
    public void newGamesOpeningsHistoryAndThePreviousSession() throws Exception {
        PrincipalActivity activity = start(new Intent());
        activity.preferences.edit().putString("cla_EventDef", "Club").putString("cla_WhiteDef", "Ana")
                .putString("cla_PartidaSesionAnterior", "1. f4 *").commit();
        BoardJobsTest.move(activity, "e2e4");
        // Confirming file menu row 0 starts a new game: the history goes back to one position, and
        // the tags come from the cla_*Def preferences.
        menu(activity, R.id.fileMenuButton, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Club", activity.gameTags.event);
        assertEquals("Ana", activity.gameTags.white);
        assertEquals(1, activity.positionHistory.size());
        activity.gameTags.event = "Open";
        menu(activity, R.id.fileMenuButton, 2);
        // A long press on row 3 of the openings list, then a tap on row 0, is expected to load
        // Petrov's Defence. The event tag is reset from the preference ("Club"), not kept as
        // "Open".
        answer(activity, AperturasActivity.class, 3, 0);
        assertTrue(activity.positionHistory.size() > 3);
        assertEquals("Club", activity.gameTags.event);
        assertTrue(activity.gameText.contains("[Opening \"Petrov's Defence\"]"));
        // The long press made the opening a favourite, which an activity started afresh reads
        // back.
        assertEquals("Petrov's Defence", start(new Intent()).favoriteVariations);
        menu(activity, R.id.fileMenuButton, 8).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming file menu row 8 loads the previous session's game "1. f4 *", whose first move
        // sits at index 1 of moveList.
        assertEquals("f2f4", activity.moveList.get(1));
        menu(activity, R.id.fileMenuButton, 7);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 of the dialog from file menu row 7 restores the earlier game that began with
        // e2e4.
        assertEquals("e2e4", activity.moveList.get(1));
    }

    @Test
    public void savesCopiesSharesAndKeepsFavourites() throws Exception {
        PrincipalActivity activity = start(new Intent());
        menu(activity, R.id.saveMenuButton, 3);
        PrincipalActivity.loadGame(activity, "[White \"Ana\"]\n[ECO \"C20\"]\n\n1. e4 {good} e5 *", true);
        // onStop stores the current game under cla_PartidaSesionAnterior, with the move number
        // repeated after the comment.
        activity.onStop();
        assertTrue(activity.preferences.getString("cla_PartidaSesionAnterior", "").endsWith("1. e4 {good} 1... e5 *"));
        menu(activity, R.id.saveMenuButton, 2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The clipboard copy keeps the tags as well as the moves.
        assertTrue(copied.endsWith("1. e4 {good} 1... e5 *") && copied.contains("[ECO \"C20\"]"));
        menu(activity, R.id.saveMenuButton, 3);
        menu(activity, R.id.saveMenuButton, 3);
        String saved = new String(Files.readAllBytes(new File(activity.pgnFolder, "partidas.pgn").toPath()));
        // After three saves to partidas.pgn, the file holds two games, and the second keeps the
        // comment on ply 1.
        assertEquals(2, PgnGame.listGames(saved).size());
        assertEquals("good", PgnGame.parse(PgnGame.splitGames(saved).get(1)).comments.get(1));
        // Saving clears the modified flag.
        assertFalse(activity.gameModified);
        menu(activity, R.id.saveMenuButton, 1);
        // Save menu row 1 writes the current FEN at the start of posiciones.fen.
        assertTrue(new String(Files.readAllBytes(new File(activity.fenFolder, "posiciones.fen").toPath())).startsWith(activity.currentFen));
        menu(activity, R.id.saveMenuButton, 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Files.write(new File(activity.dataDirectory, "fav.pgn").toPath(), "old".getBytes());
        menu(activity, R.id.saveMenuButton, 5).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The existing fav.pgn is kept as fav.pgn.back, and the game is written to fav1.pgn.
        assertTrue(new File(activity.dataDirectory, "fav.pgn.back").exists());
        assertTrue(new String(Files.readAllBytes(new File(activity.dataDirectory, "fav1.pgn").toPath())).contains("1. e4 {good} 1... e5 *"));
        menu(activity, R.id.fileMenuButton, 6).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The file name is made from the White tag "Ana" and "?" in place of the black.
        assertTrue(new File(activity.pgnFolder, "Ana-?.pgn").exists());
    }
}
