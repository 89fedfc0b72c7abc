package app.packs.ajedrezmotores;

import android.content.DialogInterface;

/**
 * Loads the chosen sequence into the activity when a dialog list item is picked.
 */
final class SequenceChoiceListener implements DialogInterface.OnClickListener {

    final PrincipalActivity activity;
    private final CharSequence[] sequences;

    SequenceChoiceListener(final PrincipalActivity activity, final CharSequence[] sequences) {
        this.activity   = activity;
        this.sequences  = sequences;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int index) {
        // The input field is cleared before the selection is applied.
        activity.inputField.setText("");
        PrincipalActivity.selectEngine(activity, "" + sequences[index]);
    }
}
