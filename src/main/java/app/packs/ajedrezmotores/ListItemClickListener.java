/*
 * Handles taps on move list rows. It may clear the tournament panel at once, then posts a
 * DelayedItemSelector with the row position after 50 ms on a new Handler bound to the calling
 * thread's looper.
 */
package app.packs.ajedrezmotores;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
   final PrincipalActivity activity;

   ListItemClickListener(PrincipalActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // clearTournamentPanel runs only when the side panel exists and is hidden.
      if (this.activity.navigationPanel != null && this.activity.navigationPanel.getVisibility() == View.GONE) {
         PrincipalActivity.clearTournamentPanel(this.activity);
      }

      (new Handler()).postDelayed(new DelayedItemSelector(this, position), 50L);
   }
}
