/* Part of the billing stand-in (see IabHelper): a billing operation that cannot run. */
package app.packs.ajedrezmotores.billing;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
