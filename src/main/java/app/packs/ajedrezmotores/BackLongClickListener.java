/*
 * Handles a long press on the back control of PrincipalActivity. It clears the tournament panel
 * and marks when navigation is hidden, then jumps to the start of the game through goToStart.
 */
package app.packs.ajedrezmotores;

import android.view.View;

final class BackLongClickListener implements View.OnLongClickListener {
    final PrincipalActivity activity;

    BackLongClickListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true consumes the long press, so no normal click follows it.
     */
    public final boolean onLongClick(View v) {
        // Marks are cleared only while the navigation panel is hidden.
        if (this.activity.navigationPanel != null && this.activity.navigationPanel.getVisibility() == View.GONE) {
            PrincipalActivity.clearTournamentPanel(this.activity);
            this.activity.markedFromSquares.clear();
            this.activity.markedToSquares.clear();
        }
        // Unlike a tap, nothing stops engines or playback first.
        PrincipalActivity.goToStart(this.activity);
        return true;
    }
}
