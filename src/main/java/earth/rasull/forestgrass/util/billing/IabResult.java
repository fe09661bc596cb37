package earth.rasull.forestgrass.util.billing;

/**
 * The outcome of an in-app billing operation: a response code and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() { return message; }
}
