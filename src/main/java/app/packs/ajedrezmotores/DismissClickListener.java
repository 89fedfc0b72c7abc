/*
 * Handler for the help dialog's accept button; it closes the dialog and does nothing else.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
   final MainMenuClickListener menu;

   DismissClickListener(MainMenuClickListener menu) {
      this.menu = menu;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
