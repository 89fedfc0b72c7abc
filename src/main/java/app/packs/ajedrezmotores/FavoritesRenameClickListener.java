/*
 * Dialog click handler that appends the current game to fav1.pgn in dataDirectory and then moves
 * an existing fav.pgn aside as fav.pgn.back.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

final class FavoritesRenameClickListener implements DialogInterface.OnClickListener {
   final PrincipalActivity activity;

   FavoritesRenameClickListener(PrincipalActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // With fewer than two history entries nothing happens, so a game with no moves is neither
      // appended nor triggers the rename.
      if (this.activity.positionHistory.size() > 1) {
         PrincipalActivity.appendGame(this.activity, this.activity.dataDirectory + "/fav1.pgn");
         File favorites = new File(this.activity.dataDirectory + "/fav.pgn");
         File backup = new File(this.activity.dataDirectory + "/fav.pgn.back");
         if (favorites.exists()) {
            favorites.renameTo(backup);
            // The toast is shown only when fav.pgn existed before the rename.
            Toast.makeText(this.activity, this.activity.getString(R.string.rec_fav_ren), Toast.LENGTH_LONG).show();
         }
      }

   }
}
