/*
 * Starts one engine search for the position shown in PrincipalActivity, off the UI thread.
 * onPreExecute may start the game clock on the UI thread. doInBackground then rebuilds the move
 * string from moveList up to currentPly and picks firstEngine when params[0] is 1, secondEngine
 * otherwise. It maps engineLevel to one search call: a depth for levels 1 to 6, a fixed time
 * argument for 7 to 16, both clocks for 17 to 22, and the bare FEN for anything else. For clock
 * levels it also credits the increment and flips the shared firstEngineMoved and secondEngineMoved
 * flags, then flags the engine running and starts its reading.
 */
package app.packs.ajedrezmotores;

import android.os.AsyncTask;

/**
 * Raw AsyncTask: doInBackground casts params to Integer[], so the caller must pass an Integer[]
 * whose first element selects the engine.
 */
final class EngineAnalysisTask extends AsyncTask {
    /**
     * Only a reference is kept, so every engine, clock and move field is read at the moment the
     * background work runs, not when the task is built.
     */
    final PrincipalActivity activity;
    /**
     * Stays -1 until doInBackground has run; afterwards it holds params[0], where 1 means
     * firstEngine and any other value secondEngine.
     */
    int mode = -1;

    /**
     * Runs on the background thread; analyzePosition has a single return, so the result is always
     * an empty string.
     */
    protected final Object doInBackground(Object[] params) {
        return analyzePosition((Integer[]) params);
    }

    EngineAnalysisTask(PrincipalActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the UI thread before doInBackground, so the clock ticker is already posted by the
     * time the clock branch below sets clockStarted.
     */
    protected final void onPreExecute() {
        super.onPreExecute();
        // Only clock levels, above 16, start the ticker, and a clock that is already running or a
        // finished game leaves it untouched; clockStarted is reset here and set true only in the
        // clock branches of analyzePosition.
        if (activity.engineLevel > 16 && !activity.gameFinished && !activity.clockRunning) {
            activity.clockPaused = false;
            activity.clockRunning = true;
            activity.clockStarted = false;
            activity.clockHandler.post(activity.clockTicker);
        }
    }

    /**
     * Synchronized on this task instance; everything it does is a side effect on the activity and
     * on the chosen engine.
     */
    private synchronized String analyzePosition(Integer... params) {
        int incTime;
        mode = params[0];
        // Earlier engine output is cleared before a new search starts, whichever engine is chosen.
        activity.engineInfoLines.clear();
        activity.engineInfoText = "";
        // fen is used only by the default branches, which search the current position directly
        // instead of startFen plus moves.
        String fen = activity.currentFen;
        // Index of the last move to send: moveList holds the moves since startFen, entry i being
        // ply i, so the shown position currentPly sends entries 0 to currentPly.
        int ultMov = activity.currentPly;
        String movidas = "";
        // Each move is prefixed by a space and the result is trimmed: with moveList e2e4, e7e5,
        // g1f3 and currentPly 1, movidas becomes " e2e4 e7e5" and moves "e2e4 e7e5". A currentPly
        // below zero gives an empty moves, and currentPly must stay below moveList.size() or get
        // throws.
        for (int i = 0; i <= ultMov; i++) {
            movidas = movidas + " " + activity.moveList.get(i);
        }
        String moves = movidas.trim();
        // params[0] equal to 1 drives firstEngine, and every other value falls to the else branch
        // and secondEngine; the branches differ only in which clock gets the increment and which
        // moved flag is set.
        if (mode == 1) {
            // The level switch applies unless fixedMoveTime is on at a clock level above 16; in
            // that case the search uses searchMoveTime with 1000 instead of the clocks.
            if (!activity.fixedMoveTime || activity.engineLevel <= 16) {
                // Levels 1 to 6 give depths 1, 2, 3, 5, 7, 9; levels 7 to 16 give time arguments
                // 20, 50, 100, 500, 1000, 2000, 3000, 5000, 10000, 30000; levels 17 to 22 share
                // the clock branch.
                switch (activity.engineLevel) {
                    case 1:
                        // Each case passes an empty string in place of startFen when the game
                        // began from standardStartFen and passes startFen otherwise; moves is sent
                        // with either.
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchDepth("", moves, 1);
                            break;
                        }
                        activity.firstEngine.searchDepth(activity.startFen, moves, 1);
                        break;
                    case 2:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchDepth("", moves, 2);
                            break;
                        }
                        activity.firstEngine.searchDepth(activity.startFen, moves, 2);
                        break;
                    case 3:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchDepth("", moves, 3);
                            break;
                        }
                        activity.firstEngine.searchDepth(activity.startFen, moves, 3);
                        break;
                    // The depth skips from here on: level 4 searches depth 5, not 4.
                    case 4:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchDepth("", moves, 5);
                            break;
                        }
                        activity.firstEngine.searchDepth(activity.startFen, moves, 5);
                        break;
                    case 5:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchDepth("", moves, 7);
                            break;
                        }
                        activity.firstEngine.searchDepth(activity.startFen, moves, 7);
                        break;
                    case 6:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchDepth("", moves, 9);
                            break;
                        }
                        activity.firstEngine.searchDepth(activity.startFen, moves, 9);
                        break;
                    // From level 7 the number goes to searchMoveTime rather than searchDepth.
                    case 7:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchMoveTime("", moves, 20);
                            break;
                        }
                        activity.firstEngine.searchMoveTime(activity.startFen, moves, 20);
                        break;
                    case 8:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchMoveTime("", moves, 50);
                            break;
                        }
                        activity.firstEngine.searchMoveTime(activity.startFen, moves, 50);
                        break;
                    case 9:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchMoveTime("", moves, 100);
                            break;
                        }
                        activity.firstEngine.searchMoveTime(activity.startFen, moves, 100);
                        break;
                    case 10:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchMoveTime("", moves, 500);
                            break;
                        }
                        activity.firstEngine.searchMoveTime(activity.startFen, moves, 500);
                        break;
                    case 11:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchMoveTime("", moves, 1000);
                            break;
                        }
                        activity.firstEngine.searchMoveTime(activity.startFen, moves, 1000);
                        break;
                    case 12:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchMoveTime("", moves, 2000);
                            break;
                        }
                        activity.firstEngine.searchMoveTime(activity.startFen, moves, 2000);
                        break;
                    case 13:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchMoveTime("", moves, 3000);
                            break;
                        }
                        activity.firstEngine.searchMoveTime(activity.startFen, moves, 3000);
                        break;
                    case 14:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchMoveTime("", moves, 5000);
                            break;
                        }
                        activity.firstEngine.searchMoveTime(activity.startFen, moves, 5000);
                        break;
                    case 15:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchMoveTime("", moves, 10000);
                            break;
                        }
                        activity.firstEngine.searchMoveTime(activity.startFen, moves, 10000);
                        break;
                    case 16:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.firstEngine.searchMoveTime("", moves, 30000);
                            break;
                        }
                        activity.firstEngine.searchMoveTime(activity.startFen, moves, 30000);
                        break;
                    // The six clock levels share one body, and nothing in this method tells them
                    // apart.
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        // No increment is credited until one engine has moved: on the first clock
                        // search both flags are false, so incTime is 0. After that, one flag is
                        // always true, because each clock branch sets its own flag and clears the
                        // other.
                        if (activity.firstEngineMoved || activity.secondEngineMoved) {
                            incTime = activity.clockIncrement;
                        } else {
                            incTime = 0;
                        }
                        activity.secondEngineMoved = false;
                        // The first engine's branch adds the increment to blackTime, while the
                        // second engine's branch adds it to whiteTime. Example: clockIncrement
                        // 2000 and blackTime 60000 give 62000 before searchWithClock reads it.
                        activity.blackTime += incTime;
                        // Setting firstEngineMoved after clearing secondEngineMoved leaves exactly
                        // one flag true, which is what the next clock search of either engine
                        // tests.
                        activity.firstEngineMoved = true;
                        activity.clockStarted = true;
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            // Both remaining times and both per-side increments are passed, read
                            // after the increment above has been added.
                            activity.firstEngine.searchWithClock("", moves, activity.whiteTime, activity.blackTime, activity.whiteIncrement, activity.blackIncrement);
                            break;
                        }
                        activity.firstEngine.searchWithClock(activity.startFen, moves, activity.whiteTime, activity.blackTime, activity.whiteIncrement, activity.blackIncrement);
                        break;
                    // Levels outside 1 to 22, such as 0, search the current FEN alone, with no
                    // move list.
                    default:
                        activity.firstEngine.searchFen(fen);
                        break;
                }
            } else if (activity.startFen.equals(activity.standardStartFen)) {
                activity.firstEngine.searchMoveTime("", moves, 1000);
            } else {
                activity.firstEngine.searchMoveTime(activity.startFen, moves, 1000);
            }
            // After the search call the engine is flagged running and its reading is started; this
            // happens for every level, including the default and fixed-time cases.
            activity.firstEngine.running = true;
            activity.firstEngine.startReading();
        } else {
            if (!activity.fixedMoveTime || activity.engineLevel <= 16) {
                // The same level mapping as the first branch, applied to secondEngine.
                switch (activity.engineLevel) {
                    case 1:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchDepth("", moves, 1);
                            break;
                        }
                        activity.secondEngine.searchDepth(activity.startFen, moves, 1);
                        break;
                    case 2:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchDepth("", moves, 2);
                            break;
                        }
                        activity.secondEngine.searchDepth(activity.startFen, moves, 2);
                        break;
                    case 3:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchDepth("", moves, 3);
                            break;
                        }
                        activity.secondEngine.searchDepth(activity.startFen, moves, 3);
                        break;
                    case 4:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchDepth("", moves, 5);
                            break;
                        }
                        activity.secondEngine.searchDepth(activity.startFen, moves, 5);
                        break;
                    case 5:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchDepth("", moves, 7);
                            break;
                        }
                        activity.secondEngine.searchDepth(activity.startFen, moves, 7);
                        break;
                    case 6:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchDepth("", moves, 9);
                            break;
                        }
                        activity.secondEngine.searchDepth(activity.startFen, moves, 9);
                        break;
                    case 7:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchMoveTime("", moves, 20);
                            break;
                        }
                        activity.secondEngine.searchMoveTime(activity.startFen, moves, 20);
                        break;
                    case 8:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchMoveTime("", moves, 50);
                            break;
                        }
                        activity.secondEngine.searchMoveTime(activity.startFen, moves, 50);
                        break;
                    case 9:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchMoveTime("", moves, 100);
                            break;
                        }
                        activity.secondEngine.searchMoveTime(activity.startFen, moves, 100);
                        break;
                    case 10:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchMoveTime("", moves, 500);
                            break;
                        }
                        activity.secondEngine.searchMoveTime(activity.startFen, moves, 500);
                        break;
                    case 11:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchMoveTime("", moves, 1000);
                            break;
                        }
                        activity.secondEngine.searchMoveTime(activity.startFen, moves, 1000);
                        break;
                    case 12:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchMoveTime("", moves, 2000);
                            break;
                        }
                        activity.secondEngine.searchMoveTime(activity.startFen, moves, 2000);
                        break;
                    case 13:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchMoveTime("", moves, 3000);
                            break;
                        }
                        activity.secondEngine.searchMoveTime(activity.startFen, moves, 3000);
                        break;
                    case 14:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchMoveTime("", moves, 5000);
                            break;
                        }
                        activity.secondEngine.searchMoveTime(activity.startFen, moves, 5000);
                        break;
                    case 15:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchMoveTime("", moves, 10000);
                            break;
                        }
                        activity.secondEngine.searchMoveTime(activity.startFen, moves, 10000);
                        break;
                    case 16:
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchMoveTime("", moves, 30000);
                            break;
                        }
                        activity.secondEngine.searchMoveTime(activity.startFen, moves, 30000);
                        break;
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        // The same increment rule as the first engine's branch, but the increment
                        // goes to whiteTime, and this branch sets secondEngineMoved while clearing
                        // firstEngineMoved.
                        if (activity.firstEngineMoved || activity.secondEngineMoved) {
                            incTime = activity.clockIncrement;
                        } else {
                            incTime = 0;
                        }
                        activity.firstEngineMoved = false;
                        activity.whiteTime += incTime;
                        activity.secondEngineMoved = true;
                        activity.clockStarted = true;
                        if (activity.startFen.equals(activity.standardStartFen)) {
                            activity.secondEngine.searchWithClock("", moves, activity.whiteTime, activity.blackTime, activity.whiteIncrement, activity.blackIncrement);
                            break;
                        }
                        activity.secondEngine.searchWithClock(activity.startFen, moves, activity.whiteTime, activity.blackTime, activity.whiteIncrement, activity.blackIncrement);
                        break;
                    // Unknown levels search currentFen directly, as in the first branch.
                    default:
                        activity.secondEngine.searchFen(fen);
                        break;
                }
            } else if (activity.startFen.equals(activity.standardStartFen)) {
                activity.secondEngine.searchMoveTime("", moves, 1000);
            } else {
                activity.secondEngine.searchMoveTime(activity.startFen, moves, 1000);
            }
            // Only secondEngine is flagged and started here; firstEngine's running flag is left as
            // it was.
            activity.secondEngine.running = true;
            activity.secondEngine.startReading();
        }
        // The returned string carries no result.
        return "";
    }
}
