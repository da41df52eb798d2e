package outbid.com.outbidsdk.DataObjects;

/**
 * Where showBanner places the banner in the activity's content.
 */
public class OutbidBannerPosition {
    public static final int BOTTOM = 0;
    public static final int TOP = 1;
    public static final int TOP_LEFT = 2;
    public static final int TOP_RIGHT = 3;
    public static final int BOTTOM_LEFT = 4;
    public static final int BOTTOM_RIGHT = 5;
}
