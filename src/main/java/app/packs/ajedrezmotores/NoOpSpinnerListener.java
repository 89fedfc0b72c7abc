/*
 * Spinner listener with empty callbacks, so every selection stands as the user made it; the
 * activity is stored but not used.
 */
package app.packs.ajedrezmotores;

import android.view.View;
import android.widget.AdapterView;

final class NoOpSpinnerListener implements AdapterView.OnItemSelectedListener {

    final PrincipalActivity activity;

    NoOpSpinnerListener(final PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(
        final AdapterView<?> adapterView,
        final View view,
        final int index,
        final long id
    ) {
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
