/*
 * Pins an engine spinner to expectedIndex unless expectedName contains the literal tested below.
 * The choice is left alone when trialMode and isLicensed are both true, or when expectedIndex is
 * negative. Otherwise the selection is forced back and a message is shown if the user picked
 * another entry.
 */
package app.packs.ajedrezmotores;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

final class EngineSpinnerListener implements AdapterView.OnItemSelectedListener {

    final PrincipalActivity activity;
    private final String    expectedName;
    private final int       expectedIndex;
    private final Spinner   spinner;

    EngineSpinnerListener(
        final PrincipalActivity activity,
        final String expectedName,
        final int expectedIndex,
        final Spinner spinner
    ) {
        this.activity       = activity;
        this.expectedName   = expectedName;
        this.expectedIndex  = expectedIndex;
        this.spinner        = spinner;
    }

    @Override
    public final void onItemSelected(
        final AdapterView<?> adapterView,
        final View view,
        final int index,
        final long id
    ) {
        if (!expectedName.trim().contains("Stockfish 7")) {
            if (activity.trialMode && activity.isLicensed()) {
                return;
            }
            if (expectedIndex < 0) {
                return;
            }
            // If this setSelection triggers the callback again, index then equals expectedIndex,
            // so the message below is not repeated.
            spinner.setSelection(expectedIndex);
            if (index != expectedIndex) {
                activity.showMessage(activity.getString(R.string.rec_opcion_no_libre) +
                                     "\n" +
                                     activity.getString(R.string.rec_solo_primer_motor), true);
            }
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
