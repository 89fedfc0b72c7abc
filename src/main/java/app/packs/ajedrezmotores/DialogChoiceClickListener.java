package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class DialogChoiceClickListener implements DialogInterface.OnClickListener {
   final PrincipalActivity activity;

   DialogChoiceClickListener(PrincipalActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The choice is stored before setEngineLevel runs. The dialog closes after that call returns.
      this.activity.selectedChoice = which;
      PrincipalActivity.setEngineLevel(this.activity, which);
      dialog.dismiss();
   }
}
