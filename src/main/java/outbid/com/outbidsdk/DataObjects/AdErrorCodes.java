/*
 * Integer codes passed to the listeners' failed-to-load callbacks, with their text for logs; the
 * values are 0, 2 and 3.
 */
package outbid.com.outbidsdk.DataObjects;

/**
 * Error codes reported to the app's listeners.
 */
public class AdErrorCodes {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_NO_NETWORK = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public static String getErrorDesc(int errorCode) {
        if (errorCode == ERROR_CODE_INTERNAL_ERROR) {
            return "internal error";
        } else if (errorCode == ERROR_CODE_NO_NETWORK) {
            return "no network";
        } else if (errorCode == ERROR_CODE_NO_FILL) {
            return "no fill";
        } else {
            // Any other value falls through to here, so 1 gives "unknown error 1".
            return "unknown error " + errorCode;
        }
    }
}
