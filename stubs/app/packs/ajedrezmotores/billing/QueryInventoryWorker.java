/*
 * Part of the billing stand-in (see IabHelper): reads the inventory on its own thread and hands
 * the result to the listener through the caller's Handler.
 */
package app.packs.ajedrezmotores.billing;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class QueryInventoryWorker implements Runnable {
    private final IabHelper helper;
    private final QueryInventoryListener listener;
    private final Handler handler;

    public QueryInventoryWorker(IabHelper helper, boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus, QueryInventoryListener listener, Handler handler) {
        this.helper = helper;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        final List<Purchase> purchases = new ArrayList<>(helper.purchases);
        helper.endAsyncOperation();
        handler.post(() -> listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refreshed."), purchases));
    }
}
