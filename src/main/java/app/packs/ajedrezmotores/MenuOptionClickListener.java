/*
 * Handles a pick from a menu dialog whose option number is fixed when the listener is created;
 * onClick ignores its which argument. Each option either acts on the activity directly or starts
 * another activity for a result: the file explorer with request code 100 for PGN or FEN files, or
 * the openings screen with 2200. Options 3, 4, 6 and any other unlisted number do nothing.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.content.Intent;

final class MenuOptionClickListener implements DialogInterface.OnClickListener {
	final PrincipalActivity activity;
	private final int menuOption;

	MenuOptionClickListener(PrincipalActivity activity, int option) {
		this.activity = activity;
		menuOption = option;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Intent explorerIntent;
        switch (menuOption) {
            case 0:
                PrincipalActivity.newGame(activity);
                break;
            case 1:
                // Opening a PGN file points currentFolder at pgnFolder and empties all eight
                // search terms before the explorer starts.
                activity.currentFolder = activity.pgnFolder;
                activity.fileType = "pgn";
                activity.firstSearchTerm = "";
                activity.secondSearchTerm = "";
                activity.thirdSearchTerm = "";
                activity.fourthSearchTerm = "";
                activity.fifthSearchTerm = "";
                activity.sixthSearchTerm = "";
                activity.seventhSearchTerm = "";
                activity.eighthSearchTerm = "";
                explorerIntent = new Intent(activity, ExplorerActivity.class);
                // cla_OpcMenuArchivo carries the menu option number, 1 here and 5 in the FEN case,
                // and both explorer requests use code 100.
                explorerIntent.putExtra("cla_OpcMenuArchivo", 1);
                explorerIntent.putExtra("cla_sPath", activity.pgnFolder.getPath());
                explorerIntent.putExtra("cla_sNomFichero", "");
                explorerIntent.putExtra("cla_sTipoFichero", activity.fileType);
                activity.startActivityForResult(explorerIntent, 100);
                break;
            case 2:
                explorerIntent = new Intent(activity, AperturasActivity.class);
                explorerIntent.putExtra("cla_sVarFavoritas", activity.favoriteVariations);
                activity.startActivityForResult(explorerIntent, 2200);
                break;
            case 5:
                // Option 5 reopens the loaded game list when it has entries, and browses the FEN
                // folder only when the list is empty.
                if (activity.gameList.games.size() > 0) {
                    activity.showGameList();
                } else {
                    activity.fileType = "fen";
                    activity.currentFolder = activity.fenFolder;
                    explorerIntent = new Intent(activity, ExplorerActivity.class);
                    explorerIntent.putExtra("cla_OpcMenuArchivo", 5);
                    explorerIntent.putExtra("cla_sPath", activity.fenFolder.getPath());
                    explorerIntent.putExtra("cla_sNomFichero", "");
                    explorerIntent.putExtra("cla_sTipoFichero", activity.fileType);
                    activity.startActivityForResult(explorerIntent, 100);
                }
                break;
            case 7:
                // An empty game history shows a message instead of the history view.
                if (activity.gameHistory.size() > 0) {
                    PrincipalActivity.showGameHistory(activity);
                } else {
                    activity.showMessage(activity.getString(R.string.rec_historial_vacio), true);
                }
                break;
            case 8:
                activity.fileType = "pgn";
                // Option 8 reloads the game saved under cla_PartidaSesionAnterior in preferences;
                // a missing entry defaults to an empty string, and an empty string only shows a
                // message.
                String pgnPrevia = activity.preferences.getString("cla_PartidaSesionAnterior", "");
                if (!pgnPrevia.equals("")) {
                    PrincipalActivity.loadGame(activity, pgnPrevia, false);
                } else {
                    activity.showMessage(activity.getString(R.string.rec_no_existe_partida), true);
                }
                break;
        }
	}
}
