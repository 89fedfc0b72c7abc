/*
 * Handles a tap on the back control of PrincipalActivity by working directly on its fields. It
 * stops automatic playback, cancels engine thinking and ends play-from-position mode. When
 * navigation is hidden it also clears the tournament panel and the marks. Only then does it call
 * backPressed, so the step back happens with no engine still working.
 */
package app.packs.ajedrezmotores;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final PrincipalActivity activity;

    BackClickListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    /**
     * Playback always stops first. Engine flags are reset only when an engine is thinking and the
     * first or second slot is active.
     */
    public final void onClick(View v) {
        this.activity.stopAutoPlay();
        if (this.activity.engineThinking && (this.activity.firstEngineActive || this.activity.secondEngineActive)) {
            this.activity.engineThinking = false;
            this.activity.setThinking(false);
            this.activity.engineSearching = false;
            this.activity.engineMovePending = false;
            this.activity.engineAction = -1;
            this.activity.resetEngineState();
        }
        // Play-from-position mode ends here, and its engines are stopped before the flag is
        // cleared.
        if (this.activity.playFromPosition) {
            this.activity.stopEngines();
            this.activity.playFromPosition = false;
        }
        // The marked squares are cleared only while the navigation panel is hidden.
        if (this.activity.navigationPanel != null && this.activity.navigationPanel.getVisibility() == View.GONE) {
            PrincipalActivity.clearTournamentPanel(this.activity);
            this.activity.markedFromSquares.clear();
            this.activity.markedToSquares.clear();
        }
        // Always runs last, after every engine stop above.
        PrincipalActivity.backPressed(this.activity);
    }
}
