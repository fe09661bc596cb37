package earth.rasull.forestgrass.util.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has associated with it the IabResult (return code)
 * which caused it.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (and therefore the response code) that caused this exception. */
    public IabResult getResult() { return mResult; }
}
