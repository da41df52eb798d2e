/*
 * Runs each bid-server call on a new background thread, then posts the outcome to the main Looper,
 * so the requestor callbacks and the OutbidManager setters called here run on the main thread.
 * getAppSettings parses the body into AppSetttings and then calls either setAppSettings or
 * onFailedToGetAppSettings. getAdsPrefrences parses a bid and its fallback list, stores both on
 * OutbidManager, then calls the requestor's interstitial or banner path. Both methods share
 * request, which encodes the parameters, sends them and returns the body or null. Exceptions on
 * the worker thread are caught and treated as a null result.
 */
package outbid.com.outbidsdk.Networking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import outbid.com.outbidsdk.DataObjects.AppSetttings;
import outbid.com.outbidsdk.DataObjects.BidData;
import outbid.com.outbidsdk.DataObjects.DFPParams;
import outbid.com.outbidsdk.DataObjects.FallBackNetworks;
import outbid.com.outbidsdk.DataObjects.KeyValue;
import outbid.com.outbidsdk.OutbidManager;
import outbid.com.outbidsdk.interfaces.AdsRequestor;
import outbid.com.outbidsdk.utils.JsonUtills;

/**
 * Talks to the bid server off the main thread and answers the requestor on the main Looper.
 * method is 0 for GET (params in the query) and 1 for POST (params form-encoded in the body).
 */
public class HttpClient {

    public static void getAppSettings(final String url, final AdsRequestor requestor, final ArrayList<KeyValue> params, final int method) {
        // Each call starts its own thread, because HttpURLConnection blocks and Android refuses
        // network calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppSetttings settings = null;
                try {
                    String body = request(url, params, method);
                    if (body != null) {
                        // A null body (a non-200 reply) skips parsing and leaves settings null,
                        // which leads to the failure callback.
                        settings = JsonUtills.readSettingsResponse(body);
                    }
                } catch (Exception e) {
                    // Any exception, from I/O or from parsing, is logged and also ends in
                    // onFailedToGetAppSettings.
                    Log.e(OutbidManager.TAG, "app settings request failed: " + e);
                }
                // Copied into a final local because the anonymous Runnable can only capture
                // effectively final variables.
                final AppSetttings result = settings;
                // A Handler on the main Looper runs the callback on the UI thread after the worker
                // has finished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            requestor.setAppSettings(result);
                        } else {
                            requestor.onFailedToGetAppSettings();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A failed interstitial bid still ends in parseInterstitialResponse, so the DFP ad loads with
     * the default bid. A failed banner bid is only logged.
     */
    public static void getAdsPrefrences(final String url, final AdsRequestor requestor, final ArrayList<KeyValue> params, final String adType, final int method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BidData data = null;
                FallBackNetworks fallBacks = null;
                try {
                    String body = request(url, params, method);
                    if (body != null) {
                        data = JsonUtills.readBidResponse(body, adType);
                        // Fallbacks are read only when a bid was read, so a reply without a bid
                        // leaves both values null.
                        if (data != null) {
                            fallBacks = JsonUtills.readFallBacks(body);
                        }
                    }
                } catch (Exception e) {
                    Log.e(OutbidManager.TAG, "bid request failed: " + e);
                    // Resets data in case readFallBacks threw after the bid had parsed, so a
                    // half-read reply counts as a failure.
                    data = null;
                }
                final BidData bidData = data;
                final FallBackNetworks fallBackNetworks = fallBacks;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // adType alone picks the branch; every value other than
                        // AD_TYPE_INTERSTITIAL is handled as a banner.
                        if (adType.equals(DFPParams.AD_TYPE_INTERSTITIAL)) {
                            if (bidData != null) {
                                // Stored on OutbidManager before the requestor hears of it, so
                                // they are in place by the time parseInterstitialResponse runs.
                                OutbidManager.setInterstitialBidData(bidData);
                                OutbidManager.setInterstitialFB(fallBackNetworks);
                                requestor.parseInterstitialResponse("SUC");
                            } else {
                                // The failure is signalled first; parseInterstitialResponse still
                                // runs afterwards with "FAIL".
                                requestor.onFailedToReceiveInterstitialBid();
                                requestor.parseInterstitialResponse("FAIL");
                            }
                        } else if (bidData != null) {
                            OutbidManager.setBannerBidData(bidData);
                            OutbidManager.setBannerFB(fallBackNetworks);
                            requestor.loadBannerAd();
                        } else {
                            Log.w(OutbidManager.TAG, "no banner bid received");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the body of a 200 reply, or null for any other status.
     */
    private static String request(String url, ArrayList<KeyValue> params, int method) throws IOException {
        // Joins URL-encoded key=value pairs with &, encoding as UTF-8; for example
        // net=facebook,admob becomes net=facebook%2Cadmob.
        StringBuilder query = new StringBuilder();
        for (KeyValue kv : params) {
            // The separator goes before every pair but the first, so an empty list yields an empty
            // string, and a GET URL then ends in a bare ?.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(kv.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(kv.getValue(), "UTF-8"));
        }
        // For POST the URL stays bare and the same string goes in the body; any method value other
        // than 1 is treated as GET.
        HttpURLConnection connection = (HttpURLConnection) new URL(method == 1 ? url : url + "?" + query).openConnection();
        // Ten-second limits on connecting and on reading; when one expires, a
        // SocketTimeoutException is thrown, and the callers catch it as a failed request.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (method == 1) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Writing the body sends the request; getResponseCode below then waits for the
                // reply.
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200, even 204, yields null rather than an exception; the second
            // getResponseCode call, for the log, returns the cached code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(OutbidManager.TAG, "server answered " + connection.getResponseCode() + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at end of stream.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the reply declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on every exit, including the null return and any thrown exception.
            connection.disconnect();
        }
    }
}
