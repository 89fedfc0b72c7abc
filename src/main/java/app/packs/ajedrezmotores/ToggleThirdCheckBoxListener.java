/*
 * Click listener that reads the box's checked state and sets the box to that same state, so the
 * state is unchanged by the call; the activity is stored but not used.
 */
package app.packs.ajedrezmotores;

import android.view.View;
import android.widget.CheckBox;

final class ToggleThirdCheckBoxListener implements View.OnClickListener {

    final PrincipalActivity activity;
    private final CheckBox checkBox;

    ToggleThirdCheckBoxListener(final PrincipalActivity activity, final CheckBox checkBox) {
        this.activity   = activity;
        this.checkBox   = checkBox;
    }

    @Override
    public final void onClick(final View callingView) {
        // Both branches write back the value just read.
        if (checkBox.isChecked()) {
            checkBox.setChecked(true);
        }
        else {
            checkBox.setChecked(false);
        }
    }
}
