/*
 * Purchase callback. It returns at once when activity.iabHelper is null, and reports failure or
 * cancellation when the result is a failure. On success it shows a thanks-and-restart message when
 * the purchase's sku equals the literal checked below; any other successful SKU shows nothing.
 */
package app.packs.ajedrezmotores;

import app.packs.ajedrezmotores.billing.IabResult;
import app.packs.ajedrezmotores.billing.Purchase;
import app.packs.ajedrezmotores.billing.PurchaseListener;

final class PurchaseResultHandler implements PurchaseListener {

    final PrincipalActivity activity;

    PurchaseResultHandler(final PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchaseFinished(final IabResult result, final Purchase info) {
        // Checked first, so neither result nor info is read once the helper is gone.
        if (activity.iabHelper == null) {
            return;
        }
        if (result.isFailure()) {
            activity.showError(String.valueOf(activity.getString(R.string.rec_error_en_la_compra)) +
                               "\n" +
                               activity.getString(R.string.rec_o_compra_cancelada)
            );
        }
        else {
            if (info.sku.equals("itmscupr")) {
                activity.showError(String.valueOf(activity.getString(R.string.rec_gracias_comprar_app)) +
                                   "\n" +
                                   activity.getString(R.string.rec_reiniciar_app)
                );
            }
        }
    }
}
