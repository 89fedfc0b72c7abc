/*
 * Sets the game result from a four-way choice and reloads the game with that result appended. It
 * trims the old result from the end of movesText and maps which to a PGN result token. It then
 * syncs gameTags.result and gameFinished and marks termination as adjudication. Finally it passes
 * movesText plus the new token to loadGame.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class GameResultClickListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;

    GameResultClickListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Strips the old result token only where it ends the text, e.g. "1. e4 e5 1-0" becomes
        // "1. e4 e5 "; the same token in a comment or a variation stays.
        if (!this.activity.gameResult.equals("") && this.activity.movesText.endsWith(this.activity.gameResult)) {
            this.activity.movesText = this.activity.movesText.substring(0, this.activity.movesText.length() - this.activity.gameResult.length());
        }

        // Mapping: 0 is "*", 1 is "1-0", 2 is "0-1" and 3 is "1/2-1/2"; any other value also gives
        // "*".
        switch(which) {
            case 0:
                this.activity.gameResult = "*";
                break;
            case 1:
                this.activity.gameResult = "1-0";
                break;
            case 2:
                this.activity.gameResult = "0-1";
                break;
            case 3:
                this.activity.gameResult = "1/2-1/2";
                break;
            default:
                this.activity.gameResult = "*";
        }

        if (!this.activity.gameResult.equals("")) {
            // setTags runs only when the result tag actually changes.
            if (!this.activity.gameResult.equals(this.activity.gameTags.result)) {
                PrincipalActivity.setTags(this.activity, "", this.activity.gameResult, "");
            }

            this.activity.gameTags.result = this.activity.gameResult;
            // Any decided result marks the game finished, and choosing "*" reopens it, for example
            // after an earlier 1-0.
            if (!this.activity.gameResult.equals("*")) {
                this.activity.gameFinished = true;
            } else {
                this.activity.gameFinished = false;
            }
        } else {
            if (!this.activity.gameTags.result.equals("*")) {
                PrincipalActivity.setTags(this.activity, "", "*", "");
            }

            this.activity.gameTags.result = "*";
        }

        // Termination becomes adjudication for every choice, including "*".
        this.activity.gameTags.termination = "adjudication";
        // Example: movesText "1. e4 e5 " with choice 3 gives "1. e4 e5 1/2-1/2" to loadGame.
        String text = this.activity.movesText + this.activity.gameResult;
        PrincipalActivity.loadGame(this.activity, text, true);
        dialog.dismiss();
    }
}
