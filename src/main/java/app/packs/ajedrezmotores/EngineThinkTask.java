/*
 * Finds a move for an engine slot, trying to avoid the external engine. doInBackground runs off
 * the UI thread: it parses the slot, tries the opening book, and for slot 0 falls back to scoring
 * the legal moves. onPostExecute then runs on the UI thread. It hands a found move to the
 * activity, passes a slot above 0 on to EngineAnalysisTask, or clears the thinking state. The slot
 * field carries the parsed value from the background step to the post step.
 */
package app.packs.ajedrezmotores;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * The first step of an engine move: a book move when the opening book has one, the easy engine's
 * move for slot 0, else the slot's engine is asked through EngineAnalysisTask.
 */
final class EngineThinkTask extends AsyncTask<String, Object, String> {
    final PrincipalActivity activity;
    private final Random random = new Random();
    /**
     * Set in doInBackground and read in onPostExecute, which the task framework always runs
     * afterwards.
     */
    private int slot;

    EngineThinkTask(PrincipalActivity activity) {
        this.activity = activity;
    }

    /** params[0] is the slot, params[1] the position; the result is a move or null. */
    @Override
    protected String doInBackground(String... params) {
        // params[0] must be a decimal integer or parseInt throws.
        slot = Integer.parseInt(params[0]);
        String move = bookMove(params[1]);
        // A book move wins for every slot, but only slot 0 computes a move itself, so any other
        // slot returns null when the book has none.
        return move == null && slot == 0 ? easyMove(ChessPosition.fromFen(params[1])) : move;
    }

    private String bookMove(String fen) {
        if (activity.book == null) {
            return null;
        }
        try {
            List<String> moves = activity.book.moves(fen);
            List<Integer> weights = activity.book.weights(fen);
            if (moves.isEmpty()) {
                return null;
            }
            // Mode 3 ignores the weights and picks uniformly among the book moves.
            if (activity.bookMode == 3) {
                return moves.get(random.nextInt(moves.size()));
            }
            int total = 0;
            for (int weight : weights) {
                total += weight;
            }
            // Mode 1, or weights that all add up to 0, takes the first listed move; any other mode
            // draws by weight.
            if (activity.bookMode == 1 || total == 0) {
                return moves.get(0);
            }
            // Weighted draw, with weights lined up with moves by index. With weights 3 and 1 the
            // total is 4: a pick of 0 to 2 goes negative at move 0 and a pick of 3 reaches move 1,
            // giving 3:1 odds.
            int pick = random.nextInt(total);
            for (int i = 0; i < moves.size(); i++) {
                pick -= weights.get(i);
                if (pick < 0) {
                    return moves.get(i);
                }
            }
            return moves.get(0);
        } catch (IOException e) {
            return null;
        }
    }

    /** The easy engine: the biggest capture or a check when there is one, else any move. */
    String easyMove(ChessPosition position) {
        // Stays null when the position has no legal moves, which onPostExecute treats as no move
        // found.
        String best = null;
        double bestScore = -1;
        for (String move : position.legalMoves()) {
            // Row 0 is rank 8, and chars 2 and 3 of the move are the target square. For "e2e4",
            // '8' - '4' = 4 and 'e' - 'a' = 4, so board[4][4].
            String target = position.board['8' - move.charAt(3)][move.charAt(2) - 'a'];
            // Letters absent from the string score -1 and a queen scores 5. The random fraction in
            // [0,1) breaks ties between equal captures at random.
            double score = "vpnbrq".indexOf(target.toLowerCase()) + random.nextDouble();
            // Each move is played on a copy, so the scanned position stays unchanged between
            // moves.
            ChessPosition after = position.copy();
            after.play(move);
            // Mate adds 100, more than any capture plus check can reach, so a mating move is
            // always preferred.
            score += after.isCheckmate() ? 100 : after.inCheck() ? 0.5 : 0;
            if (score > bestScore) {
                bestScore = score;
                best = move;
            }
        }
        return best;
    }

    @Override
    protected void onPostExecute(String move) {
        if (move != null) {
            activity.engineMoveFound(move);
        } else if (slot > 0) {
            new EngineAnalysisTask(activity).execute(new Integer[] {slot});
        } else {
            // Slot 0 with no move, because there was no book hit and no legal move, just clears
            // the thinking state.
            activity.setThinking(false);
        }
    }
}
