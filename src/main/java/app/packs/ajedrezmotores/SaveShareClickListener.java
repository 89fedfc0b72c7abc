/*
 * Handles the save and share menu. The rows that export text first need a non-empty gameText, and
 * they refuse when comments are included and commentsText is not empty. Copy and share also refuse
 * when hasSymbols is set. Before copying or sharing, each pair in commentBraces writes braces back
 * into a char copy of gameText.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.content.Intent;

final class SaveShareClickListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;

    SaveShareClickListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    /**
     * which is a menu row position: 0 tags, 1 savePosition, 2 copy, 3 saveToGamesFile, 4 share, 5
     * showFavorites.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent;
        switch(which) {
            case 0:
                // This is the same tags request as MainMenuClickListener's row 1. plyCount is
                // refreshed from the history size, then the moves text, tag values and save flags
                // go out with request code 2000.
                if (this.activity.positionHistory.size() > 1) {
                    this.activity.gameTags.plyCount = String.valueOf(this.activity.positionHistory.size() - 1);
                }

                intent = new Intent(this.activity, EtiquetasActivity.class);
                intent.putExtra("cla_JugadasTV", this.activity.movesText);
                this.activity.putTagExtras(intent);
                intent.putExtra("cla_GrabarEco", this.activity.saveEco);
                intent.putExtra("cla_GrabarOpening", this.activity.saveOpening);
                intent.putExtra("cla_GrabarVariation", this.activity.saveVariation);
                intent.putExtra("cla_GrabarWhiteElo", this.activity.saveWhiteElo);
                intent.putExtra("cla_GrabarBlackElo", this.activity.saveBlackElo);
                intent.putExtra("cla_GrabarPlyCount", this.activity.savePlyCount);
                intent.putExtra("cla_GrabarEventDate", this.activity.saveEventDate);
                intent.putExtra("cla_GrabarTimeControl", this.activity.saveTimeControl);
                intent.putExtra("cla_GrabarTermination", this.activity.saveTermination);
                intent.putExtra("cla_GrabarTerminationDetails", this.activity.saveTerminationDetails);
                intent.putExtra("cla_GrabarAnnotator", this.activity.saveAnnotator);
                intent.putExtra("cla_GrabarDevice", this.activity.saveDevice);
                intent.putExtra("cla_GrabarWhiteType", this.activity.saveWhiteType);
                intent.putExtra("cla_GrabarBlackType", this.activity.saveBlackType);
                intent.putExtra("cla_GrabarOtherTags", this.activity.saveOtherTags);
                this.activity.startActivityForResult(intent, 2000);
                return;
            case 1:
                PrincipalActivity.savePosition(this.activity);
                return;
            case 2:
                // An empty gameText ends the copy at once with a message, before any other check.
                if (this.activity.gameText.equals("")) {
                    this.activity.showMessage(this.activity.getString(R.string.rec_partida_sin_texto), true);
                    return;
                }

                boolean canCopy;
                // Only the first blocking reason is reported: with hasSymbols set, the comments
                // check below is skipped because canCopy is already false.
                if (this.activity.hasSymbols) {
                    this.activity.showMessage(this.activity.getString(R.string.rec_no_copiar_con_simbolos), true);
                    canCopy = false;
                } else {
                    canCopy = true;
                }

                if (canCopy && !this.activity.commentsText.equals("") && this.activity.includeComments) {
                    this.activity.showMessage(this.activity.getString(R.string.rec_no_guardar_con_coments), true);
                    canCopy = false;
                }

                // Brace restoration runs even when canCopy is false; the rebuilt text is then just
                // not copied.
                String copyText = this.activity.gameText;
                // Put the comment braces back into the game text
                if (this.activity.commentBraces.size() > 0 && this.activity.includeComments) {
                    // Braces go into a char copy, so gameText keeps its own characters at those
                    // offsets.
                    char[] chars = copyText.toCharArray();
                    for (int i = 0; i < this.activity.commentBraces.size(); i++) {
                        // commentBraces maps an opening offset to a closing offset. Example: key 6
                        // and value 12 write '{' at 6 and '}' at 12. Offsets outside gameText throw.
                        chars[this.activity.commentBraces.keyAt(i)] = '{';
                        chars[this.activity.commentBraces.valueAt(i)] = '}';
                    }

                    copyText = new String(chars);
                }

                // The success message appears only when clipboardHelper.copy returns true; a false
                // result shows nothing here.
                if (canCopy && this.activity.clipboardHelper.copy(copyText)) {
                    this.activity.showMessage(this.activity.getString(R.string.rec_partida_copiada), true);
                }

                return;
            case 3:
                if (this.activity.gameText.equals("")) {
                    this.activity.showMessage(this.activity.getString(R.string.rec_partida_sin_texto), true);
                    return;
                }

                // Saving has no hasSymbols check, unlike copy and share.
                if (!this.activity.commentsText.equals("") && this.activity.includeComments) {
                    this.activity.showMessage(this.activity.getString(R.string.rec_no_guardar_con_coments), true);
                    return;
                }

                PrincipalActivity.saveToGamesFile(this.activity);
                return;
            case 4:
                if (this.activity.gameText.equals("")) {
                    this.activity.showMessage(this.activity.getString(R.string.rec_partida_sin_texto), true);
                } else if (!this.activity.hasSymbols && (this.activity.commentsText.equals("") || !this.activity.includeComments)) {
                    String shareText = this.activity.gameText;
                    // Put the comment braces back into the game text
                    if (this.activity.commentBraces.size() > 0 && this.activity.includeComments) {
                        char[] chars = shareText.toCharArray();
                        // which is reused as the loop index, since the dialog position is not
                        // needed once this case is chosen.
                        which = 0;

                        // shareText is rebuilt before each bound check, so when the loop exits
                        // after the last pair the string holds every brace.
                        while(true) {
                            shareText = new String(chars);
                            if (which >= this.activity.commentBraces.size()) {
                                break;
                            }

                            chars[this.activity.commentBraces.keyAt(which)] = '{';
                            chars[this.activity.commentBraces.valueAt(which)] = '}';
                            ++which;
                        }
                    }

                    this.activity.clipboardHelper.share(shareText);
                    return;
                } else {
                    this.activity.showMessage(this.activity.getString(R.string.rec_no_compartir_coments) + "\n" + this.activity.getString(R.string.rec_no_compartir_simbolos), true);
                    return;
                }
                break;
            case 5:
                PrincipalActivity.showFavorites(this.activity);
                return;
            // Positions beyond 5 do nothing.
            default:
                return;
        }

    }
}
