/*
 * Passes a text out of the app, either onto the system clipboard under the label "PGN" or to
 * another app through a share chooser titled "PGN".
 */
package app.packs.ajedrezmotores;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

/**
 * Copies a game's text to the clipboard or hands it to another app through a share chooser.
 */
final class ClipboardHelper {
    private final Context context;

    ClipboardHelper(Context context) {
        this.context = context;
    }

    boolean copy(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("PGN", text));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    void share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser is always shown, so the user picks the receiving app each time.
        context.startActivity(Intent.createChooser(send, "PGN"));
    }
}
