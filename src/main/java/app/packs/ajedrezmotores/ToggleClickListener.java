/*
 * Flips the panel on each click, hiding it when panelVisible is set and showing it otherwise. This
 * class reads the flag but does not change it.
 */
package app.packs.ajedrezmotores;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    final PrincipalActivity activity;

    ToggleClickListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        if (this.activity.panelVisible) {
            this.activity.hidePanel();
        } else {
            this.activity.showPanel();
        }
    }
}
