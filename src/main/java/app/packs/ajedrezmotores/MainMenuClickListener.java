/*
 * Dispatches main menu rows by position to activity actions. Positions 0 to 13 are handled, and
 * any other position does nothing. Most rows call a PrincipalActivity helper directly, but the
 * tags row builds its request here and the help row builds its dialog here. The help dialog's
 * button handlers reach the activity through this object's activity field.
 */
package app.packs.ajedrezmotores;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

final class MainMenuClickListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;

    MainMenuClickListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
            // Case 0 uses break and the others return; both end the method, since nothing follows
            // the switch.
            case 0:
                PrincipalActivity.setUpPosition(this.activity);
                break;
            case 1:
                // plyCount is refreshed only with more than one history entry, for example 41
                // entries give "40". Otherwise the stored value goes out unchanged.
                if (this.activity.positionHistory.size() > 1) {
                    this.activity.gameTags.plyCount = String.valueOf(this.activity.positionHistory.size() - 1);
                }

                // The intent carries the moves text, the tag values from putTagExtras and one save
                // flag per optional tag, all under "cla_" keys.
                Intent tagsIntent = new Intent(this.activity, EtiquetasActivity.class);
                tagsIntent.putExtra("cla_JugadasTV", this.activity.movesText);
                this.activity.putTagExtras(tagsIntent);
                tagsIntent.putExtra("cla_GrabarEco", this.activity.saveEco);
                tagsIntent.putExtra("cla_GrabarOpening", this.activity.saveOpening);
                tagsIntent.putExtra("cla_GrabarVariation", this.activity.saveVariation);
                tagsIntent.putExtra("cla_GrabarWhiteElo", this.activity.saveWhiteElo);
                tagsIntent.putExtra("cla_GrabarBlackElo", this.activity.saveBlackElo);
                tagsIntent.putExtra("cla_GrabarPlyCount", this.activity.savePlyCount);
                tagsIntent.putExtra("cla_GrabarEventDate", this.activity.saveEventDate);
                tagsIntent.putExtra("cla_GrabarTimeControl", this.activity.saveTimeControl);
                tagsIntent.putExtra("cla_GrabarTermination", this.activity.saveTermination);
                tagsIntent.putExtra("cla_GrabarTerminationDetails", this.activity.saveTerminationDetails);
                tagsIntent.putExtra("cla_GrabarAnnotator", this.activity.saveAnnotator);
                tagsIntent.putExtra("cla_GrabarDevice", this.activity.saveDevice);
                tagsIntent.putExtra("cla_GrabarWhiteType", this.activity.saveWhiteType);
                tagsIntent.putExtra("cla_GrabarBlackType", this.activity.saveBlackType);
                tagsIntent.putExtra("cla_GrabarOtherTags", this.activity.saveOtherTags);
                // The tags screen returns under request code 2000, the same code and extras that
                // SaveShareClickListener's tags row uses.
                this.activity.startActivityForResult(tagsIntent, 2000);
                return;
            case 2:
                PrincipalActivity.chooseResult(this.activity);
                return;
            case 3:
                PrincipalActivity.showFen(this.activity);
                return;
            case 4:
                PrincipalActivity.searchPlayerGames(this.activity);
                return;
            case 5:
                PrincipalActivity.askAnalysisDepth(this.activity);
                return;
            case 6:
                PrincipalActivity.chooseEngineLevel(this.activity);
                return;
            case 7:
                // Row 7 toggles autoplay according to autoPlayActive.
                if (this.activity.autoPlayActive) {
                    this.activity.stopAutoPlay();
                    return;
                }

                this.activity.startAutoPlay();
                return;
            case 8:
                this.activity.flipBoard();
                return;
            case 9:
                // Autoplay is stopped before startOrStopMatch runs.
                this.activity.stopAutoPlay();
                PrincipalActivity.startOrStopMatch(this.activity);
                return;
            case 10:
                PrincipalActivity.showBookMoves(this.activity);
                return;
            case 11:
                Intent preferencesIntent = (new Intent()).setClass(this.activity, PreferenciasActivity.class);
                // The preferences screen uses request code 1000, which keeps its result apart from
                // the tags screen's 2000.
                this.activity.startActivityForResult(preferencesIntent, 1000);
                return;
            case 12:
                PrincipalActivity.buyFullVersion(this.activity);
                return;
            case 13:
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                // The title joins app_name and version_name as name, a space, "v" and the version.
                builder.setTitle(this.activity.getString(R.string.app_name) + " v" + this.activity.getString(R.string.version_name));
                // getText keeps any styling in the help string, unlike the getString calls used
                // for the buttons.
                builder.setMessage(this.activity.getText(R.string.rec_ayuda_texto));
                builder.setPositiveButton(this.activity.getString(R.string.rec_aceptar), new DismissClickListener(this));
                // The neutral button copies the same rec_ayuda_texto string that the dialog shows
                // as its message.
                builder.setNeutralButton(this.activity.getString(R.string.rec_copiar), new CopyHelpTextClickListener(this));
                builder.create().show();
        }

    }
}
