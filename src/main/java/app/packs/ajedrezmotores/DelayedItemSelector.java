/*
 * Delayed action for a tap on a move list row, created by ListItemClickListener with the tapped
 * position.
 */
package app.packs.ajedrezmotores;

final class DelayedItemSelector implements Runnable {
   final ListItemClickListener listener;
   private final int position;

   DelayedItemSelector(ListItemClickListener listener, int position) {
      this.listener = listener;
      this.position = position;
   }

   @Override
   public final void run() {
      // Row 0 is never parsed and always goes to showPly as -1.
      if (this.position == 0) {
         PrincipalActivity.showPly(this.listener.activity, -1);
      } else {
         // The current highlight squares are copied to the saved fields before markLastMove runs,
         // so the previous highlight stays available.
         this.listener.activity.savedHighlightFromX = this.listener.activity.highlightFromX;
         this.listener.activity.savedHighlightFromY = this.listener.activity.highlightFromY;
         this.listener.activity.savedHighlightToX = this.listener.activity.highlightToX;
         this.listener.activity.savedHighlightToY = this.listener.activity.highlightToY;
         // Entries are stored as "text==index"
         PrincipalActivity.markLastMove(this.listener.activity, Integer.parseInt(this.listener.activity.moveListEntries.get(this.position).split("==")[1]));
         PrincipalActivity.showPly(this.listener.activity, Integer.parseInt(this.listener.activity.moveListEntries.get(this.position).split("==")[1]));
      }
   }
}
