package outbid.com.outbidsdk;

/**
 * The Unity game objects that receive OutbidManager's events when OutbidManager.isUnityApp is set.
 * The Unity side sets these names.
 */
public class OutbidUnityBridge {
    public static String interstitialListenerObject;
    public static String bannerListenerObject;
    public static String rewardedListenerObject;
}
