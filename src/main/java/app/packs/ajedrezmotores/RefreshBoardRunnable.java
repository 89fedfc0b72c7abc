/*
 * Runnable that redraws the board and then the notation, in that order, on each run.
 */
package app.packs.ajedrezmotores;

final class RefreshBoardRunnable implements Runnable {
   final PrincipalActivity activity;

   RefreshBoardRunnable(PrincipalActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.refreshBoard();
      this.activity.refreshNotation();
   }
}
