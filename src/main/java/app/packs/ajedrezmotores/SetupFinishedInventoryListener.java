/*
 * Reacts to billing setup finishing. On failure it shows a message and finishes the activity. On
 * success with a non-null iabHelper, it runs the helper's usability and readiness checks and marks
 * an async "refresh inventory" operation. It then queries the inventory on a new thread through
 * QueryInventoryWorker, passing activity.inventoryListener and a Handler created on this thread.
 */
package app.packs.ajedrezmotores;

import android.os.Handler;

import app.packs.ajedrezmotores.billing.IabException;
import app.packs.ajedrezmotores.billing.IabHelper;
import app.packs.ajedrezmotores.billing.IabResult;
import app.packs.ajedrezmotores.billing.QueryInventoryListener;
import app.packs.ajedrezmotores.billing.QueryInventoryWorker;
import app.packs.ajedrezmotores.billing.SetupFinishedListener;

final class SetupFinishedInventoryListener implements SetupFinishedListener {

    final PrincipalActivity activity;

    SetupFinishedInventoryListener(final PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSetupFinished(final IabResult result) {
        if (!result.isSuccess()) {
            activity.showMessage(activity.getString(R.string.rec_falla_ini_iab), false);
            activity.finish();
        }
        else {
            if (activity.iabHelper != null) {
                try {
                    final IabHelper helper = activity.iabHelper;
                    final QueryInventoryListener listener = activity.inventoryListener;
                    final Handler handler = new Handler();
                    // These calls run before the thread is started, so an IabException from any of
                    // them skips the query and shows the inventory-failure message instead.
                    helper.ensureUsable();
                    helper.checkReady("queryInventory");
                    helper.startAsyncOperation("refresh inventory");
                    // Consulta del inventario en un hilo aparte
                    new Thread(new QueryInventoryWorker(helper, false, null, null, listener, handler)).start();
                }
                catch (final IabException exception) {
                    activity.showError(activity.getString(R.string.rec_falla_inventario));
                }
            }
        }
    }
}
