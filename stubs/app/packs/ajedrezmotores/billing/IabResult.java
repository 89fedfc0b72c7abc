/* Part of the billing stand-in (see IabHelper): the result of a billing operation. */
package app.packs.ajedrezmotores.billing;

public class IabResult {
    public static final int OK = 0;
    public static final int UNPAID = 1;
    final int response;
    final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
