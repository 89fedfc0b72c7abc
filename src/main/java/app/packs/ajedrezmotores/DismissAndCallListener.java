/*
 * The text is fixed when the listener is built, so the value saved is the one captured then, not
 * any later one.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class DismissAndCallListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;
    private final String text;

    DismissAndCallListener(PrincipalActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    /**
     * Closes the dialog before handing the text to saveGame.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PrincipalActivity.saveGame(this.activity, this.text);
    }
}
