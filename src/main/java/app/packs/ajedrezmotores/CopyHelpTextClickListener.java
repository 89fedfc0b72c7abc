/*
 * Dialog button handler that puts the help text on the clipboard and reports the outcome with
 * showMessage.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.text.ClipboardManager;

final class CopyHelpTextClickListener implements DialogInterface.OnClickListener {
   final MainMenuClickListener menu;

   CopyHelpTextClickListener(MainMenuClickListener menu) {
      this.menu = menu;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      try {
         // Uses the older android.text.ClipboardManager. Any exception from the service lookup or
         // from setText, including a null service, ends in the not-copied message instead of a
         // crash.
         ClipboardManager clipboard = (ClipboardManager)this.menu.activity.getSystemService("clipboard");
         clipboard.setText(this.menu.activity.getString(R.string.rec_ayuda_texto));
         this.menu.activity.showMessage(this.menu.activity.getString(R.string.rec_texto_copiado), true);
      } catch (Exception e) {
         this.menu.activity.showMessage(this.menu.activity.getString(R.string.rec_texto_no_copiado), true);
      }

   }
}
