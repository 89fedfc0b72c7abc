package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class PgnFormatClickListener implements DialogInterface.OnClickListener {
   final PrincipalActivity activity;

   PgnFormatClickListener(PrincipalActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Set before openPgnFile runs, so the value is already "pgn" during that call.
      this.activity.fileType = "pgn";
      PrincipalActivity.openPgnFile(this.activity);
   }
}
