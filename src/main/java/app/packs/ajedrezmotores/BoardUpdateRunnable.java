/*
 * Runnable that calls refreshBoard on the given activity each time it runs, so a redraw can be
 * queued.
 */
package app.packs.ajedrezmotores;

final class BoardUpdateRunnable implements Runnable {
   final PrincipalActivity activity;

   BoardUpdateRunnable(PrincipalActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.refreshBoard();
   }
}
