/*
 * Plays real games against engine processes under Robolectric: stockfish at low levels, a copy of
 * it for matches, and a shell script that logs the UCI commands it receives. withStockfish builds
 * the usual starting activity, and EngineJobsTest.await keeps real engine time and the paused main
 * looper in step. The tests cover replies from earlier moves, the easy engine that moves without a
 * process, the clock, analysis arrows and depth, matches with colour swaps, the
 * level-to-go-command table and adjudication by score.
 */
package app.packs.ajedrezmotores;

import static app.packs.ajedrezmotores.AppStartTest.menu;
import static app.packs.ajedrezmotores.AppStartTest.start;
import static app.packs.ajedrezmotores.EngineJobsTest.await;
import static app.packs.ajedrezmotores.EngineJobsTest.choose;
import static app.packs.ajedrezmotores.EngineJobsTest.installStockfish;
import static app.packs.ajedrezmotores.EngineJobsTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Engine play, the clock, analysis, engines rows 8 to 12 and main rows 5, 6 and 9, with stockfish at a low level. */
@RunWith(RobolectricTestRunner.class)
public class EnginePlayTest {
    static PrincipalActivity withStockfish(int level, int... rows) {
        PrincipalActivity activity = start(new Intent());
        // Levels are counted from 1 here and from 0 by setEngineLevel.
        PrincipalActivity.setEngineLevel(activity, level - 1);
        installStockfish(activity);
        for (int row : rows) {
            // Each listed engines row gets stockfish, and its settings dialog is confirmed at
            // once.
            ok(choose(activity, row, "stockfish"));
        }
        return activity;
    }

    @Test
    public void theEngineAnswersAndPlaysOnFromAnEarlierMove() throws Exception {
        PrincipalActivity activity = withStockfish(1, 4);
        BoardJobsTest.move(activity, "d2d4");
        // Three positions and no search running mean the reply has been played.
        await(() -> activity.positionHistory.size() == 3 && !activity.engineThinking);
        assertTrue(activity.notationView.getText().toString().startsWith("1. d4 "));
        // Two back presses return to the start. The next move replaces the old line, so the engine
        // answers again and moveList[1] becomes e2e4.
        activity.findViewById(R.id.backButton).performClick();
        activity.findViewById(R.id.backButton).performClick();
        BoardJobsTest.move(activity, "e2e4");
        await(() -> activity.positionHistory.size() == 3 && !activity.engineThinking);
        assertEquals("e2e4", activity.moveList.get(1));
        activity.findViewById(R.id.backButton).performClick();
        // One back press shows the position after e2e4 with Black to move; row 9 makes the engine
        // move from there, reaching ply 2.
        menu(activity, R.id.enginesMenuButton, 9);
        await(() -> activity.positionHistory.size() == 3 && activity.currentPly == 2 && !activity.engineThinking);
        PrincipalActivity.loadGame(activity, "[FEN \"4k3/8/8/8/8/8/4P3/4K3 w - - 0 7\"]\n\n*", true);
        // In the loaded FEN game White is to move, so row 9 has stockfish play White, which the
        // White tag records.
        menu(activity, R.id.enginesMenuButton, 9);
        await(() -> activity.positionHistory.size() == 2 && !activity.engineThinking);
        assertEquals("stockfish", activity.gameTags.white);
        menu(activity, R.id.enginesMenuButton, 8);
        // Row 8, item 0, hands White to the easy engine.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(activity.getString(R.string.rec_motorfacil), activity.gameTags.white);
        assertTrue(activity.easyEngineActive);
    }

    @Test
    public void theEasyEngineRepliesWithoutAProcess() throws Exception {
        PrincipalActivity activity = start(new Intent());
        menu(activity, R.id.enginesMenuButton, 8);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PrincipalActivity.loadGame(activity, "[FEN \"3qk3/P7/8/8/8/8/8/4K3 w - - 0 1\"]\n\n*", true);
        activity.gameTags.black = activity.getString(R.string.rec_motorfacil);
        BoardJobsTest.move(activity, "a7a8");
        // A pawn move to the last rank with no piece opens the promotion choice; item 0 gives a
        // queen, as a7a8q shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> activity.positionHistory.size() == 3);
        assertEquals("a7a8q", activity.moveList.get(1));
        // The easy engine answers by taking the new queen, without any process.
        assertEquals("d8a8", activity.moveList.get(2));
        menu(activity, R.id.enginesMenuButton, 8);
        // Pressing row 8 again turns the easy engine off.
        assertFalse(activity.easyEngineActive);
    }

    @Test
    public void theClockCountsDownAndEndsTheGameOnTime() throws Exception {
        PrincipalActivity activity = withStockfish(17, 4);
        // Level 17 plays with 60000 ms per side.
        assertEquals(60000, activity.blackTime);
        activity.clockIncrement = 600000;
        BoardJobsTest.move(activity, "e2e4");
        await(() -> activity.positionHistory.size() == 3 && !activity.engineThinking);
        // The 600000 ms increment is added after Black's move: more than 60000 shows the
        // increment, and less than 660000 shows the thinking time was subtracted.
        assertTrue(activity.clockRunning && activity.clockStarted && activity.blackTime > 60000 && activity.blackTime < 660000);
        activity.whiteTime = 1500;
        // With 1500 ms left for White, 3 s of looper time runs the clock past zero, and Black wins
        // on time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.gameFinished && activity.timeExpired);
        assertEquals("0-1", activity.gameTags.result);
        assertEquals("time forfeit", activity.gameTags.termination);
    }

    @Test
    public void analysisShowsTheEngineLinesAndRow12StopsIt() throws Exception {
        PrincipalActivity activity = withStockfish(1, 5);
        // Three analysis lines give three arrows.
        activity.analysisArrows = 3;
        menu(activity, R.id.enginesMenuButton, 11);
        BookHintsPurchaseTest.tick(ShadowAlertDialog.getLatestAlertDialog(), true);
        assertFalse(activity.showAnalysisHint);
        assertEquals("A", activity.analysisIndicator.getText().toString());
        await(() -> activity.infoView.getText().toString().startsWith("stockfish (") && activity.boardView.arrows.size() == 3);
        BoardJobsTest.move(activity, "e2e4");
        // After e2e4 Black is to move, so all three arrows start on black pieces; after back they
        // start on white ones.
        await(() -> arrowsOf(activity, false));
        activity.findViewById(R.id.backButton).performClick();
        await(() -> arrowsOf(activity, true));
        menu(activity, R.id.enginesMenuButton, 11);
        // A second row 11 press stops analysis and blanks the info line; a third starts it again.
        assertEquals("", activity.infoView.getText().toString());
        menu(activity, R.id.enginesMenuButton, 11);
        await(() -> activity.boardView.arrows.size() == 3);
        menu(activity, R.id.enginesMenuButton, 12);
        assertFalse(activity.analysisActive);
        assertEquals("", activity.infoView.getText().toString());
        // Row 12 stops analysis and clears both the info line and the arrows.
        assertTrue(activity.boardView.arrows.isEmpty());
        AlertDialog depth = menu(activity, R.id.mainMenuButton, 5);
        depth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Main row 5 confirmed as offered searches to depth 8, shown in brackets;
        // analysisRequested is cleared once the search is done.
        await(() -> activity.infoView.getText().toString().startsWith("stockfish (8)"));
        await(() -> !activity.analysisRequested);
        depth = menu(activity, R.id.mainMenuButton, 5);
        // The depth field accepts " 9" with a leading space, and the info line then shows 9.
        BoardJobsTest.views(depth.getWindow().getDecorView(), EditText.class, new java.util.ArrayList<>()).get(0).setText(" 9");
        depth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> activity.infoView.getText().toString().startsWith("stockfish (9)"));
        // These searches play nothing: the history still holds only the start and e4 positions.
        assertEquals(2, activity.positionHistory.size());
        menu(activity, R.id.mainMenuButton, 6);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Main row 6, item 2, gives engineLevel 3 and selectedChoice 2.
        assertEquals(3, activity.engineLevel);
        assertEquals(3, activity.selectedChoice + 1);
    }

    /** Three analysis arrows, all from the pieces of one side. */
    static boolean arrowsOf(PrincipalActivity activity, boolean white) {
        // An arrow's first two numbers index board at its starting square. An uppercase piece
        // letter is white, so every arrow must start on a piece of the side asked for.
        return activity.boardView.arrows.size() == 3 && activity.boardView.arrows.stream()
                .allMatch(arrow -> Character.isUpperCase(activity.board[arrow[0]][arrow[1]].charAt(0)) == white);
    }

    @Test
    public void aMatchPlaysGameAfterGameWithColoursSwapped() throws Exception {
        PrincipalActivity activity = withStockfish(1, 3);
        File second = new File(activity.getCacheDir(), "fish2");
        // A second binary under another name gives the match two distinct engines.
        Files.copy(new File("/usr/games/stockfish").toPath(), second.toPath());
        menu(activity, R.id.enginesMenuButton, 2);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("cla_sPath", second.getParent()).putExtra("cla_sNomFichero", "fish2"));
        // fish2 takes slot 2; stockfish has held slot 1 since row 3.
        ok(choose(activity, 4, "fish2"));
        menu(activity, R.id.mainMenuButton, 9);
        // Main row 9 starts the match, shows the tournament panel and gives stockfish White in the
        // first game.
        assertEquals(View.VISIBLE, activity.tournamentPanel.getVisibility());
        assertEquals("stockfish", activity.gameTags.white);
        await(() -> activity.positionHistory.size() >= 5);
        int whiteSlot = activity.whiteSlot;
        double firstScore = activity.firstEngineScore;
        // Sets White's clock to zero and the result to 0-1, stores the game text in gameHistory,
        // then ends the game through flagFell.
        activity.whiteTime = 0;
        activity.gameResult = "0-1";
        activity.buildGameText();
        activity.gameHistory.add(activity.pgnText());
        PrincipalActivity.flagFell(activity);
        // Slot 1 is stockfish. If it had White it lost and keeps its score; otherwise it won and
        // gains 1, for example 0.0 becomes 1.0.
        assertEquals(whiteSlot == 1 ? firstScore : firstScore + 1, activity.firstEngineScore, 0);
        // The next game swaps colours, so the old White slot now plays Black.
        assertEquals(whiteSlot, activity.blackSlot);
        await(() -> activity.positionHistory.size() >= 2 && !activity.gameFinished);
        assertEquals(whiteSlot == 1 ? "fish2" : "stockfish", activity.gameTags.white);
        // The tournament line starts with the first engine's name and score.
        assertTrue(activity.tournamentView.getText().toString().startsWith("stockfish " + activity.firstEngineScore));
        menu(activity, R.id.mainMenuButton, 9);
        // A second row 9 press ends the match and brings back the navigation panel.
        assertFalse(activity.tournamentActive);
        assertEquals(View.VISIBLE, activity.navigationPanel.getVisibility());
    }

    /** A UCI engine that logs what it is sent and answers e7e5 after a second's thought. */
    static String scriptEngine(PrincipalActivity activity) throws Exception {
        File script = new File(activity.getCacheDir(), "logger");
        File log = new File(activity.getCacheDir(), "sent.log");
        // The script appends every line it reads to sent.log and answers uci and isready. On any
        // go it sleeps 1 s, prints two multipv lines and bestmove e7e5. Other lines, stop
        // included, are only logged.
        Files.write(script.toPath(), ("#!/bin/sh\nwhile read l; do echo \"$l\" >> " + log + "; case \"$l\" in uci) echo uciok;; "
                + "isready) echo readyok;; go*) sleep 1; echo 'info depth 1 multipv 1 score cp 5 pv e7e5'; echo 'info depth 1 multipv 2 score cp -9 pv d7d5'; "
                + "echo 'bestmove e7e5';; esac; done\n").getBytes());
        menu(activity, R.id.enginesMenuButton, 2);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("cla_sPath", script.getParent()).putExtra("cla_sNomFichero", "logger"));
        // The script becomes the slot-2 engine and answers Black.
        ok(choose(activity, 4, "logger"));
        return log.getPath();
    }

    @Test
    public void theLevelTableSendsItsGoCommandsAndAStoppedSearchIsNotPlayed() throws Exception {
        PrincipalActivity activity = start(new Intent());
        String log = scriptEngine(activity);
        // Levels 1, 7, 16 and 17 should send these go commands, from a depth-1 search to a
        // clock-based one; the last is matched only up to btime.
        String[] expected = {"go depth 1", "go movetime 20", "go movetime 30000", "go wtime 60000 btime "};
        int[] levels = {1, 7, 16, 17};
        for (int i = 0; i < levels.length; i++) {
            PrincipalActivity.setEngineLevel(activity, levels[i] - 1);
            // newGame restarts each level from the initial position, so the log must show
            // "position startpos moves e2e4" right before the go.
            PrincipalActivity.newGame(activity);
            BoardJobsTest.move(activity, "e2e4");
            await(() -> activity.positionHistory.size() == 3);
            String sent = readText(log);
            // The last go in the log belongs to this game; on failure the whole log is the
            // message.
            assertTrue(sent, sent.substring(sent.lastIndexOf("go ")).startsWith(expected[i]));
            assertTrue(sent.contains("position startpos moves e2e4\n" + expected[i]));
        }
        PrincipalActivity.newGame(activity);
        BoardJobsTest.move(activity, "e2e4");
        // Splitting on "go " gives one piece more than there are go commands, so 6 means this
        // game's search, the fifth, has been sent.
        await(() -> new File(log).length() > 0 && readText(log).split("go ").length == 6);
        menu(activity, R.id.enginesMenuButton, 12);
        // Row 12 stops the search during the script's 1 s sleep. Waiting 1.5 s lets the script
        // finish, read stop and log it.
        Thread.sleep(1500);
        await(() -> readText(log).trim().endsWith("stop"));
        FilesTest.settle();
        // The bestmove that arrives after stop is not played, so only the start and e4 positions
        // are kept.
        assertEquals(2, activity.positionHistory.size());
        menu(activity, R.id.enginesMenuButton, 11);
        await(() -> activity.boardView.arrows.size() == 2);
        // Analysis draws one arrow per multipv line. "(1)" is depth 1 and "+0.05" is score cp 5
        // divided by 100, with its sign.
        assertEquals("logger (1) +0.05 e7e5", activity.infoView.getText().toString());
    }

    /**
     * IOException is rethrown as AssertionError so readText can be called inside BooleanSupplier
     * lambdas, which cannot throw checked exceptions.
     */
    static String readText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void adjudicationRules() {
        PrincipalActivity activity = start(new Intent());
        activity.matchRules = new int[] {1, 100, 20, 2, 500, 1};
        activity.tournamentActive = true;
        // Each case loads the same four-move game and feeds its scores one by one through
        // lastScore and adjudicate, stopping once the game ends; the last element is the expected
        // result. Three scores of 10 leave the game open while four draw it, two of 600 end it
        // 0-1, and 40, 600, -600 reach no result.
        for (String[] check : new String[][] {{"10", "10", "10", "*"}, {"10", "10", "10", "10", "1/2-1/2"}, {"600", "600", "0-1"}, {"40", "600", "-600", "*"}}) {
            PrincipalActivity.loadGame(activity, "1. e4 e5 2. Nf3 Nc6 *", true);
            // The counters are reset by hand, so each case counts from zero whatever the previous
            // one left.
            activity.drawCount = 0;
            activity.winCount = 0;
            for (int i = 0; i < check.length - 1; i++) {
                if (!activity.gameFinished) {
                    activity.lastScore = Integer.parseInt(check[i]);
                    activity.adjudicate();
                }
            }
            assertEquals(check[check.length - 1], activity.gameResult);
        }
        PrincipalActivity.loadGame(activity, "[FEN \"4k3/8/8/8/8/8/8/4K3 w - - 0 100\"]\n\n*", true);
        activity.lastScore = 900;
        activity.adjudicate();
        // Bare kings at move 100 are drawn by adjudication, although lastScore is 900.
        assertEquals("1/2-1/2", activity.gameResult);
        assertEquals("adjudication", activity.gameTags.termination);
    }
}
