package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

/**
 * Reads a number from the input box. Empty text uses the default of 8.
 */
final class DelayedTextValueListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;
    private final int delay;
    private final EditText input;

    DelayedTextValueListener(PrincipalActivity activity, int delay, EditText input) {
        this.activity = activity;
        // the passed value is ignored; the default is always 8
        this.delay = 8;
        this.input = input;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        int newdelay = this.delay;
        String s = this.input.getText().toString();
        if (!s.equals("")) {
            // Text that is not a decimal int makes Integer.valueOf throw NumberFormatException,
            // which nothing here catches.
            newdelay = Integer.valueOf(s).intValue();
        }
        // Values above 50 only add a waiting message; the call still goes ahead.
        if (newdelay > 50) {
            this.activity.showMessage("Wait, Esperar... 20sec 120", true);
        }
        new Handler().postDelayed(new DelayedIntCallRunnable(this, newdelay), 100);
    }
}
