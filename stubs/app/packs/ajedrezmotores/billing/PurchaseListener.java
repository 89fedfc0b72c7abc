/* Part of the billing stand-in (see IabHelper): told when a purchase flow ends. */
package app.packs.ajedrezmotores.billing;

public interface PurchaseListener {
    void onPurchaseFinished(IabResult result, Purchase info);
}
