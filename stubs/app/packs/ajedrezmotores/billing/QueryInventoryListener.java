/* Part of the billing stand-in (see IabHelper): told the purchases the inventory holds. */
package app.packs.ajedrezmotores.billing;

import java.util.List;

public interface QueryInventoryListener {
    void onQueryInventoryFinished(IabResult result, List<Purchase> purchases);
}
