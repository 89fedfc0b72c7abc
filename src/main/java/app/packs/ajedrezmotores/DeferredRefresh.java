/*
 * Runnable that passes the activity's refreshArgument to refreshTarget.refresh. Both values are
 * read when it runs, not when it is created.
 */
package app.packs.ajedrezmotores;

final class DeferredRefresh implements Runnable {
   final PrincipalActivity activity;

   DeferredRefresh(PrincipalActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.refreshTarget.refresh(this.activity.refreshArgument);
   }
}
