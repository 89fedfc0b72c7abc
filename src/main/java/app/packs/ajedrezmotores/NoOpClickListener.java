/*
 * Dialog button handler that does nothing, so a click only triggers the dialog's own automatic
 * dismissal.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
   final PrincipalActivity activity;

   NoOpClickListener(PrincipalActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
