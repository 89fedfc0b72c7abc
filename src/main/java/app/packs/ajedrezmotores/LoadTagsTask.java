/*
 * Reads the game list of activity.gameFile in the background, then decides on the UI thread
 * whether to open the list screen or load one game directly. readGameList returns a status string:
 * 0 and 1 are handled, and anything else is a read failure that empties gameList.games. With more
 * than one game, the list activity starts with request code 2300, unless a large screen shows the
 * list in its own panel. With zero or one game, or with that panel, a StartLoadGameRunnable is
 * posted 50 ms later to load the chosen game.
 */
package app.packs.ajedrezmotores;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.BaseAdapter;
import java.util.ArrayList;

final class LoadTagsTask extends AsyncTask<Object, Object, Object> {
    final PrincipalActivity activity;
    ProgressDialog dialog;
    String result = "";

    protected final Object doInBackground(Object[] params) {
        this.result = this.activity.readGameList(this.activity.gameFile);
        return null;
    }

    protected final void onPostExecute(Object res) {
        Intent intentPartidas;
        String position = "-1";
        if (!this.result.equals("0") && !this.result.equals("1")) {
            this.activity.showMessage(this.activity.getString(R.string.rec_fallo_al_leer_fichero), true);
            this.activity.gameList.games.clear();
        } else if (!this.activity.searchActive || this.result.equals("1")) {
            if (this.activity.autoPlay) {
                this.activity.pendingAutoPlay = true;
            }
            // gameListSource 1 resets the modified flag and both stored game texts; for other
            // sources they are kept.
            if (this.activity.gameListSource == 1) {
                this.activity.gameModified = false;
                this.activity.pendingGameText = "";
                this.activity.savedGameText = "";
            }
            if (this.activity.gameList.games.size() > 1) {
                // More than one game with a result of 0 still opens the list, after the not-found
                // message.
                if (!this.result.equals("1")) {
                    this.activity.showMessage(this.activity.getString(R.string.rec_partidas_no_enc), true);
                }
                if (!this.activity.largeScreen || this.activity.gameListPanelMode != 1) {
                    this.activity.gameListShown = true;
                    intentPartidas = new Intent(this.activity.getApplicationContext(), PartidasActivity.class);
                    // The game passed to the list is selectedGame if set, else selectedSearchGame,
                    // else -1; selectedListPosition defaults to 0.
                    int gameIndex = -1;
                    if (this.activity.selectedGame >= 0) {
                        gameIndex = this.activity.selectedGame;
                    } else if (this.activity.selectedSearchGame >= 0) {
                        gameIndex = this.activity.selectedSearchGame;
                    }
                    if (this.activity.selectedListPosition == -1) {
                        this.activity.selectedListPosition = 0;
                    }
                    intentPartidas.putExtra("cla_PartidaSel", gameIndex);
                    intentPartidas.putExtra("cla_PartidaSelLista", this.activity.selectedListPosition);
                    intentPartidas.putExtra("cla_Fichero", this.activity.gameFile);
                    intentPartidas.putStringArrayListExtra("cla_ListaPartidas", new ArrayList<>(this.activity.gameList.games));
                    this.activity.startActivityForResult(intentPartidas, 2300);
                }
            }
            // This block also runs for the large-screen panel with several games, so the panel
            // path loads the selected game without opening the list activity.
            if (this.activity.gameList.games.size() == 1 || this.activity.gameList.games.size() == 0 || (this.activity.largeScreen && this.activity.gameListPanelMode == 1)) {
                // position stays -1 when there are no games or the result is not 1, and it is
                // still passed on to the loader.
                if (this.activity.gameList.games.size() == 0) {
                    position = "-1";
                } else if (!this.result.equals("1")) {
                    position = "-1";
                } else {
                    if (this.activity.selectedListPosition == -1) {
                        this.activity.selectedListPosition = 0;
                    }
                    // The selected entry's first space-separated token is parsed and reduced by
                    // one: an entry starting with 12 gives position 11. A non-numeric first token
                    // makes parseInt throw.
                    position = String.valueOf(Integer.parseInt(this.activity.gameList.games.get(this.activity.selectedListPosition).split(" ")[0]) - 1);
                    // The index is stored as selectedGame for source 1 or as selectedSearchGame
                    // for source 2; other sources store neither.
                    if (this.activity.gameListSource == 1) {
                        this.activity.selectedGame = Integer.parseInt(position);
                    } else if (this.activity.gameListSource == 2) {
                        this.activity.selectedSearchGame = Integer.parseInt(position);
                    }
                }
                if (this.activity.largeScreen && this.activity.gameListPanelMode == 1) {
                    GameListAdapter.setSelectedPosition(this.activity.selectedListPosition);
                    ((BaseAdapter) this.activity.gameListView.getAdapter()).notifyDataSetChanged();
                    this.activity.gameListView.setSelection(this.activity.selectedListPosition);
                }
                // Loading is posted 50 ms later through StartLoadGameRunnable, which starts
                // LoadGameTask with gameFile and this position.
                new Handler().postDelayed(new StartLoadGameRunnable(this, position), 50);
            }
        } else {
            this.activity.showMessage(this.activity.getString(R.string.rec_partidas_no_enc), true);
        }
        super.onPostExecute(res);
        this.dialog.dismiss();
    }

    LoadTagsTask(PrincipalActivity activity) {
        this.activity = activity;
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        this.dialog = new ProgressDialog(this.activity);
        this.dialog.setMessage(this.activity.getString(R.string.rec_leyendo_etiquetas).concat("\n").concat(this.activity.getString(R.string.rec_cargar_3000_partidas)));
        this.dialog.setIndeterminate(true);
        this.dialog.setProgressStyle(0);
        this.dialog.setCancelable(true);
        this.dialog.show();
    }
}
