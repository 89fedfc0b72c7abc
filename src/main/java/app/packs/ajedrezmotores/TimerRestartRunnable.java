/*
 * Autoplay step that shows ply -1 and, while autoPlayActive stays set, schedules autoPlayRunnable
 * again on autoPlayHandler.
 */
package app.packs.ajedrezmotores;

final class TimerRestartRunnable implements Runnable {
   final PrincipalActivity activity;

   TimerRestartRunnable(PrincipalActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      PrincipalActivity.showPly(this.activity, -1);
      if (this.activity.autoPlayActive) {
         // autoPlayDelay is in seconds, so a value of 2 becomes a 2000 ms delay. If autoplay was
         // stopped during showPly, no new step is queued.
         this.activity.autoPlayHandler.postDelayed(this.activity.autoPlayRunnable, (long)(this.activity.autoPlayDelay * 1000));
      }

   }
}
