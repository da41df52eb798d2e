package outbid.com.outbidsdk.DataObjects;

/**
 * Banner sizes: 320x50, 468x60 and 300x250.
 */
public class OutbidBannerSizes {
    public static final int BANNER = 0;
    public static final int FULL_BANNER = 1;
    public static final int MEDIUM_RECTANGLE = 2;
}
