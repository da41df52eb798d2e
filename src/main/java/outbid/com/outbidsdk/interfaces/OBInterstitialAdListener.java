/*
 * Receives interstitial events: loaded, failed with an error code, opened, closed and clicked.
 */
package outbid.com.outbidsdk.interfaces;

public interface OBInterstitialAdListener {
    void onInterstitialLoaded();
    void onInterstitialFailedToLoad(int errorCode);
    void onInterstitialOpen();
    void onInterstitialClosed();
    void onInterstitialClicked();
}
