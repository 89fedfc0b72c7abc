/*
 * One-second chess clock tick that reschedules itself on clockHandler.
 */
package app.packs.ajedrezmotores;

final class ClockTicker implements Runnable {
   final PrincipalActivity activity;

   ClockTicker(PrincipalActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // While clockRunning is set, each active side loses 1000 ms per tick; both flags can be set,
      // so both clocks can drop together.
      if (this.activity.clockRunning) {
         if (this.activity.whiteClockActive) {
            this.activity.whiteTime -= 1000L;
         }

         if (this.activity.blackClockActive) {
            this.activity.blackTime -= 1000L;
         }

         this.activity.updateClocks();
      }

      // The expiry check runs on every tick, even while the clock is paused. gameFinished keeps
      // flagFell from firing twice.
      if ((this.activity.whiteTime <= 0L || this.activity.blackTime <= 0L) && !this.activity.gameFinished) {
         PrincipalActivity.flagFell(this.activity);
         this.activity.timeExpired = true;
         this.activity.gameFinished = true;
      }

      // Re-posting stops once the clock is disabled or the game has finished, for example right
      // after a flag falls.
      if (this.activity.clockEnabled && !this.activity.gameFinished) {
         this.activity.clockHandler.postDelayed(this.activity.clockTicker, 1000L);
      }
   }
}
