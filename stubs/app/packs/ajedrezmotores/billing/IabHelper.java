/*
 * Stand-in for the store's in-app billing service (not rebuilt here): setup succeeds, the
 * inventory holds no purchase and every purchase flow ends unpaid. Only a test's own call to
 * addPurchase puts a purchase in the inventory.
 */
package app.packs.ajedrezmotores.billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    final List<Purchase> purchases = new ArrayList<>();
    boolean setupDone;
    String asyncOperation = "";

    public IabHelper(Context context) {
    }

    public void startSetup(SetupFinishedListener listener) {
        setupDone = true;
        listener.onSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
    }

    /** Test hook: only a test's own call adds a purchase. */
    public void addPurchase(String sku) {
        purchases.add(new Purchase(sku));
    }

    /** Nothing disposes of this stand-in, so it stays usable. */
    public void ensureUsable() throws IabException {
    }

    public void checkReady(String operation) throws IabException {
        if (!setupDone) {
            throw new IabException("Billing is not set up: " + operation);
        }
    }

    public void startAsyncOperation(String operation) throws IabException {
        if (!asyncOperation.isEmpty()) {
            throw new IabException("Cannot start " + operation + ": " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    void endAsyncOperation() {
        asyncOperation = "";
    }

    /** The store would ask for payment here; this stand-in answers unpaid unless a test added the sku. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        for (Purchase purchase : purchases) {
            if (purchase.sku.equals(sku)) {
                listener.onPurchaseFinished(new IabResult(IabResult.OK, "Purchased."), purchase);
                return;
            }
        }
        listener.onPurchaseFinished(new IabResult(IabResult.UNPAID, "Unpaid: no payment was made."), null);
    }
}
