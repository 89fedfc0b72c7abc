/* Part of the billing stand-in (see IabHelper): told when billing setup ends. */
package app.packs.ajedrezmotores.billing;

public interface SetupFinishedListener {
    void onSetupFinished(IabResult result);
}
