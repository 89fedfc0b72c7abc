/*
 * Handles a choice in the new-position dialog and leaves the board in editing mode. It stops
 * auto-play and searches, sends the UCI new-game command to active engines, and aborts if
 * isReady(123) fails. It then clears and resets the board view and sets fen from the choice: 0
 * keeps the current position, 1 the initial position with board copied from initialBoard, 2 an
 * empty board. Last it shows the non-placement part of fen, hides the other panels, restores
 * currentFen and turns on editing.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.view.View;

final class NewGameDialogListener implements DialogInterface.OnClickListener {

    final PrincipalActivity activity;

    NewGameDialogListener(final PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        activity.stopAutoPlay();

        // Unlike the engine selection listeners, analysisRequested is not checked here.
        if (activity.engineThinking || activity.thinking || activity.searching) {
            activity.stopEngines();
            activity.searching        = false;
            activity.engineMoving     = false;
            activity.engineAction = -1;
        }
        if (activity.firstEngineActive) {
            activity.firstEngine.send("ucinewgame");
        }
        if (activity.secondEngineActive) {
            activity.secondEngine.send("ucinewgame");
        }

        // Readiness is checked after ucinewgame; on failure the board is untouched, but auto-play
        // and searches have already been stopped.
        if (!activity.isReady(123)) {
            activity.showMessage("Motor not ready", true);
            return;
        }

        BoardView.resetSelectedSquare(activity.boardView);
        BoardView.clearArrows(activity.boardView);
        BoardView.clearMarks(activity.boardView);
        activity.boardView.reset();
        activity.boardView.invalidate();
        // "v" is the empty-square marker, the same value case 2 fills the arrays with.
        activity.emptyCell = "v";

        // Case 1 sets currentFen to initialFen before loadBoardState; it is put back after the
        // switch, so afterwards only fen carries the new position.
        final String originalFen = activity.currentFen;

        switch (which) {
            case 0:
                activity.fen = activity.currentFen;
                break;

            case 1:
                activity.fen = activity.initialFen;
                activity.currentFen = activity.initialFen;
                activity.loadBoardState();
                // Copies cell by cell, so board and initialBoard remain separate arrays.
                for (int r = 0; r < 8; r++) {
                    for (int c = 0; c < 8; c++) {
                        activity.board[r][c] = activity.initialBoard[r][c];
                    }
                }
                BoardView.setBoard(activity.boardView, activity.board);
                activity.boardView.invalidate();
                break;

            case 2:
                activity.fen = activity.emptyFen;
                // An empty board gets "-" for castling, and initialBoard is emptied too.
                activity.castling = "-";
                for (int r = 0; r < 8; r++) {
                    for (int c = 0; c < 8; c++) {
                        activity.board[r][c] = "v";
                        activity.initialBoard[r][c] = "v";
                    }
                }
                BoardView.setBoard(activity.boardView, activity.board);
                activity.boardView.invalidate();
                break;
        }

        // Keeps everything from the first space on, leading space included; for "8/8/8/8/8/8/8/8 w
        // - - 0 1" this gives " w - - 0 1".
        final String fenPosition = activity.fen.substring(activity.fen.indexOf(" "));
        // The label is a row of white piece symbols, a row of black ones, then fenPosition.
        final String positionMessage =
                activity.displaySize > 100.0 && activity.displayMode == 0 || activity.displayMode == 2
                        ? "\u2654 \u2655 \u2656 \u2657 \u2658 \u2659 \n"
                        + "\u265a \u265b \u265c \u265d \u265e \u265f \n"
                        + fenPosition
                        : "\u2654 \u2655 \u2656 \u2657 \u2658 \u2659 \n"
                        + "\u265a \u265b \u265c \u265d \u265e \u265f \n"
                        + fenPosition;

        activity.menuPanel.setVisibility(View.GONE);
        activity.tournamentPanel.setVisibility(View.GONE);
        activity.engineSelectPanel.setVisibility(View.GONE);
        activity.analysisPanel.setVisibility(View.GONE);
        activity.positionLabel.setText(positionMessage);
        activity.infoPanel.setVisibility(View.VISIBLE);
        activity.positionLabel.setVisibility(View.VISIBLE);

        activity.currentFen = originalFen;
        // Every branch ends in board-editing mode with tap mode off, so touches go to the edit view.
        activity.boardEditing = true;
        activity.tapToMove = false;
        activity.boardView.setEditarTableroView(true);
    }
}
