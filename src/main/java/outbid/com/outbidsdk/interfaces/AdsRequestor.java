/*
 * Declares the callbacks an ad requester receives for app settings, interstitial bid responses,
 * failures and banner loading.
 */
package outbid.com.outbidsdk.interfaces;

import outbid.com.outbidsdk.DataObjects.AppSetttings;

public interface AdsRequestor {
    void setAppSettings(AppSetttings s);
    void parseInterstitialResponse(String response);
    void onFailedToGetAppSettings();
    void loadBannerAd();
    void onFailedToReceiveInterstitialBid();
}
