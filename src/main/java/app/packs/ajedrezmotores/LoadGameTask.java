/*
 * Reads one game from a file in the background and loads it into the activity. doInBackground
 * takes a file path and a game number string and stores readGame's text in pgnText. onPostExecute
 * reports an empty text with a toast; otherwise it prepares the view and posts GameLoadedRunnable
 * 50 ms later, which performs the actual load. A progress dialog is shown in onPreExecute and
 * dismissed at the end of onPostExecute.
 */
package app.packs.ajedrezmotores;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

final class LoadGameTask extends AsyncTask {
    final PrincipalActivity activity;
    ProgressDialog dialog;
    String filePath = "";
    int ply;
    String pgnText = "";

    protected final Object doInBackground(Object[] params) {
        String[] srcs = (String[]) params;
        this.filePath = srcs[0];
        // srcs[1] must be a decimal integer, or parseInt throws NumberFormatException before
        // readGame is called.
        this.ply = Integer.parseInt(srcs[1]);
        this.pgnText = PrincipalActivity.readGame(this.activity, this.filePath, this.ply);
        return null;
    }

    protected final void onPostExecute(Object res) {
        if (this.pgnText.equals("")) {
            this.activity.notationView.setText("");
            Toast.makeText(this.activity, this.activity.getString(R.string.rec_partida_sin_texto).concat(" o \n").concat(this.activity.getString(R.string.rec_partida_mal_formada)).concat(" o \n").concat(this.activity.getString(R.string.rec_servidor_no_actualizado)), Toast.LENGTH_SHORT).show();
            this.activity.pendingAutoPlay = false;
        } else {
            // For texts over 11000 characters, variations and comments are hidden before loading;
            // a shorter text shows them again.
            if (this.pgnText.length() > 11000) {
                PrincipalActivity.hideVariationsAndComments(this.activity);
            } else {
                this.activity.showVariations = true;
                this.activity.showComments = true;
            }
            // The engine panel is shown again only when it exists and is GONE, and its three line
            // lists are cleared at the same time.
            if (this.activity.enginePanel != null && this.activity.enginePanel.getVisibility() == View.GONE) {
                PrincipalActivity.showEnginePanel(this.activity);
                this.activity.firstEngineLines.clear();
                this.activity.secondEngineLines.clear();
                this.activity.analysisLines.clear();
            }
            this.activity.gameFile = this.filePath;
            // notationView stays disabled, showing the loading message, until GameLoadedRunnable
            // re-enables it after the delayed load.
            this.activity.notationView.setEnabled(false);
            this.activity.notationView.setText(this.activity.getString(R.string.rec_cargando_partida));
            new Handler().postDelayed(new GameLoadedRunnable(this), 50);
        }
        super.onPostExecute(res);
        this.dialog.dismiss();
    }

    LoadGameTask(PrincipalActivity activity) {
        this.activity = activity;
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        this.dialog = new ProgressDialog(this.activity);
        this.dialog.setMessage(this.activity.getString(R.string.rec_cargando_partida));
        this.dialog.setIndeterminate(true);
        this.dialog.setProgressStyle(0);
        this.dialog.setCancelable(true);
        this.dialog.show();
    }
}
