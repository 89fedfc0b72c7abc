/*
 * Restricts a time-control spinner unless trialMode and isLicensed are both true, or expectedIndex
 * is negative. Index 0 is always allowed. When the options contain "1000", that entry is allowed
 * too; otherwise index 1 is. Any other pick is reset to expectedIndex with a message. Without
 * restriction the picked index is re-applied.
 */
package app.packs.ajedrezmotores;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

final class TimeControlSpinnerListener implements AdapterView.OnItemSelectedListener {

    final PrincipalActivity activity;
    private final int expectedIndex;
    private final ArrayList timeOptions;
    private final Spinner spinner;

    TimeControlSpinnerListener(
        final PrincipalActivity activity,
        final int expectedIndex,
        final ArrayList timeOptions,
        final Spinner spinner
    ) {
        this.activity       = activity;
        this.expectedIndex  = expectedIndex;
        this.timeOptions    = timeOptions;
        this.spinner        = spinner;
    }

    @Override
    public final void onItemSelected(
        final AdapterView<?> adapterView,
        final View view,
        final int index,
        final long id
    ) {
        if (expectedIndex >= 0
            && (!activity.trialMode || !activity.isLicensed())
        ) {
            // Example: with options "0","500","1000","2000", picking index 3 gives "2000", not
            // "1000", so it is reset; picking index 2 passes.
            if (index > 0
                && (timeOptions.contains("1000") && !((String)timeOptions.get(index)).equals("1000")
                    || !timeOptions.contains("1000") && index > 1)
            ) {
                spinner.setSelection(expectedIndex);
                if (index != expectedIndex) {
                    activity.showMessage(String.valueOf(activity.getString(R.string.rec_opcion_no_libre)) +
                                         "\n" +
                                         activity.getString(R.string.rec_solo_mil), true);
                }
            }
        }
        else {
            // Re-selects the index just chosen, leaving the user's pick in place.
            spinner.setSelection(index);
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
