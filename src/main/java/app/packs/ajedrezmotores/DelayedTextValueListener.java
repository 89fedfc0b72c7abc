package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

/**
 * Reads a number from the input box. Empty text, or text that is not a whole number, uses the default of 8.
 */
final class DelayedTextValueListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;
    private final int depth;
    private final EditText input;

    DelayedTextValueListener(PrincipalActivity activity, int depth, EditText input) {
        this.activity = activity;
        // the passed value is ignored; the default is always 8
        this.depth = 8;
        this.input = input;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        int newDepth = this.depth;
        String s = this.input.getText().toString();
        if (!s.equals("")) {
            try {
                newDepth = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                newDepth = this.depth;
            }
        }
        // Values above 50 only add a waiting message; the call still goes ahead.
        if (newDepth > 50) {
            this.activity.showMessage("Wait, Esperar... 20sec 120", true);
        }
        new Handler().postDelayed(new DelayedIntCallRunnable(this, newDepth), 100);
    }
}
