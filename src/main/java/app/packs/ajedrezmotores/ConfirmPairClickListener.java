package app.packs.ajedrezmotores;

import android.content.DialogInterface;

/**
 * Passes the two captured strings, plus a fixed 0, to searchGames when the button is pressed.
 */
final class ConfirmPairClickListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;
    private final String first;
    private final String second;

    ConfirmPairClickListener(PrincipalActivity activity, String first, String second) {
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        PrincipalActivity.searchGames(this.activity, this.first, this.second, 0);
    }
}
