/*
 * Receives rewarded ad events: loaded, failed with an error code, opened, completed and closed.
 */
package outbid.com.outbidsdk.interfaces;

public interface OBRewardedListener {
    void onRewardedAdFailedToLoad(int error);
    void onRewardedCompleted();
    void onRewardedAdClosed();
    void onRewardedAdOpened();
    void onRewardedAdLoaded();
}
