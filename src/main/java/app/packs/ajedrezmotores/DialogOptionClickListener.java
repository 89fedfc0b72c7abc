/*
 * Dialog click handler that ignores which button was pressed and calls listGamesOrFenFiles with
 * the option fixed at construction.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class DialogOptionClickListener implements DialogInterface.OnClickListener {
   final PrincipalActivity activity;
   private final int option;

   DialogOptionClickListener(PrincipalActivity activity, int option) {
      this.activity = activity;
      this.option = option;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      PrincipalActivity.listGamesOrFenFiles(this.activity, this.option);
   }
}
