/*
 * Handles touches on the board view in two modes. With tapToMove set, each ACTION_DOWN stops
 * autoplay, clears any engine thinking or search state on the activity, and then steps through the
 * game with moveForward or moveBackward. In this mode the touch is always reported as consumed.
 * Without tapToMove, the event goes to gestureHandler, or is left unconsumed while boardEditing is
 * set.
 */
package app.packs.ajedrezmotores;

import android.view.MotionEvent;
import android.view.View;

// Toque en el tablero: la mitad derecha avanza una jugada, la izquierda retrocede
final class BoardTouchListener implements View.OnTouchListener {

    final PrincipalActivity activity;

    BoardTouchListener(final PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        // In tap mode only ACTION_DOWN acts, and the move and up events of the same gesture still
        // return true, so one tap gives one step.
        if (activity.tapToMove) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final int tapX = (int)event.getX();
                final int tapY = (int)event.getY();
                int boardCenter;

                activity.stopAutoPlay();

                // The engine reset runs only when thinking is flagged and at least one engine is
                // active. The flags and engineAction are cleared before resetEngineState is
                // called.
                if (activity.engineThinking && (activity.firstEngineActive || activity.secondEngineActive)) {
                    activity.engineThinking = false;
                    activity.setThinking(false);
                    activity.engineMoving = false;
                    activity.stopRequested = false;
                    activity.engineAction = -1;
                    activity.resetEngineState();
                }

                // A running search is stopped on its own, so a tap during a search halts the
                // engines before the board steps.
                if (activity.searching) {
                    activity.stopEngines();
                    activity.searching = false;
                }

                // Taps right of the board's middle (tapX is in the board's own coordinates) step
                // forward; taps on or left of it step back.
                boardCenter = activity.boardView.getWidth() / 2;

                if (tapX > boardCenter) {
                    PrincipalActivity.moveForward(activity);
                }
                else {
                    // The tournament panel and the marked squares are cleared only when
                    // navigationPanel exists and is GONE; otherwise stepping back leaves them as
                    // they are.
                    if (activity.navigationPanel != null) {
                        if (activity.navigationPanel.getVisibility() == View.GONE) {
                            PrincipalActivity.clearTournamentPanel(activity);
                            activity.markedFromSquares.clear();
                            activity.markedToSquares.clear();
                        }
                    }
                    PrincipalActivity.moveBackward(activity);
                }
            }
        }
        else {
            // Returning false while editing leaves the event unconsumed, so the view's other touch
            // handling can take it.
            if (activity.boardEditing) {
                return false;
            }
            return activity.gestureHandler.handle(event);
        }
        return true;
    }
}
