/* Part of the billing stand-in (see IabHelper): one purchased item. */
package app.packs.ajedrezmotores.billing;

public class Purchase {
    public final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }
}
