package outbid.com.outbidsdk.exceptions;

/**
 * A bid reply that cannot be read.
 */
public class MalformedBidException extends Exception {
    public MalformedBidException(String message) {
        super(message);
    }
}
