/*
 * Receives banner events: loaded, failed with an integer error code, and clicked.
 */
package outbid.com.outbidsdk.interfaces;

public interface OBBannerListener {
    void onBannerLoaded();
    void onBannerFailedToLoad(int error);
    void onBannerClicked();
}
