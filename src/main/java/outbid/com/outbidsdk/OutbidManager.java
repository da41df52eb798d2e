/*
 * Runs an Android app's ads over Google Mobile Ads (DFP and AdMob), Facebook Audience Network and
 * AdColony, and reports events to app listeners or to Unity objects. init detects which ad SDKs
 * are bundled and fetches app settings through HttpClient. If the fetch fails it uses settings
 * cached in SharedPreferences or built-in defaults, and load and show calls check the shared
 * initialized flag. For non-CG users an interstitial round loads the network interstitials and
 * polls until they answer. It then asks for a bid for the filled networks and loads a DFP
 * interstitial targeted with it. CG users skip bidding and get AdMob interstitials and banners.
 */
package outbid.com.outbidsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import outbid.com.outbidsdk.DataObjects.AdErrorCodes;
import outbid.com.outbidsdk.DataObjects.AdNetwork;
import outbid.com.outbidsdk.DataObjects.AppSetttings;
import outbid.com.outbidsdk.DataObjects.BidData;
import outbid.com.outbidsdk.DataObjects.DFPParams;
import outbid.com.outbidsdk.DataObjects.FallBackNetworks;
import outbid.com.outbidsdk.DataObjects.KeyValue;
import outbid.com.outbidsdk.DataObjects.OutbidBannerPosition;
import outbid.com.outbidsdk.DataObjects.OutbidBannerSizes;
import outbid.com.outbidsdk.Networking.HttpClient;
import outbid.com.outbidsdk.interfaces.AdsRequestor;
import outbid.com.outbidsdk.interfaces.OBBannerListener;
import outbid.com.outbidsdk.interfaces.OBInterstitialAdListener;
import outbid.com.outbidsdk.interfaces.OBRewardedListener;
import outbid.com.outbidsdk.utils.JsonUtills;

/**
 * Implements AdsRequestor so this object can be handed to HttpClient. The overridden
 * setAppSettings, onFailedToGetAppSettings, parseInterstitialResponse and
 * onFailedToReceiveInterstitialBid are where fetched settings and bid outcomes re-enter the ad
 * flow. Much of the state is static and some is per instance, so the single instance from
 * getInstance is the one to use.
 */
public class OutbidManager implements AdsRequestor {

    /**
     * Gates log(): while false, debug messages are dropped, but direct Log.i, Log.w, Log.e and
     * Log.d calls still print.
     */
    private static boolean debugEnabled = false;

    /**
     * Set by the first loadInterstitial call so the delayed interstitial chain starts once; later
     * calls only log.
     */
    private static boolean interstitialLoadRequested = false;
    /**
     * Set by the first cacheRewardedVideo call; showRewardedVideo refuses to show anything until
     * it is true.
     */
    private static boolean rewardedCacheRequested = false;
    /**
     * Context passed to init. showInterstitial and the AdColony.configure calls cast it to
     * Activity, so init is expected to receive an Activity.
     */
    private Context appContext;
    public static final String SDK_VERSION = "1.4B";
    /**
     * Names of ad networks whose marker classes were found by detectSdkNetworks; used to decide
     * which networks to load, wait for and offer for bids.
     */
    private ArrayList<String> sdksInApp;
    /**
     * Network list sent with banner bid requests; built by getBannerNetworks once settings arrive
     * and reused when a banner closes or a Facebook banner loads.
     */
    private ArrayList<String> bannerNetworks;
    /**
     * Becomes true once app settings are available, from the prefs cache in init or from
     * setAppSettings or onFailedToGetAppSettings; load and show calls check it before touching
     * appSettings.
     */
    private static boolean initialized = false;

    /**
     * Chooses the tablet or the phone portrait DFP ad unit for interstitials; set in init from the
     * screen size class.
     */
    private static boolean isTablet;
    /**
     * Whether this install is in the CG group. checkIfInCg decides it once and persists it as
     * is_cg, so it stays the same across launches. CG users skip bidding and use the CG AdMob
     * units for interstitials and banners.
     */
    private boolean isCgUser;
    public static final String AD_TYPE_INT = "int";
    public static final String AD_TYPE_BNR = "bnr";
    /**
     * CG percentage used when settings carry 0 or no CGSize. With 10, a random draw from 0..99
     * below 10 puts about one install in ten into CG.
     */
    private static int defaultCgSize = 10;
    /**
     * Settings in use, shared by all paths. setAppSettings or useDefaultSettings replace it, and
     * loadAppSettings fills it in place.
     */
    private static AppSetttings appSettings;

    /**
     * When true, every notify method sends a UnitySendMessage to the object named in
     * OutbidUnityBridge instead of calling the Java listener.
     */
    public static boolean isUnityApp = false;


    public static final String ADX_NAME = "ADX";
    public static final String ADX_W2_NAME = "adxNF";
    public static final String FACEBOOK_NAME = "facebook";
    public static final String ADMOB_NAME = "admob";
    public static final String ADMOB_REWARDED_NAME = "admob_rew";
    public static final String ADCOLONY_NAME = "adColony";
    public static final String ADCOLONY_REWARDED_NAME = "adColony_rew";
    public static final String TAG = "outbid";

    /**
     * Set by hideBanner and cleared by showBanner; the hide loop keeps re-hiding banners only
     * while it stays true.
     */
    private static boolean bannerHidden = false;
    /**
     * Number of 1.5 s polls made by waitForNetworkReplies in the current round; reset to 0 before
     * each round starts.
     */
    private static int networkWaitCount;
    /**
     * Bid returned for interstitials. Its bid value becomes the DFP custom targeting in
     * loadDfpInterstitial, and defaultBidValue is used when it or its value is null.
     */
    private static BidData interstitialBidData_;
    /**
     * Banner bid, read by showAdxBanner, getAdRequest and getFBBannerAdRequest with the same
     * fallback to defaultBidValue.
     */
    private static BidData bannerBidData;
    /**
     * Fallback network order for interstitials and banners, read through getNetworkForAdType. A
     * null interstitial list means AdMob; a null banner list means no fallback.
     */
    private static FallBackNetworks interstitialFallback;
    private static FallBackNetworks bannerFallback;
    private PublisherInterstitialAd dfpInterstitial;

    PublisherAdView adxBanner;
    /**
     * True while adxBanner holds a filled ad, which lets showAdxBanner re-attach it instead of
     * requesting again while it is still fresh.
     */
    private static boolean adxBannerLoaded = false;
    PublisherAdRequest.Builder adxBannerRequestBuilder;

    /**
     * True while the bid-targeted DFP interstitial holds an ad; isInterstitialAvailable counts it
     * for non-CG users.
     */
    private static boolean adxInterstitialLoaded;

    private PublisherInterstitialAd adxW2Interstitial;
    /**
     * adxW2 has answered the current load, filled or failed. allNetworksResponded waits on it, and
     * a close of its ad clears it.
     */
    private boolean adxW2Done = false;
    private static boolean pendingFlag = false;
    /**
     * The adxW2 interstitial holds an ad. It counts toward isAnyNetworkLoaded and the show
     * fallbacks but is left out of the bid network list.
     */
    private static boolean adxW2Loaded;

    private static boolean adColonyInterstitialLoaded = false;
    /**
     * The AdColony interstitial request has answered, filled or not; allNetworksResponded waits on
     * this when the AdColony SDK is present.
     */
    private static boolean adColonyInterstitialReady;
    AdColonyInterstitial adColonyInterstitial;
    /**
     * Rewarded state per network: loaded means an ad can be shown, failed means the last request
     * got no fill. Both failed flags together decide whether a rewarded failure reaches the app.
     */
    boolean adColonyRewardedLoaded = false;
    boolean adColonyRewardedFailed = false;
    AdColonyInterstitial adColonyRewardedAd;

    private static boolean admobInterstitialLoaded = false;

    /**
     * AdMob's "has answered" flag for the reply poll. The non-CG AdMob interstitial sets it true
     * in both onAdLoaded and onAdFailedToLoad.
     */
    private boolean admobInterstitialFailedFlag = false;
    AdView admobBanner;

    private static boolean admobBannerLoaded = false;
    private InterstitialAd admobInterstitial;

    AdRequest.Builder admobBannerRequestBuilder;

    private RewardedVideoAd admobRewardedAd;
    private static boolean admobRewardedLoaded;
    boolean admobRewardedFailed = false;
    /**
     * Ensures the app gets one rewarded-loaded callback while any rewarded ad is ready; cleared on
     * close when no other network still holds an ad.
     */
    private static boolean rewardedLoadNotified = false;
    com.facebook.ads.InterstitialAd facebookInterstitial;
    private com.facebook.ads.AdView facebookBanner;
    private static boolean facebookInterstitialLoaded = false;
    private boolean facebookInterstitialDone = false;
    /**
     * Bid sent as DFP targeting when no bid data arrived or the bid request result was not a
     * success.
     */
    private static String defaultBidValue = "25";
    public final static String DEFUALT_AD_NETWORK_NAME = ADMOB_NAME;
    /**
     * Init waits for a network for up to 50 checks 1000 ms apart, about 50 s, before giving up.
     * The serviceRetry values give queued interstitial and rewarded loads the same 50 × 1 s budget
     * to wait for initialized.
     */
    private static int maxInitRetries = 50;
    private static int initRetryCount = 0;
    private static long initRetryDelay = 1000;
    private static int maxServiceRetries = 50;
    private static int serviceRetryCount = 0;
    private static long serviceRetryDelay = 1000;
    private static int rewardedRetryCount = 0;
    private OBInterstitialAdListener interstitialListener;
    private OBBannerListener bannerListener;
    OBRewardedListener rewardedListener;
    /**
     * After a network or no-fill error the interstitial load is retried after 30 s or 45 s, at
     * most 10 times each. Both counters go back to 0 whenever an interstitial fills.
     */
    private static long noNetworkRetryDelay = 30 * 1000;
    private static long noFillRetryDelay = 45 * 1000;
    private static int noNetworkRetryCount = 0;
    private static int noFillRetryCount = 0;
    /**
     * Time in ms of the last bid-targeted or CG banner load. 0 means none yet, which
     * shouldReloadBanner treats as not stale.
     */
    private static long lastBannerLoadTime = 0;
    /**
     * Created eagerly when the class loads; getInstance returns this object.
     */
    private static OutbidManager instance = new OutbidManager();


    public static OutbidManager getInstance() {
        return instance;
    }


    /**
     * Stores the interstitial bid, which is read later when parseInterstitialResponse triggers
     * loadDfpInterstitial.
     */
    public static void setInterstitialBidData(BidData interstitialBidData) {
        interstitialBidData_ = interstitialBidData;
    }


    /**
     * Starts the interstitial chain at most once per process. Later loads come from ad closes and
     * the error retries, not from this method.
     */
    public void loadInterstitial() {
        if (!interstitialLoadRequested) {
            interstitialLoadRequested = true;
            scheduleInterstitialLoad();
        } else {
            Log.i(OutbidManager.TAG, "load interstitial already called - you only have to call this once");
        }

    }

    /**
     * Polls every serviceRetryDelay (1 s) until initialized, then requests interstitials; gives up
     * after 50 waits. new Handler() binds to the calling thread's Looper, so this must run on a
     * thread that has one, such as the main thread.
     */
    private void scheduleInterstitialLoad() {
        Handler mainHandler = new Handler();
        log("loadInterstitial called");
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (serviceRetryCount < maxServiceRetries) {
                    if (initialized) {
                        log("Service is init requesting interstitial");
                        requestInterstitialAds();
                        // Resetting the count lets a later pass from retryInterstitialLoad wait
                        // the full 50 s again.
                        serviceRetryCount = 0;
                    } else {
                        log("Service not init yes retry : " + serviceRetryCount);
                        serviceRetryCount++;
                        // Posts a fresh delayed runnable rather than looping, so the thread is not
                        // blocked while waiting.
                        scheduleInterstitialLoad();
                    }
                } else {
                    Log.w(OutbidManager.TAG, "outbid init Max retry reached! aborting...");
                }
            }
        }, serviceRetryDelay);
    }

    private void requestInterstitialAds() {
        log("requesting ads...");
        requestInterstitial(appContext);
    }


    /**
     * Needs ids other than "0" and the Google ads classes. Settings cached by an earlier launch
     * mark the SDK initialized at once, so ads can start before the fresh fetch returns. The fetch
     * then runs if a network is up, or retryInitWithNetwork polls for one. After initialization,
     * repeat calls only log, and synchronized keeps concurrent calls out.
     */
    public synchronized void init(Context con, String devId, String appId) {
        if (!initialized) {
            Log.i(TAG, "init outbid service version: " + SDK_VERSION + " appId: " + appId);
            // Either id equal to "0" aborts before anything is stored, so initialized stays false
            // and queued loads give up after their retry budget.
            if (!devId.equals("0") && !appId.equals("0")) {
                appContext = con;
                // saveAppSettings sets app_settings_written after the first successful fetch; here
                // it selects the cached path.
                SharedPreferences prefs = appContext.getSharedPreferences("outbid_prefs", Context.MODE_PRIVATE);
                boolean appSettingsWritten = prefs.getBoolean("app_settings_written", false);
                if (appSettingsWritten) {
                    loadAppSettings(prefs);
                    initialized = true;
                    log("init - calling checkIfInCG...");
                    // A first-time CG decision reads appSettings, so checkIfInCg runs only after
                    // loadAppSettings has filled it.
                    checkIfInCg(con);
                }
                // sdksInApp is created here, after the cached path above, and filled before any
                // network request is made.
                sdksInApp = new ArrayList<>();
                detectSdkNetworks();
                // Without the Google ads classes nothing else starts. No fetch runs, so
                // initialized is true only if the cached path above ran.
                if (sdksInApp.contains(ADMOB_NAME)) {
                    isTablet = isTabletScreen(con);
                    if (isNetworkAvailable(appContext)) {
                        fetchAppSettings(devId, appId);
                    } else {
                        retryInitWithNetwork(appContext, devId, appId);
                    }
                } else {
                    Log.e(TAG, "Outbid service cant work without play services ads - aborting");
                }

            } else {
                Log.e(TAG, "please set dev id and appId");
            }

        } else {
            log("Oubid service already init");
        }


    }

    /**
     * Checks connectivity every initRetryDelay (1 s) and fetches settings once a network is up.
     * After 50 failed checks it stops, leaving the SDK on cached settings if any.
     */
    private void retryInitWithNetwork(final Context context, final String devId, final String appId) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (initRetryCount < maxInitRetries) {
                    if (isNetworkAvailable(context)) {
                        fetchAppSettings(devId, appId);
                    } else {
                        initRetryCount++;
                        retryInitWithNetwork(context, devId, appId);
                    }

                } else {
                    Log.w(TAG, "outbid init Max retry reached! aborting...");
                }
            }
        }, initRetryDelay);
    }

    /**
     * Sends only appId as a parameter and passes this object so HttpClient can report the settings
     * back through the AdsRequestor methods.
     */
    private void fetchAppSettings(String devId, String appId) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("appId", appId));
        HttpClient.getAppSettings("https://m.adexchange.example/rest/api/cached/getApp", this, params, 1);
    }

    /**
     * Non-CG: starts every eligible network interstitial in parallel, then polls for their answers
     * before asking for bids. CG: loads only the CG AdMob unit, whose callbacks report to the app
     * directly.
     */
    private void requestInterstitial(Context context) {
        if (!isCgUser) {
            log("requesting interstitial NO CG");
            loadAdmobInterstitial(context);
            loadAdxW2Interstitial(context);
            // Facebook and AdColony load only when their SDK classes are present and settings
            // define a unit for them.
            if (sdksInApp.contains(OutbidManager.FACEBOOK_NAME) && appSettings.isFacebookInterstitialExist()) {
                loadFacebookInterstitial();
            }
            if (sdksInApp.contains(OutbidManager.ADCOLONY_NAME) && appSettings.isAdColonyIntAdUnitExist()) {
                loadAdColonyInterstitial();
            }
            // The poll count is reset before each round, so a reload after a close gets the full
            // wait.
            networkWaitCount = 0;
            waitForNetworkReplies();
        } else {
            log("requesting interstitial CG");
            loadAdmobCgInterstitial(context);
        }
    }


    /**
     * Facebook comes first when its SDK is present, then AdMob. With both SDKs the banner bid
     * request gets net=facebook,admob.
     */
    private ArrayList<String> getBannerNetworks() {
        ArrayList<String> bannerNetworks = new ArrayList<>();
        if (sdksInApp.contains(FACEBOOK_NAME)) {
            bannerNetworks.add(FACEBOOK_NAME);
        }
        bannerNetworks.add(OutbidManager.ADMOB_NAME);
        return bannerNetworks;
    }

    /**
     * Checks every 1.5 s whether all requested networks answered, then asks for interstitial bids
     * with those that filled. The check runs before the increment, so polls with counts 0 to 9 can
     * request early. The eleventh run, 16.5 s after the start, requests bids whatever answered,
     * and each round ends in exactly one bid request.
     */
    private void waitForNetworkReplies() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (networkWaitCount < 10) {
                    if (allNetworksResponded()) {
                        log("networks repsponded: is adxW2 - " + adxW2Loaded + " is admob: " + admobInterstitialLoaded + " is facebook loaded- " + facebookInterstitialLoaded + " is adcolony loaded: " + adColonyInterstitialLoaded);
                        ArrayList<String> networkList = getLoadedNetworks();
                        requestBids(DFPParams.AD_TYPE_INTERSTITIAL, networkList);
                    } else {
                        waitForNetworkReplies();
                    }

                } else {
                    log("time out reached for networks reply networks repsponded: is adxW2 - " + adxW2Loaded + " is admob: " + admobInterstitialLoaded + " is facebook loaded- " + facebookInterstitialLoaded + " is adcolony loaded: " + adColonyInterstitialLoaded);
                    ArrayList<String> networkList = getLoadedNetworks();
                    requestBids(DFPParams.AD_TYPE_INTERSTITIAL, networkList);
                }
                // Incremented after the next runnable is posted, but that runnable runs 1.5 s
                // later, so it already sees the new value.
                networkWaitCount++;
            }
        }, 1500);
    }

    /**
     * Each flag means "this network has answered", not "this network has an ad". The AdMob and
     * adxW2 flags are set true on both load and failure. Facebook and AdColony are waited on only
     * when their SDK classes are present.
     */
    private boolean allNetworksResponded() {
        // A network whose SDK is present but that was not requested, because settings lack its
        // unit, leaves its flag false. Such rounds end only through the 16.5 s timeout.
        List<Boolean> responseFlags = new ArrayList<>();
        responseFlags.add(admobInterstitialFailedFlag);
        responseFlags.add(adxW2Done);
        if (sdksInApp.contains(FACEBOOK_NAME)) {
            responseFlags.add(facebookInterstitialDone);
        }
        if (sdksInApp.contains(ADCOLONY_NAME)) {
            responseFlags.add(adColonyInterstitialReady);
        }

        for (Boolean b : responseFlags) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lists the networks holding a filled interstitial, in the order admob, facebook, adColony,
     * for the bid request. An empty list leads to an empty net parameter.
     */
    private ArrayList<String> getLoadedNetworks() {
        ArrayList<String> specNetworks = new ArrayList<>();
        if (admobInterstitialLoaded) {
            specNetworks.add(OutbidManager.ADMOB_NAME);
        }
        if (facebookInterstitialLoaded) {
            specNetworks.add(FACEBOOK_NAME);
        }
        if (adColonyInterstitialLoaded) {
            specNetworks.add(ADCOLONY_NAME);
        }
        return specNetworks;
    }


    /**
     * Decides CG membership once per install. A stored is_cg wins; otherwise a random 0..99 is
     * compared with CGSize and the result is stored. Example: with CGSize 10, a draw of 7 makes a
     * CG user and a draw of 10 does not.
     */
    private void checkIfInCg(Context con) {
        log("checkIfInCG...");
        SharedPreferences prefs = con.getSharedPreferences("outbid_prefs", Context.MODE_PRIVATE);
        if (prefs.contains("is_cg")) {
            isCgUser = prefs.getBoolean("is_cg", false);
            log("is cg is: " + isCgUser);
        } else {
            Random random = new Random();
            int rand = random.nextInt(100);
            log("CG size is: " + appSettings.getCGSize());
            // A CGSize of 0 is written back as the default, so later reads of appSettings see 10.
            if (appSettings.getCGSize() == 0) {
                appSettings.setCGSize(defaultCgSize);
            }
            if (rand < appSettings.getCGSize()) {
                isCgUser = true;
                prefs.edit().putBoolean("is_cg", true).apply();
            } else {
                isCgUser = false;
                prefs.edit().putBoolean("is_cg", false).apply();
            }
            log("is CG : " + isCgUser);
        }
    }

    /**
     * Builds the bid-targeted DFP interstitial. failFlag true, missing bid data or a null bid
     * value all fall back to defaultBidValue. The same bid fills both the bid key and the tracking
     * key, alongside the no-CG marker.
     */
    private void loadDfpInterstitial(Context context, boolean failFlag) {
        dfpInterstitial = new PublisherInterstitialAd(context);
        // Only portrait units are chosen here, tablet or phone, whatever the orientation.
        if (isTablet) {
            dfpInterstitial.setAdUnitId(appSettings.getDfp_tab_por());
        } else {
            dfpInterstitial.setAdUnitId(appSettings.getDfp_phone_por());
        }
        String bid;

        if (failFlag || interstitialBidData_ == null || interstitialBidData_.getBid_value() == null) {
            bid = defaultBidValue;
        } else {
            bid = interstitialBidData_.getBid_value();
        }


        PublisherAdRequest request = new PublisherAdRequest.Builder()
                .addCustomTargeting(DFPParams.DFP_BID_KEY, bid)
                .addCustomTargeting(DFPParams.DFP_AD_SOURCE_KEY, DFPParams.ADX_SOURCE)
                .addCustomTargeting(DFPParams.DFP_ADMOB_BID_TRACKING_CODE, bid)
                .addCustomTargeting(DFPParams.DFP_CG_KEY, DFPParams.DFP_CG_VALUE_NOCG)
                .build();

        dfpInterstitial.loadAd(request);
        // In the non-CG path the app hears that an interstitial is ready only from this listener:
        // on a DFP load, or on a DFP failure while another network holds an ad. The network
        // interstitials load without notifying.
        dfpInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                log("onAdClosed adxInterstitial");
                notifyInterstitialClosed();
                // A close starts a new round. reloadInterstitials refills empty network slots and
                // polls, which ends in a new bid request and DFP load.
                reloadInterstitials();
                adxInterstitialLoaded = false;

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                log("DFP ad failed to load error code: " + i);
                adxInterstitialLoaded = false;
                // A DFP failure is reported as a load when any network interstitial is already
                // loaded, because showInterstitial can fall back to it.
                if (isInterstitialAvailable()) {
                    notifyInterstitialLoaded();
                } else {
                    // Network and no-fill errors are reported and retried after 30 s or 45 s.
                    // Invalid request and internal errors are reported without a retry, and any
                    // other code is neither reported nor retried.
                    if (i == PublisherAdRequest.ERROR_CODE_NETWORK_ERROR) {
                        notifyInterstitialFailed(AdErrorCodes.ERROR_CODE_NO_NETWORK);
                        log("Retrying interstitial load (no network)");
                        retryInterstitialLoad(noNetworkRetryDelay, AdErrorCodes.ERROR_CODE_NO_NETWORK);
                    } else if (i == PublisherAdRequest.ERROR_CODE_NO_FILL) {
                        notifyInterstitialFailed(AdErrorCodes.ERROR_CODE_NO_FILL);
                        log("Retrying interstitial load (no fill)");
                        retryInterstitialLoad(noFillRetryDelay, AdErrorCodes.ERROR_CODE_NO_FILL);
                    } else if (i == PublisherAdRequest.ERROR_CODE_INVALID_REQUEST || i == PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR) {
                        notifyInterstitialFailed(AdErrorCodes.ERROR_CODE_INTERNAL_ERROR);
                    }
                }

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                log("onAdLeftApplication adxInterstitial");
                notifyInterstitialClicked();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                notifyInterstitialOpened();
                log("onAdOpened adxInterstitial");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                log("onAdLoaded adxInterstitial");
                // A fill resets both retry budgets, so later failures again get up to 10 retries
                // each.
                adxInterstitialLoaded = true;
                noNetworkRetryCount = 0;
                noFillRetryCount = 0;
                notifyInterstitialLoaded();
            }
        });

    }

    /**
     * Schedules another pass through scheduleInterstitialLoad after delay and counts attempts per
     * reason: at most 10 network and 10 no-fill retries between fills. Other reasons, or a null
     * appContext, schedule nothing. Example: the eleventh no-fill in a row logs and stops.
     */
    private void retryInterstitialLoad(long delay, final int reason) {
        log("retryInterstitialLoad in " + delay + " millis after error: " + AdErrorCodes.getErrorDesc(reason));
        if (appContext != null) {
            if (reason == AdErrorCodes.ERROR_CODE_NO_NETWORK) {
                if (noNetworkRetryCount < 10) {
                    noNetworkRetryCount++;
                    // Uses the main Looper so the retry can be scheduled from an SDK callback on
                    // any thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            log("retry interstitital load num " + noNetworkRetryCount + " after no network failure");
                            scheduleInterstitialLoad();
                        }
                    }, delay);
                } else {
                    Log.e(TAG, "Reached max interstitial network error retry - aborting");
                }

            } else if (reason == AdErrorCodes.ERROR_CODE_NO_FILL) {
                if (noFillRetryCount < 10) {
                    noFillRetryCount++;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            log("retry interstitital load num " + noFillRetryCount + " after no fill failure");
                            scheduleInterstitialLoad();
                        }
                    }, delay);
                } else {
                    Log.e(TAG, "Reached max interstitial no fill error retry - aborting");
                }

            }
        }
    }


    /**
     * Reads the current fallback network for an ad type. Interstitials with no fallback list
     * default to AdMob. Banners with no list, any list whose current entry is null, and an unknown
     * type return null.
     */
    private String getNetworkForAdType(String adType) {
        if (adType.equals(AD_TYPE_INT)) {
            if (interstitialFallback != null) {
                if (interstitialFallback.getCurrentNetwork() != null) {
                    return interstitialFallback.getCurrentNetwork();
                } else {
                    return null;
                }
            } else {
                return ADMOB_NAME;
            }
        } else if (adType.equals(AD_TYPE_BNR)) {
            if (bannerFallback != null) {
                if (bannerFallback.getCurrentNetwork() != null) {
                    return bannerFallback.getCurrentNetwork();
                } else {
                    return null;
                }
            } else {
                // A null result here makes showBannerFallback report no fill.
                Log.d(TAG, "bannerFB is null!");
                return null;
            }
        } else {
            log("getBackNetwork wrong adType passed!");
            return null;
        }

    }

    /**
     * Fills sdksInApp with the name of each network whose marker classes pass
     * AdNetwork.checkIfClassesExistInApp. The two AdColony entries list the same classes, and the
     * rewarded AdMob entry checks only RewardedVideoAd.
     */
    private void detectSdkNetworks() {
        List<AdNetwork> allNetworks = new ArrayList<>();

        AdNetwork admob = new AdNetwork(ADMOB_NAME);
        admob.getSdkClasses().add("com.google.android.gms.ads.doubleclick.PublisherInterstitialAd");
        admob.getSdkClasses().add("com.google.android.gms.ads.doubleclick.PublisherAdRequest");
        admob.getSdkClasses().add("com.google.android.gms.ads.doubleclick.PublisherAdView");
        admob.getSdkClasses().add("com.google.android.gms.ads.AdListener");
        admob.getSdkClasses().add("com.google.android.gms.ads.AdRequest");
        admob.getSdkClasses().add("com.google.android.gms.ads.AdSize");
        allNetworks.add(admob);

        AdNetwork admob_rew = new AdNetwork(ADMOB_REWARDED_NAME);
        admob_rew.getSdkClasses().add("com.google.android.gms.ads.reward.RewardedVideoAd");
        allNetworks.add(admob_rew);

        AdNetwork chartboost = new AdNetwork("chartboost");
        chartboost.getSdkClasses().add("com.chartboost.sdk.CBImpressionActivity");
        chartboost.getSdkClasses().add("com.chartboost.sdk.Chartboost");
        allNetworks.add(chartboost);

        AdNetwork adColony = new AdNetwork(ADCOLONY_NAME);
        adColony.getSdkClasses().add("com.adcolony.sdk.AdColonyInterstitialActivity");
        adColony.getSdkClasses().add("com.adcolony.sdk.AdColonyAdViewActivity");
        allNetworks.add(adColony);

        AdNetwork adColony_rew = new AdNetwork(ADCOLONY_REWARDED_NAME);
        adColony_rew.getSdkClasses().add("com.adcolony.sdk.AdColonyInterstitialActivity");
        adColony_rew.getSdkClasses().add("com.adcolony.sdk.AdColonyAdViewActivity");
        allNetworks.add(adColony_rew);

        AdNetwork vungle = new AdNetwork("vungle");
        vungle.getSdkClasses().add("com.vungle.publisher.VideoFullScreenAdActivity");
        vungle.getSdkClasses().add("com.vungle.publisher.MraidFullScreenAdActivity");
        allNetworks.add(vungle);

        AdNetwork applovin = new AdNetwork("applovin");
        applovin.getSdkClasses().add("com.applovin.adview.AppLovinInterstitialActivity");
        applovin.getSdkClasses().add("com.applovin.adview.AppLovinConfirmationActivity");
        allNetworks.add(applovin);


        AdNetwork heyzap = new AdNetwork("heyzap");
        heyzap.getSdkClasses().add("com.heyzap.sdk.ads.HeyzapIncentivizedActivity");
        heyzap.getSdkClasses().add("com.heyzap.sdk.ads.HeyzapInterstitialActivity");
        heyzap.getSdkClasses().add("com.heyzap.sdk.ads.MediationTestActivity");
        heyzap.getSdkClasses().add("com.fyber.ads.ofw.OfferWallUnityActivity");
        allNetworks.add(heyzap);


        AdNetwork facebook = new AdNetwork(OutbidManager.FACEBOOK_NAME);
        facebook.getSdkClasses().add("com.facebook.ads.AudienceNetworkActivity");
        facebook.getSdkClasses().add("com.facebook.ads.Ad");
        facebook.getSdkClasses().add("com.facebook.ads.AdError");
        facebook.getSdkClasses().add("com.facebook.ads.AdView");
        facebook.getSdkClasses().add("com.facebook.ads.InterstitialAd");
        facebook.getSdkClasses().add("com.facebook.ads.InterstitialAdListener");
        allNetworks.add(facebook);

        AdNetwork fyber = new AdNetwork("fyber");
        fyber.getSdkClasses().add("com.fyber.Fyber");
        allNetworks.add(fyber);

        AdNetwork unityAds = new AdNetwork("unityAds");
        unityAds.getSdkClasses().add("com.unity3d.ads.IUnityAdsListener");
        unityAds.getSdkClasses().add("com.unity3d.ads.UnityAds");
        allNetworks.add(unityAds);


        // List order sets the order of names in sdksInApp; callers only test membership.
        for (AdNetwork network : allNetworks) {
            if (network.checkIfClassesExistInApp()) {
                sdksInApp.add(network.getName());
            }
        }

        Log.i(TAG, "sdks in app: " + sdksInApp.toString());
    }


    /**
     * Loads the non-CG AdMob interstitial from admIntFBAU. Its callbacks only update flags.
     * Readiness reaches the app through the DFP listener, and a close starts the reload round.
     */
    private void loadAdmobInterstitial(Context context) {
        admobInterstitial = new InterstitialAd(context);
        admobInterstitial.setAdUnitId(appSettings.getAdmIntFBAU());
        final AdRequest request = new AdRequest.Builder().build();
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                notifyInterstitialClosed();
                log("onAdClosed admob_interstitial");
                reloadInterstitials();
                admobInterstitialLoaded = false;
                admobInterstitialFailedFlag = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                admobInterstitialLoaded = false;
                // Marks AdMob as answered, so allNetworksResponded can finish the round without
                // its ad.
                admobInterstitialFailedFlag = true;

                log("onAdFailedToLoad admob_interstitial " + errorDescription(i));
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                log("onAdLeftApplication admob_interstitial");
                notifyInterstitialClicked();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                notifyInterstitialOpened();
                log("onAdOpened admob_interstitial");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                admobInterstitialLoaded = true;
                // A fill also counts as an answer for the poll, so the answered flag is set here
                // too.
                admobInterstitialFailedFlag = true;
                noNetworkRetryCount = 0;
                noFillRetryCount = 0;
            }
        });
        admobInterstitial.loadAd(request);
    }

    /**
     * Non-CG: true when the DFP interstitial or any network interstitial is loaded. CG: only the
     * CG AdMob flag counts. Before initialization it logs an error and returns false.
     */
    public boolean isInterstitialAvailable() {
        if (initialized) {
            if (!isCgUser) {
                return isAnyNetworkLoaded() || adxInterstitialLoaded;
            } else {
                if (admobInterstitialLoaded) {
                    return true;
                } else return false;
            }
        } else {
            Log.e(TAG, "outbid not init yet, wait for init before calling an ad");
            return false;
        }
    }

    private boolean isAnyNetworkLoaded() {
        if (facebookInterstitialLoaded || admobInterstitialLoaded || adColonyInterstitialLoaded || adxW2Loaded) {
            return true;
        }
        return false;
    }

    public void setInterstitialAdListener(OBInterstitialAdListener listener) {
        interstitialListener = listener;
    }

    /**
     * Shows one interstitial on the UI thread. CG users get the AdMob ad if it is loaded.
     * Otherwise the DFP ad wins; failing that, the current fallback network is tried, then the
     * fixed order adxW2, AdMob, Facebook, AdColony. appContext must be an Activity.
     */
    public void showInterstitial() {
        log("Showing OB interstitial");
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    if (isCgUser) {
                        if (admobInterstitial != null) {
                            if (admobInterstitial.isLoaded()) {
                                admobInterstitial.show();
                            }
                        }
                    } else {
                        if (dfpInterstitial != null && dfpInterstitial.isLoaded()) {
                            dfpInterstitial.show();
                        } else {
                            // With no interstitial fallback list this is admob, so AdMob is tried
                            // first in that case.
                            String fb = getNetworkForAdType(AD_TYPE_INT);
                            if (fb != null && fb.equals(OutbidManager.ADX_W2_NAME) && adxW2Interstitial.isLoaded()) {
                                adxW2Interstitial.show();
                            } else if (fb != null && fb.equals(OutbidManager.FACEBOOK_NAME) && facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                                facebookInterstitial.show();
                            } else if (fb != null && fb.equals(OutbidManager.ADMOB_NAME) && admobInterstitial.isLoaded()) {
                                admobInterstitial.show();
                            } else if (fb != null && fb.equals(OutbidManager.ADCOLONY_NAME) && adColonyInterstitialLoaded) {
                                if (adColonyInterstitial != null) {
                                    adColonyInterstitial.show();
                                }

                            } else {
                                // Reached when the fallback choice is null, unknown or not loaded.
                                // The first loaded ad in this order is shown, and nothing is shown
                                // if none is loaded.
                                if (adxW2Interstitial != null && adxW2Interstitial.isLoaded()) {
                                    adxW2Interstitial.show();
                                } else if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                                    admobInterstitial.show();
                                } else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                                    facebookInterstitial.show();
                                } else if (adColonyInterstitial != null && adColonyInterstitialLoaded) {
                                    adColonyInterstitial.show();
                                } else {
                                    log("fb is: " + fb + " but no available ads found");
                                }

                            }
                        }
                    }
                } else {
                    Log.e(TAG, "outbid not init yet, wait for init before calling an ad");
                }
            }
        });
    }

    /**
     * Text for AdMob load error codes, used in logs; unknown codes give an empty string.
     */
    private String errorDescription(int errorCode) {
        if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
            return "internal error";
        } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
            return "invalid request";
        } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            return "network error";
        } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
            return "no fill";
        } else {
            return "";
        }
    }


    /**
     * Sends a bid request with appId, type, ad unit name, the comma-joined networks and a random
     * bucket; results come back through the AdsRequestor methods. The ad unit is the part after
     * the last slash, so /NETWORK_CODE/Mobile_int_test_320 is sent as Mobile_int_test_320, and a
     * value with no slash is sent whole.
     */
    private void requestBids(String adType, ArrayList<String> networks) {
        ArrayList<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("appId", appSettings.getApp_id()));
        params.add(new KeyValue("type", adType));
        if (adType.equals(DFPParams.AD_TYPE_INTERSTITIAL)) {
            // Portrait picks the phone portrait unit, and every other orientation, square
            // included, picks phone landscape. Tablet units are not used for the bid request.
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                params.add(new KeyValue("ad_unit", appSettings.getDfp_phone_por().substring(appSettings.getDfp_phone_por().lastIndexOf("/") + 1, appSettings.getDfp_phone_por().length())));
            } else {
                params.add(new KeyValue("ad_unit", appSettings.getDfp_phone_lan().substring(appSettings.getDfp_phone_lan().lastIndexOf("/") + 1, appSettings.getDfp_phone_lan().length())));
            }
        } else {
            params.add(new KeyValue("ad_unit", appSettings.getDfp_ban().substring(appSettings.getDfp_ban().lastIndexOf("/") + 1, appSettings.getDfp_ban().length())));
        }

        // Joins the networks with commas and drops the trailing comma: [admob, facebook] becomes
        // admob,facebook. An empty list sends an empty string.
        String netStr = "";
        for (String str : networks) {
            netStr = netStr + str + ",";
        }
        if (netStr.endsWith(",")) {
            netStr = netStr.substring(0, netStr.length() - ",".length());
        }


        params.add(new KeyValue("net", netStr));
        // rnd is one of 2, 7, 12, 18 or 30, drawn by randomBucket.
        params.add(new KeyValue("rnd", String.valueOf(randomBucket())));

        HttpClient.getAdsPrefrences("https://m.adexchange.example/rest/api/cached/bidData", this, params, adType, 0);
    }

    /**
     * Derives orientation by comparing the default display's width and height: 1080×1920 gives
     * portrait, and equal sides give square. A null or non-Activity context counts as landscape.
     */
    private int getOrientation() {
        if (appContext != null && appContext instanceof Activity) {
            Display display = ((Activity) appContext).getWindowManager().getDefaultDisplay();
            int orientation = Configuration.ORIENTATION_UNDEFINED;
            if (display.getWidth() == display.getHeight()) {
                orientation = Configuration.ORIENTATION_SQUARE;
            } else {
                if (display.getWidth() < display.getHeight()) {
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                } else {
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                }
            }
            return orientation;
        } else {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Bid result hook for interstitials. For non-CG users with DFP interstitial units it loads the
     * DFP ad, using the stored bid when the result is "SUC" and the default bid for any other
     * result.
     */
    @Override
    public void parseInterstitialResponse(String result) {
        if (!isCgUser) {
            if (appSettings.isDFPInterstitialAdUnitsExist()) {
                if (result.equals("SUC")) {
                    loadDfpInterstitial(appContext, false);
                } else {
                    loadDfpInterstitial(appContext, true);
                }
            }
        }
    }


    /**
     * Required by AdsRequestor; banner loading happens in showBanner instead.
     */
    @Override
    public void loadBannerAd() {

    }

    /**
     * Receives fetched settings. Prefs are written only the first time, so later fetches update
     * memory while the cache keeps the first settings, and CG membership is decided on that write.
     * Initialization then completes, and on the main thread AdColony is configured with its zones
     * and non-CG users ask for banner bids.
     */
    @Override
    public void setAppSettings(AppSetttings appSettings) {
        OutbidManager.appSettings = appSettings;
        SharedPreferences prefs = appContext.getSharedPreferences("outbid_prefs", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (!prefs.contains("app_settings_written")) {
                saveAppSettings(prefs, appSettings);
                log("setAppSettings - calling checkIfInCG...");
                checkIfInCg(appContext);

            }
        }
        Log.d(TAG, "outbid | app settings retrieved succ");
        // Set even when init already set it from the cache; queued loads waiting on it proceed
        // from here.
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sdksInApp.contains(OutbidManager.ADCOLONY_NAME)) {
                    ArrayList<String> zones = new ArrayList<String>();
                    if (appSettings.isAdColonyVidAdUnitExist()) {
                        zones.add(appSettings.getAdColonyVidZoneId());
                    }
                    if (appSettings.isAdColonyIntAdUnitExist()) {
                        zones.add(appSettings.getAdColonyIntZoneId());
                    }

                    // AdColony.configure runs only when at least one zone is defined, and it needs
                    // appContext to be an Activity.
                    if (!zones.isEmpty()) {
                        String[] zonesArr = zones.toArray(new String[0]);
                        AdColony.configure((Activity) appContext, appSettings.getAdColonyAppId(),
                                zonesArr);
                        log("appid: " + appSettings.getAdColonyAppId());
                    }
                }
                if (!isCgUser) {
                    bannerNetworks = getBannerNetworks();
                    requestBids(DFPParams.AD_TYPE_BANNER, bannerNetworks);
                }

            }
        });
    }

    /**
     * Writes settings to prefs under fixed keys. App id, dev id and the phone DFP units are always
     * written; other fields only when non-null, and CGSize only when non-zero, so loadAppSettings
     * defaults fill the gaps. dfp_ban is stored under the key dfp_ban_300.
     */
    private void saveAppSettings(SharedPreferences prefs, AppSetttings appSettings) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_id", appSettings.getApp_id());
        editor.putString("dev_id", appSettings.getDev_id());
        editor.putString("dfp_pho_por", appSettings.getDfp_phone_por());
        editor.putString("dfp_pho_lan", appSettings.getDfp_phone_lan());
        if (appSettings.getAdmobRewarded() != null) {
            editor.putString("admob_rew", appSettings.getAdmobRewarded());
        }
        if (appSettings.getAdColonyVidZoneId() != null) {
            editor.putString("ad_colony_vid_zone_id", appSettings.getAdColonyVidZoneId());
        }

        if (appSettings.getAdColonyAppId() != null) {
            editor.putString("ad_colony_app_id", appSettings.getAdColonyAppId());
        }
        if (appSettings.getDfp_tab_por() != null) {
            editor.putString("dfp_tab_por", appSettings.getDfp_tab_por());
        }
        if (appSettings.getAdColonyIntZoneId() != null) {
            editor.putString("ad_colony_int_zone_id", appSettings.getAdColonyIntZoneId());
        }

        if (appSettings.getDfp_ban_rectangle() != null) {
            editor.putString("dfp_ban_rectangle", appSettings.getDfp_ban_rectangle());
        }

        if (appSettings.getFb_int() != null) {
            editor.putString("fb_int", appSettings.getFb_int());
        }

        if (appSettings.getDfp_ban() != null) {
            editor.putString("dfp_ban_300", appSettings.getDfp_ban());
        }

        if (appSettings.getFb_ban() != null) {
            editor.putString("fb_ban", appSettings.getFb_ban());
        }

        if (appSettings.getDfp_ban_full() != null) {
            editor.putString("dfp_ban_full", appSettings.getDfp_ban_full());
        }

        if (appSettings.getAdColonyZoneIds() != null) {
            editor.putString("ad_colony_zone_ids", appSettings.getAdColonyZoneIds());
        }
        if (appSettings.getDfp_tab_lan() != null) {
            editor.putString("dfp_tab_lan", appSettings.getDfp_tab_lan());
        }
        if (appSettings.getAdmIntFBAU() != null) {
            editor.putString("admIntFBAU", appSettings.getAdmIntFBAU());
        }
        if (appSettings.getAdmIntCGAU() != null) {
            editor.putString("admIntCGAU", appSettings.getAdmIntCGAU());
        }
        if (appSettings.getAdmBanFBAU() != null) {
            editor.putString("admBanFBAU", appSettings.getAdmBanFBAU());
        }
        if (appSettings.getAdmBanCGAU() != null) {
            editor.putString("admBanCGAU", appSettings.getAdmBanCGAU());
        }
        if (appSettings.getCGSize() != 0) {
            editor.putInt("CGSize", appSettings.getCGSize());
        }
        // apply() commits the batch asynchronously. init reads this flag on the next launch to
        // take the cached path.
        editor.putBoolean("app_settings_written", true);
        editor.apply();
    }


    /**
     * Used when the settings fetch fails. Cached settings are used if a previous fetch was saved,
     * otherwise useDefaultSettings. The rest mirrors setAppSettings, but checkIfInCg is not called
     * here, so isCgUser keeps its current value.
     */
    @Override
    public void onFailedToGetAppSettings() {
        Log.w(TAG, "failed to get app settings");
        SharedPreferences prefs = appContext.getSharedPreferences("outbid_prefs", Context.MODE_PRIVATE);
        boolean appSettingsWritten = prefs.getBoolean("app_settings_written", false);
        if (appSettingsWritten) {
            Log.i(TAG, "reading settings from prefs");
            loadAppSettings(prefs);
        } else {
            Log.i(TAG, "reading settings from defualt");
            useDefaultSettings();
        }
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sdksInApp.contains(OutbidManager.ADCOLONY_NAME)) {
                    ArrayList<String> zones = new ArrayList<String>();
                    if (appSettings.isAdColonyVidAdUnitExist()) {
                        zones.add(appSettings.getAdColonyVidZoneId());
                    }
                    if (appSettings.isAdColonyIntAdUnitExist()) {
                        zones.add(appSettings.getAdColonyIntZoneId());
                    }

                    if (!zones.isEmpty()) {
                        String[] zonesArr = zones.toArray(new String[0]);
                        AdColony.configure((Activity) appContext, appSettings.getAdColonyAppId(),
                                zonesArr);
                        log("appid: " + appSettings.getAdColonyAppId());
                    }
                }
                if (!isCgUser) {
                    bannerNetworks = getBannerNetworks();
                    requestBids(DFPParams.AD_TYPE_BANNER, bannerNetworks);
                }

            }
        });
    }

    /**
     * Fills appSettings from prefs, creating it if needed; missing strings become empty and the
     * ids default to "1". DFP interstitials count as present only when all four phone and tablet
     * units are non-empty. AdColony video needs the app id and zone ids, and AdColony interstitial
     * needs the app id and interstitial zone.
     */
    private void loadAppSettings(SharedPreferences settings) {
        if (appSettings == null) {
            appSettings = new AppSetttings();
        }
        log("appSettings: " + appSettings);

        appSettings.setApp_id(settings.getString("app_id", "1"));
        appSettings.setDev_id(settings.getString("dev_id", "1"));
        appSettings.setDfp_phone_por(settings.getString("dfp_pho_por", ""));
        appSettings.setDfp_phone_lan(settings.getString("dfp_pho_lan", ""));
        appSettings.setDfp_tab_por(settings.getString("dfp_tab_por", ""));
        appSettings.setDfp_tab_lan(settings.getString("dfp_tab_lan", ""));
        appSettings.setDfp_ban_rectangle(settings.getString("dfp_ban_rectangle", ""));
        appSettings.setDfp_ban(settings.getString("dfp_ban_300", ""));
        appSettings.setDfp_ban_full(settings.getString("dfp_ban_full", ""));

        if (appSettings.getDfp_phone_lan() != null && !appSettings.getDfp_phone_lan().isEmpty()) {
            if (appSettings.getDfp_phone_por() != null && !appSettings.getDfp_phone_por().isEmpty()) {
                if (appSettings.getDfp_tab_lan() != null && !appSettings.getDfp_tab_lan().isEmpty()) {
                    if (appSettings.getDfp_tab_por() != null && !appSettings.getDfp_tab_por().isEmpty()) {
                        appSettings.setIsDFPInterstitialAdUnitsExist(true);
                    }
                }
            }
        }

        appSettings.setAdColonyVidZoneId(settings.getString("ad_colony_vid_zone_id", ""));
        appSettings.setAdColonyAppId(settings.getString("ad_colony_app_id", ""));
        appSettings.setAdColonyIntZoneId(settings.getString("ad_colony_int_zone_id", ""));
        appSettings.setAdColonyZoneIds(settings.getString("ad_colony_zone_ids", ""));

        if (appSettings.getAdColonyAppId() != null && !appSettings.getAdColonyAppId().isEmpty()) {
            if (appSettings.getAdColonyZoneIds() != null && !appSettings.getAdColonyZoneIds().isEmpty()) {
                appSettings.setIsAdColonyVideoUnitExist(true);
            }
        }

        if (appSettings.getAdColonyAppId() != null && !appSettings.getAdColonyAppId().isEmpty()) {
            if (appSettings.getAdColonyIntZoneId() != null && !appSettings.getAdColonyIntZoneId().isEmpty()) {
                appSettings.setIsAdColonyIntAdUnitExist(true);
            }
        }

        appSettings.setAdmobRewarded(settings.getString("admob_rew", ""));
        appSettings.setAdmIntFBAU(settings.getString("admIntFBAU", ""));
        appSettings.setAdmIntCGAU(settings.getString("admIntCGAU", ""));
        appSettings.setAdmBanFBAU(settings.getString("admBanFBAU", ""));
        appSettings.setAdmBanCGAU(settings.getString("admBanCGAU", ""));
        // A missing CGSize reads as defaultCgSize, which matches saveAppSettings skipping 0.
        appSettings.setCGSize(settings.getInt("CGSize", defaultCgSize));
        appSettings.setFb_int(settings.getString("fb_int", ""));
        appSettings.setFb_ban(settings.getString("fb_ban", ""));
        // The banner reload time is not cached and comes from
        // JsonUtills.DEFUALT_BANNER_RELOAD_TIME.
        appSettings.setTimeForBannerReload(JsonUtills.DEFUALT_BANNER_RELOAD_TIME);
    }

    /**
     * Builds fallback settings when there is neither a fetch nor a cache: app id "1", fixed DFP
     * units for the four interstitial slots and the banners, and Facebook and AdColony marked
     * absent. The object goes to the static field only once it is filled.
     */
    private void useDefaultSettings() {
        AppSetttings appSettings = new AppSetttings();
        appSettings.setApp_id("1");
        appSettings.setApp_id("1");
        appSettings.setDfp_phone_lan("/NETWORK_CODE/Mobile_480_Interstitial");
        appSettings.setDfp_phone_por("/NETWORK_CODE/Mobile_int_test_320");
        appSettings.setDfp_tab_por("/NETWORK_CODE/mobile_test_768*1024");
        appSettings.setDfp_tab_lan("/NETWORK_CODE/Mobile_1024_Interstitial");

        appSettings.setIsFacebookBannerExist(false);
        appSettings.setIsFacebookInterstitialExist(false);
        appSettings.setDfp_ban("/NETWORK_CODE/Mobile_banner_test_300");
        appSettings.setFullBannerAdUnit("/NETWORK_CODE/Mobile_banner_test_300");
        appSettings.setMediuRectangleAdUnit("/NETWORK_CODE/Mobile_banner_test_300");
        appSettings.setIsDFPInterstitialAdUnitsExist(true);
        appSettings.setIsAdColonyVideoUnitExist(false);
        appSettings.setIsAdColonyIntAdUnitExist(false);
        appSettings.setTimeForBannerReload(JsonUtills.DEFUALT_BANNER_RELOAD_TIME);
        OutbidManager.appSettings = appSettings;
    }

    /**
     * Tablet means the screen size class is large or extra large.
     */
    private boolean isTabletScreen(Context con) {
        return (con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Draws 0..100 inclusive and maps it to a bucket: 0–4 → 2, 5–9 → 7, 10–14 → 12, 15–19 → 18,
     * 20–100 → 30. The first four buckets each have 5 chances in 101, and 30 has 81 in 101.
     */
    private int randomBucket() {
        Random r = new Random();
        int min = 0;
        int max = 100;
        int result = r.nextInt(max - min + 1) + min;

        if (result >= 0 && result < 5) {
            return 2;
        } else if (result > 4 && result < 10) {
            return 7;
        } else if (result > 9 && result <= 14) {
            return 12;
        } else if (result > 14 && result <= 19) {
            return 18;
        } else {
            return 30;
        }
    }


    public void setBannerListener(OBBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }


    /**
     * Shows a standard BANNER size at the given position.
     */
    public void showBanner(Context context, int position) {
        showBanner(context, position, OutbidBannerSizes.BANNER);
    }

    /**
     * Entry point for banners. Clearing bannerHidden stops any running hide loop. Non-CG users get
     * the bid-targeted DFP banner and its fallback chain, and CG users get the CG AdMob banner. No
     * network or no initialization reports a failure at once.
     */
    public void showBanner(Context context, int position, int size) {
        log("loadBanner called");
        bannerHidden = false;
        if (initialized) {
            if (isNetworkAvailable(context)) {
                if (!isCgUser) {
                    showAdxBanner(context, position, size);
                } else {
                    showAdmobCgBanner(context, position, size);
                }
            } else {
                notifyBannerFailed(AdErrorCodes.ERROR_CODE_NO_NETWORK);
            }

        } else {
            Log.e(TAG, "cant load banner service didnt init yet");
            notifyBannerFailed(AdErrorCodes.ERROR_CODE_INTERNAL_ERROR);
        }

    }

    /**
     * Shows the bid-targeted DFP banner. A loaded, fresh banner is re-attached to the content
     * view; otherwise the old view is destroyed and a new one requested. A failure tries the AdMob
     * banner next, and its failure goes on to showBannerFallback.
     */
    private void showAdxBanner(final Context context, final int position, final int size) {
        if (context instanceof Activity) {
            if (adxBannerLoaded && (adxBanner != null) && !shouldReloadBanner()) {
                Log.i(TAG, "making banner visible");
                ViewGroup parentLayout = ((Activity) context).findViewById(android.R.id.content);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                setBannerGravity(layoutParams, position);
                // A view can have only one parent, so it is detached before being added again.
                if (adxBanner.getParent() != null) {
                    ((ViewGroup) adxBanner.getParent()).removeView(adxBanner);
                }
                adxBanner.setVisibility(View.VISIBLE);
                parentLayout.addView(adxBanner, layoutParams);
                notifyBannerLoaded();
            } else {
                final ViewGroup parentLayout = ((Activity) context).findViewById(android.R.id.content);

                if (adxBanner != null) {
                    adxBanner.destroy();
                }

                adxBanner = new PublisherAdView(context);
                AdSize adSize = getAdSize(size);
                String adUnit = getBannerAdUnit(size);

                // A missing or "0" ad unit is only logged; the request below still runs.
                if (adUnit == null || adUnit.isEmpty() || adUnit.equals("0")) {
                    Log.w(TAG, "ad unit is not defined for this banner type, aborting ad request");
                }

                adxBanner.setAdSizes(adSize);
                adxBanner.setAdUnitId(adUnit);
                String bid;
                if (bannerBidData != null && bannerBidData.getBid_value() != null) {
                    bid = bannerBidData.getBid_value();
                } else {
                    bid = defaultBidValue;
                }
                adxBannerRequestBuilder = new PublisherAdRequest.Builder().addCustomTargeting(DFPParams.DFP_BID_KEY, bid)
                        .addCustomTargeting(DFPParams.DFP_AD_SOURCE_KEY, DFPParams.ADX_SOURCE);

                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                setBannerGravity(layoutParams, position);

                // The view is added to the layout only in onAdLoaded, so a failed request shows
                // nothing.
                adxBanner.loadAd(adxBannerRequestBuilder.build());
                adxBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        log("adx banner onAdClosed");
                        // A close asks for banner bids again with bannerNetworks.
                        requestBids(DFPParams.AD_TYPE_BANNER, bannerNetworks);
                    }

                    // A failed bid-targeted banner falls back to the AdMob banner, which
                    // re-attaches its own banner if it is already loaded.
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        adxBannerLoaded = false;
                        log("adx banner onAdFailedToLoad " + errorDescription(i));
                        showAdmobBanner(context, position, size);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        log("adx banner onAdLeftApplication");
                        notifyBannerClicked();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        log("adx banner onAdOpened");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        log("adx banner loadeds");
                        adxBannerLoaded = true;
                        if (adxBanner.getParent() != null) {
                            ((ViewGroup) adxBanner.getParent()).removeView(adxBanner);
                        }

                        parentLayout.addView(adxBanner, layoutParams);
                        notifyBannerLoaded();
                        // Marks freshness for shouldReloadBanner.
                        lastBannerLoadTime = System.currentTimeMillis();
                    }

                });

            }

        } else {
            Log.e(TAG, "banner called from non activity context");
        }

    }

    /**
     * A banner is stale when one has loaded before and more than timeForBannerReload ms have
     * passed. Example: a 60000 ms reload time and a load 61 s ago give true; no load yet gives
     * false.
     */
    private boolean shouldReloadBanner() {
        log("Time for banner reload: " + appSettings.getTimeForBannerReload());
        log("passed time (millis): " + (System.currentTimeMillis() - lastBannerLoadTime));
        if (lastBannerLoadTime > 0) {
            if (appSettings != null) {
                if (System.currentTimeMillis() - lastBannerLoadTime > appSettings.getTimeForBannerReload()) {
                    log("banner should reload");
                    return true;
                }
            }
        }
        log("banner dont need to reload");
        return false;
    }

    /**
     * Maps a size constant to its DFP ad unit. Unknown sizes use the standard banner unit, and
     * before settings exist the empty string is returned.
     */
    private String getBannerAdUnit(int size) {
        if (appSettings != null) {
            if (size == OutbidBannerSizes.BANNER) {
                return appSettings.getDfp_ban();
            } else if (size == OutbidBannerSizes.FULL_BANNER) {
                return appSettings.getFullBannerAdUnit();
            } else if (size == OutbidBannerSizes.MEDIUM_RECTANGLE) {
                return appSettings.getMediuRectangleAdUnit();
            } else {
                Log.w(TAG, "Requested banner size is not valid, returning default size");
                return appSettings.getDfp_ban();
            }
        } else {
            Log.w(TAG, "outbid service not yet init cant get ad units");
            return "";
        }
    }

    /**
     * Unknown sizes fall back to BANNER.
     */
    private AdSize getAdSize(int size) {
        if (size == OutbidBannerSizes.BANNER) {
            return AdSize.BANNER;
        } else if (size == OutbidBannerSizes.FULL_BANNER) {
            return AdSize.FULL_BANNER;
        } else if (size == OutbidBannerSizes.MEDIUM_RECTANGLE) {
            return AdSize.MEDIUM_RECTANGLE;
        } else {
            Log.w(TAG, "Requested banner size is not valid, returning default size");
            return AdSize.BANNER;
        }
    }

    /**
     * Facebook has no full-banner mapping here, so FULL_BANNER and unknown sizes both get 320×50.
     */
    private com.facebook.ads.AdSize getFacebookAdSize(int size) {
        if (size == OutbidBannerSizes.BANNER) {
            return com.facebook.ads.AdSize.BANNER_320_50;
        } else if (size == OutbidBannerSizes.MEDIUM_RECTANGLE) {
            return com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
        } else {
            Log.w(TAG, "Requested banner size is not valid, returning default size");
            return com.facebook.ads.AdSize.BANNER_320_50;
        }
    }

    /**
     * Picks the next banner network from bannerFallback: Facebook if it is current and its SDK is
     * present, AdMob if current, else a no-fill failure. incrementIndex is called after starting
     * the banner. A failed Facebook or AdMob banner calls this method again, which reads the
     * list's current entry each time.
     */
    private void showBannerFallback(int position, Context context, int size) {
        if ((getNetworkForAdType(AD_TYPE_BNR) != null) && (getNetworkForAdType(AD_TYPE_BNR).equals(FACEBOOK_NAME)) && sdksInApp.contains(FACEBOOK_NAME)) {
            showFacebookBanner(context, position, size);
            bannerFallback.incrementIndex();
        } else if ((getNetworkForAdType(AD_TYPE_BNR) != null) && (getNetworkForAdType(AD_TYPE_BNR).equals(ADMOB_NAME))) {
            showAdmobBanner(context, position, size);
            bannerFallback.incrementIndex();
        } else {
            Log.w(TAG, "no fill for banner");
            notifyBannerFailed(AdErrorCodes.ERROR_CODE_NO_FILL);
        }
    }

    /**
     * Shows the non-CG AdMob banner from admBanFBAU. An already loaded banner is re-attached
     * without a freshness check, and a failure moves on to showBannerFallback.
     */
    private void showAdmobBanner(final Context context, final int position, final int size) {
        if (admobBannerLoaded && (admobBanner != null)) {
            Log.i(TAG, "making banner visible");
            ViewGroup parentLayout = ((Activity) context).findViewById(android.R.id.content);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            setBannerGravity(layoutParams, position);
            if (admobBanner.getParent() != null) {
                ((ViewGroup) admobBanner.getParent()).removeView(admobBanner);
            }
            admobBanner.setVisibility(View.VISIBLE);
            parentLayout.addView(admobBanner, layoutParams);
            notifyBannerLoaded();
        } else {
            final ViewGroup parentLayout = ((Activity) context).findViewById(android.R.id.content);
            if (admobBanner != null) {
                admobBanner.destroy();
            }

            admobBanner = new AdView(context);
            AdSize adSize = getAdSize(size);
            String adUnit = appSettings.getAdmBanFBAU();
            if (adUnit == null || adUnit.isEmpty() || adUnit.equals("0")) {
                Log.w(TAG, "ad unit is not defined for this banner type, aborting ad request");
            }

            admobBanner.setAdSize(adSize);
            admobBanner.setAdUnitId(adUnit);

            admobBannerRequestBuilder = new AdRequest.Builder();

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            setBannerGravity(layoutParams, position);

            admobBanner.loadAd(admobBannerRequestBuilder.build());
            admobBanner.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    log("admob banner onAdClosed");
                    requestBids(DFPParams.AD_TYPE_BANNER, bannerNetworks);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    admobBannerLoaded = false;
                    log("admob  banner onAdFailedToLoad " + errorDescription(i));
                    showBannerFallback(position, context, size);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    log("admob banner onAdLeftApplication");
                    notifyBannerClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    log("admob banner onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    log("admob  banner onAdLoaded");
                    admobBannerLoaded = true;
                    if (admobBanner.getParent() != null) {
                        ((ViewGroup) admobBanner.getParent()).removeView(admobBanner);
                    }
                    parentLayout.addView(admobBanner, layoutParams);
                    notifyBannerLoaded();
                }
            });

        }
    }

    /**
     * Banner path for CG users, from admBanCGAU. A fresh loaded banner is re-attached without a
     * loaded notification. Otherwise a new request is made, and any failure is reported to the app
     * with no fallback.
     */
    private void showAdmobCgBanner(final Context context, final int position, final int size) {
        if (admobBannerLoaded && (admobBanner != null) && !shouldReloadBanner()) {
            log("CG ban Already loaded making it visible");
            ViewGroup parentLayout = ((Activity) context).findViewById(android.R.id.content);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            setBannerGravity(layoutParams, position);
            if (admobBanner.getParent() != null) {
                ((ViewGroup) admobBanner.getParent()).removeView(admobBanner);
            }
            admobBanner.setVisibility(View.VISIBLE);
            parentLayout.addView(admobBanner, layoutParams);
        } else {
            final ViewGroup parentLayout = ((Activity) context).findViewById(android.R.id.content);
            if (admobBanner != null) {
                admobBanner.destroy();
            }

            admobBanner = new AdView(context);
            AdSize adSize = getAdSize(size);
            String adUnit = appSettings.getAdmBanCGAU();
            if (adUnit == null || adUnit.isEmpty() || adUnit.equals("0")) {
                Log.w(TAG, "ad unit is not defined for this banner type, aborting ad request");
            }

            admobBanner.setAdSize(adSize);
            admobBanner.setAdUnitId(adUnit);

            admobBannerRequestBuilder = new AdRequest.Builder();

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            setBannerGravity(layoutParams, position);

            admobBanner.loadAd(admobBannerRequestBuilder.build());
            admobBanner.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    log("admob CG banner onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    admobBannerLoaded = false;
                    log("admob CG banner onAdFailedToLoad : " + AdErrorCodes.getErrorDesc(i));
                    // Error codes map to SDK errors: network error → no network, internal or
                    // invalid request → internal error, and anything else → no fill.
                    if ((i == PublisherAdRequest.ERROR_CODE_NETWORK_ERROR)) {
                        notifyBannerFailed(AdErrorCodes.ERROR_CODE_NO_NETWORK);
                    } else if ((i == PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR)
                            || (i == PublisherAdRequest.ERROR_CODE_INVALID_REQUEST)) {
                        notifyBannerFailed(AdErrorCodes.ERROR_CODE_INTERNAL_ERROR);
                    } else {
                        notifyBannerFailed(AdErrorCodes.ERROR_CODE_NO_FILL);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    log("admob CG banner onAdLeftApplication");
                    notifyBannerClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    log("admob CG banner onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    log("admob CG banner onAdLoaded");
                    admobBannerLoaded = true;
                    if (admobBanner.getParent() != null) {
                        ((ViewGroup) admobBanner.getParent()).removeView(admobBanner);
                    }
                    parentLayout.addView(admobBanner, layoutParams);
                    notifyBannerLoaded();
                    lastBannerLoadTime = System.currentTimeMillis();
                }
            });

        }
    }

    /**
     * Hides all banners now and again every 2 s up to 8 more times, about 16 s in all, so a banner
     * that becomes visible in that window is hidden again. A showBanner call clears bannerHidden
     * and ends the loop at its next tick.
     */
    public void hideBanner(Context con) {
        log("hideBanner called");
        bannerHidden = true;
        makeBannersInvisible();
        final int delayMillis = 2000;
        final int maxCount = 8;

        // new Handler() needs a Looper on the calling thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            int ticks = 0;

            @Override
            public void run() {
                if (bannerHidden && ticks < maxCount) {
                    makeBannersInvisible();
                    ticks++;
                    handler.postDelayed(this, delayMillis);
                }
            }
        }, delayMillis);
    }

    /**
     * Only changes visibility; the views stay attached and loaded, so showAdxBanner and the AdMob
     * paths can reuse them.
     */
    private void makeBannersInvisible() {
        if (adxBanner != null) {
            if (adxBanner.getVisibility() == View.VISIBLE) {
                log("adxBanner is not null - making it invisible");
                adxBanner.setVisibility(View.INVISIBLE);
            }
        }
        if (admobBanner != null) {
            if (admobBanner.getVisibility() == View.VISIBLE) {
                log("admobBanner is not null - making it invisible");
                admobBanner.setVisibility(View.INVISIBLE);
            }
        }
        if (facebookBanner != null) {
            if (facebookBanner.getVisibility() == View.VISIBLE) {
                log("facebookBanner is not null - making it invisible");
                facebookBanner.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Stores the banner bid that later banner requests use. The argument must not be null, because
     * the log message reads its bid value even when debug logging is off.
     */
    public static void setBannerBidData(BidData bannerBidData) {
        OutbidManager.bannerBidData = bannerBidData;
        log("Banner bid: " + bannerBidData.getBid_value());
    }


    /**
     * CG interstitial: loads admIntCGAU. Unlike the non-CG AdMob path it reports loads and
     * failures straight to the app, and it retries network and no-fill errors through
     * retryInterstitialLoad.
     */
    private void loadAdmobCgInterstitial(Context context) {
        admobInterstitial = new InterstitialAd(context);
        admobInterstitial.setAdUnitId(appSettings.getAdmIntCGAU());
        final AdRequest request = new AdRequest.Builder().build();
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                log("onAdClosed admob CG interstitial");
                // A close reloads the same request at once instead of starting a bid round.
                admobInterstitial.loadAd(request);
                notifyInterstitialClosed();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                admobInterstitialLoaded = false;

                // Any code other than network, internal or invalid request is treated as no fill
                // and retried after 45 s.
                if (i == PublisherAdRequest.ERROR_CODE_NETWORK_ERROR) {
                    notifyInterstitialFailed(AdErrorCodes.ERROR_CODE_NO_NETWORK);
                    log("Retrying interstitial load (no network)");
                    retryInterstitialLoad(noNetworkRetryDelay, AdErrorCodes.ERROR_CODE_NO_NETWORK);
                } else if ((i == PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR)
                        || (i == PublisherAdRequest.ERROR_CODE_INVALID_REQUEST)) {
                    notifyInterstitialFailed(AdErrorCodes.ERROR_CODE_INTERNAL_ERROR);
                } else {
                    notifyInterstitialFailed(AdErrorCodes.ERROR_CODE_NO_FILL);
                    log("Retrying interstitial load (no fill)");
                    retryInterstitialLoad(noFillRetryDelay, AdErrorCodes.ERROR_CODE_NO_FILL);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                log("onAdLeftApplication admob CG interstitial");
                notifyInterstitialClicked();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                notifyInterstitialOpened();
                log("onAdOpened admob CG interstitial");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                admobInterstitialLoaded = true;
                notifyInterstitialLoaded();
                log("onAdLoaded admob CG interstitial");
                noNetworkRetryCount = 0;
                noFillRetryCount = 0;
            }
        });
        admobInterstitial.loadAd(request);
    }

    /**
     * Loads a Facebook interstitial for fb_int; done marks an answer and loaded marks an ad.
     * Errors only set flags, and a dismiss clears both and starts the reload round.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(appContext, appSettings.getFb_int());
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                log("onInterstitialDisplayed facebook interstitial");
                notifyInterstitialOpened();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                log("onInterstitialDismissed facebook interstitial");
                notifyInterstitialClosed();
                facebookInterstitialDone = false;
                facebookInterstitialLoaded = false;
                reloadInterstitials();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                log("onError facebook interstitial: " + adError.getErrorMessage());
                facebookInterstitialLoaded = false;
                facebookInterstitialDone = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                log("onAdLoaded facebook interstitial");
                facebookInterstitialDone = true;
                facebookInterstitialLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookInterstitial.loadAd();
    }


    /**
     * Builds a new Facebook banner and adds it to the content view when it loads, then asks for
     * banner bids again. An error moves on to the next fallback network.
     */
    private void showFacebookBanner(final Context context, final int position, final int size) {
        log("Loading facebook banner...");
        final ViewGroup parentLayout = ((Activity) context).findViewById(android.R.id.content);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        setBannerGravity(layoutParams, position);

        com.facebook.ads.AdSize adSize = getFacebookAdSize(size);

        facebookBanner = new com.facebook.ads.AdView(context, appSettings.getFb_ban(), adSize);
        facebookBanner.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                log("onError facebook banner " + adError.getErrorMessage());
                showBannerFallback(position, context, size);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                log("onAdLoaded facebook banner");
                // removeView first avoids adding the same view twice.
                parentLayout.removeView(facebookBanner);
                parentLayout.addView(facebookBanner, layoutParams);
                requestBids(DFPParams.AD_TYPE_BANNER, bannerNetworks);
                notifyBannerLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookBanner.loadAd();
    }


    /**
     * Maps position constants to gravity; unknown values fall back to bottom center.
     */
    private void setBannerGravity(FrameLayout.LayoutParams layoutParams, int position) {
        if (position == OutbidBannerPosition.BOTTOM) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        } else if (position == OutbidBannerPosition.TOP) {
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        } else if (position == OutbidBannerPosition.TOP_RIGHT) {
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        } else if (position == OutbidBannerPosition.TOP_LEFT) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        } else if (position == OutbidBannerPosition.BOTTOM_RIGHT) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        } else if (position == OutbidBannerPosition.BOTTOM_LEFT) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else {
            Log.e(TAG, "banner position unsupported, setting default postition");
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        }
    }


    /**
     * Reloads each network interstitial that holds no ad, then starts a new reply poll, which ends
     * in a bid request and a DFP load. AdMob and adxW2 reload only if they were created before,
     * and Facebook only if an instance exists and fb_int is set.
     */
    private void reloadInterstitials() {
        if (admobInterstitial != null) {
            if (!admobInterstitial.isLoaded()) {
                loadAdmobInterstitial(appContext);
            }
        }
        if (adxW2Interstitial != null) {
            if (!adxW2Interstitial.isLoaded()) {
                loadAdxW2Interstitial(appContext);
            }
        }
        if (sdksInApp.contains(FACEBOOK_NAME)) {
            if (appSettings.getFb_int() != null && !appSettings.getFb_int().isEmpty()) {
                if (facebookInterstitial != null) {
                    if (!facebookInterstitial.isAdLoaded()) {
                        loadFacebookInterstitial();
                    }
                }
            }
        }
        if (sdksInApp.contains(ADCOLONY_NAME)) {
            if (appSettings.isAdColonyIntAdUnitExist()) {
                if (!adColonyInterstitialLoaded) {
                    loadAdColonyInterstitial();
                }
            }
        }
        // The poll restarts even if nothing was reloaded, so the round still ends in a bid
        // request.
        networkWaitCount = 0;
        waitForNetworkReplies();
    }


    /**
     * True when either rewarded network holds an ad; it does not check initialized.
     */
    public boolean isRewardedVideoAvailable() {
        if (adColonyRewardedLoaded || admobRewardedLoaded) {
            return true;
        } else {
            return false;
        }
    }

    public static void setInterstitialFB(FallBackNetworks interstitialFB) {
        OutbidManager.interstitialFallback = interstitialFB;
    }

    public static void setBannerFB(FallBackNetworks bannerFB) {
        OutbidManager.bannerFallback = bannerFB;
    }


    /**
     * Counts a connected or connecting network as available.
     */
    private boolean isNetworkAvailable(Context con) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Loads the AdMob rewarded ad for admob_rew. The first fill among the rewarded networks
     * notifies the app. A failure is reported only when the other network also failed or is not
     * used, and after a close it reloads itself and fills the other network if it is empty.
     */
    private void loadAdmobRewarded() {
        log("loading admob rewarded...");
        admobRewardedAd = MobileAds.getRewardedVideoAdInstance(appContext);
        admobRewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                log("onRewardedVideoAdLoaded");
                admobRewardedLoaded = true;
                admobRewardedFailed = false;
                if (!rewardedLoadNotified) {
                    notifyRewardedLoaded();
                    rewardedLoadNotified = true;
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                log("onRewardedVideoAdOpened");
                notifyRewardedOpened();
            }

            @Override
            public void onRewardedVideoStarted() {
                log("onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                log("onRewardedVideoAdClosed");
                notifyRewardedClosed();
                admobRewardedLoaded = false;
                // If AdColony still holds an ad, the app is told at once that a rewarded ad is
                // ready; otherwise the next fill notifies.
                if (adColonyRewardedLoaded) {
                    notifyRewardedLoaded();
                    rewardedLoadNotified = true;
                } else {
                    rewardedLoadNotified = false;
                }

                loadAdmobRewarded();
                loadNextRewarded(ADMOB_REWARDED_NAME);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                log("onRewarded " + rewardItem);
                notifyRewardedCompleted();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                log("onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                log("onRewardedVideoAdFailedToLoad " + i);
                admobRewardedLoaded = false;
                admobRewardedFailed = true;
                if (isRewardedFailedToLoad(ADMOB_REWARDED_NAME)) {
                    notifyRewardedFailed(i);
                }
            }
        });
        admobRewardedAd.loadAd(appSettings.getAdmobRewarded(), new AdRequest.Builder().build());
        // The failed flag is cleared right after the request starts, and the listener sets it
        // again on failure.
        admobRewardedFailed = false;
    }

    /**
     * After one network's ad closes, starts the other network's load if that network is enabled
     * and empty.
     */
    private void loadNextRewarded(String networkId) {
        if (networkId.equals(ADMOB_REWARDED_NAME)) {
            if (sdksInApp.contains(ADCOLONY_NAME) && appSettings.isAdColonyVidAdUnitExist()) {
                if (!adColonyRewardedLoaded) {
                    loadAdColonyRewarded();
                }
            }
        } else if (networkId.equals(ADCOLONY_REWARDED_NAME)) {

            if (sdksInApp.contains(ADMOB_REWARDED_NAME) && (appSettings.getAdmobRewarded() != null && !appSettings.getAdmobRewarded().isEmpty())) {
                if (!admobRewardedLoaded) {
                    loadAdmobRewarded();
                }
            }
        }
    }

    /**
     * Logs a warning instead of showing when no AdMob rewarded ad is loaded.
     */
    private void showAdmobRewarded() {
        if (admobRewardedLoaded) {
            admobRewardedAd.show();
        } else {
            Log.w(TAG, "Trying to show AD rewarded ad but ad is null or not loaded");
        }

    }


    /**
     * Given the network that just failed, tells whether the rewarded side as a whole has failed.
     * If the other network is not in the app, or for AdMob the AdColony video unit is undefined,
     * this failure counts as total. An unknown name also returns true.
     */
    private boolean isRewardedFailedToLoad(String network) {
        if (network.equals(ADMOB_REWARDED_NAME)) {
            if (sdksInApp.contains(ADCOLONY_REWARDED_NAME) && appSettings.isAdColonyVidAdUnitExist()) {
                log("isAdColonyRewardedFailedToLoad: " + adColonyRewardedFailed);
                return adColonyRewardedFailed;
            } else {
                return true;
            }
        } else if (network.equals(ADCOLONY_REWARDED_NAME)) {
            if (sdksInApp.contains(ADMOB_REWARDED_NAME)) {
                return admobRewardedFailed;
            } else {
                return true;
            }

        } else {
            log("Warnning: isRewardedFailedToLoad received invalid param");
            return true;
        }
    }


    /**
     * Requests an AdColony rewarded ad for ad_colony_zone_ids and mirrors loadAdmobRewarded for
     * notification, failure and close handling. Each fill registers a global reward listener that
     * reports completion.
     */
    private void loadAdColonyRewarded() {
        log("loading adcolony rewarded...");
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                log("adcolony onRequestFilled");
                adColonyRewardedAd = ad;
                adColonyRewardedLoaded = true;
                if (!rewardedLoadNotified) {
                    notifyRewardedLoaded();
                    rewardedLoadNotified = true;
                }
                adColonyRewardedFailed = false;
                AdColony.setRewardListener(new AdColonyRewardListener() {
                    @Override
                    public void onReward(AdColonyReward adColonyReward) {
                        log("adcolony onReward " + adColonyReward.getRewardAmount());
                        notifyRewardedCompleted();
                    }
                });
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                log("adcolony onRequestNotFilled");
                adColonyRewardedLoaded = false;
                adColonyRewardedFailed = true;
                if (isRewardedFailedToLoad(ADCOLONY_REWARDED_NAME)) {
                    notifyRewardedFailed(AdErrorCodes.ERROR_CODE_NO_FILL);
                }

            }


            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                log("adcolony onClosed");
                notifyRewardedClosed();
                adColonyRewardedLoaded = false;
                if (admobRewardedLoaded) {
                    notifyRewardedLoaded();
                    rewardedLoadNotified = true;
                } else {
                    rewardedLoadNotified = false;
                }

                loadAdColonyRewarded();
                loadNextRewarded(ADCOLONY_REWARDED_NAME);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                super.onOpened(ad);
                log("adcolony onOpened");
                notifyRewardedOpened();
            }

        };
        // The ad arrives in onRequestFilled and is kept in adColonyRewardedAd for
        // showAdColonyRewarded.
        AdColony.requestInterstitial(appSettings.getAdColonyZoneIds(),
                listener
        );
        adColonyRewardedFailed = false;
    }


    private void showAdColonyRewarded() {
        if (adColonyRewardedAd != null) {
            adColonyRewardedAd.show();
        } else {
            Log.w(TAG, "Trying to show AC ad but ad is null");

        }

    }


    /**
     * Starts rewarded caching at most once; after that, ads reload after each close.
     */
    public void cacheRewardedVideo() {
        if (!rewardedCacheRequested) {
            rewardedCacheRequested = true;
            scheduleRewardedCache();
        } else {
            Log.i(TAG, "loadRewarded already called - only have to call this once");
        }
    }


    /**
     * Shows a rewarded ad from the network preferred in settings and falls back to the other one.
     * Any other preference, or null, shows nothing and logs no fill. Requires initialization and
     * an earlier cacheRewardedVideo call.
     */
    public void showRewardedVideo() {
        if (initialized) {
            if (!rewardedCacheRequested) {
                Log.w(TAG, "call cacheRewardedVideo before showRewardedVideo");
            } else {
                if (appSettings.getPreferedRew() != null && appSettings.getPreferedRew().equals(ADCOLONY_NAME)) {
                    if ((adColonyRewardedAd != null) && adColonyRewardedLoaded) {
                        showAdColonyRewarded();
                    } else if (admobRewardedLoaded) {
                        showAdmobRewarded();
                    } else {
                        Log.i(TAG, "no fill for rewarded ads");
                    }
                } else if ((appSettings.getPreferedRew() != null) && appSettings.getPreferedRew().equals(ADMOB_NAME)) {
                    if ((admobRewardedLoaded)) {
                        showAdmobRewarded();
                    } else if ((adColonyRewardedAd != null) && adColonyRewardedLoaded) {
                        showAdColonyRewarded();
                    } else {
                        Log.i(TAG, "no fill for rewarded ads");
                    }

                } else {
                    Log.i(TAG, "no fill for rewarded ads");
                }
            }

        } else {
            Log.w(TAG, "Service is not init yet, please try later");
        }
    }


    /**
     * Requests rewarded ads from each network that is present and has a unit defined, and logs a
     * warning when none qualifies.
     */
    private void requestRewardedAds() {
        boolean req = false;
        if (sdksInApp.contains(ADCOLONY_NAME) && appSettings.isAdColonyVidAdUnitExist()) {
            loadAdColonyRewarded();
            req = true;
        }
        if (sdksInApp.contains(ADMOB_REWARDED_NAME) && (appSettings.getAdmobRewarded() != null && !appSettings.getAdmobRewarded().isEmpty())) {
            loadAdmobRewarded();
            req = true;
        }

        if (!req) {
            Log.w(TAG, "Can request rewarded video - either ad units are not defined or app dont support this ad unit");
        }
    }

    /**
     * Waits for initialization like scheduleInterstitialLoad, with its own counter and the same 50
     * × 1 s budget.
     */
    private void scheduleRewardedCache() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (rewardedRetryCount < maxServiceRetries) {
                    if (initialized) {
                        log("Service is init requesting rewarded ad");
                        requestRewardedAds();
                        rewardedRetryCount = 0;
                    } else {
                        log("Service not init yes retry : " + rewardedRetryCount);
                        rewardedRetryCount++;
                        scheduleRewardedCache();
                    }
                } else {
                    Log.w(TAG, "outbid init Max retry reached! aborting...");
                }
            }
        }, serviceRetryDelay);
    }

    public void setRewardedListener(OBRewardedListener listener) {
        rewardedListener = listener;

    }


    /**
     * Each notify method calls the Java listener when one is set and Unity mode is off. In Unity
     * mode it sends the matching message to the object named in OutbidUnityBridge, and with
     * neither the event is dropped.
     */
    private void notifyInterstitialClosed() {
        if ((interstitialListener != null) && (!OutbidManager.isUnityApp)) {
            interstitialListener.onInterstitialClosed();
        } else {
            if (OutbidManager.isUnityApp) {
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.interstitialListenerObject, "onInterstitialClosed", "onInterstitialClosed");
            }
        }
    }


    private void notifyInterstitialOpened() {
        if ((interstitialListener != null) && (!OutbidManager.isUnityApp)) {
            interstitialListener.onInterstitialOpen();
        } else {
            if (OutbidManager.isUnityApp) {
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.interstitialListenerObject, "onInterstitialOpen", "onInterstitialOpen");
            }
        }
    }


    private void notifyInterstitialLoaded() {
        log("inside sendOnInterstitialLoaded is unity app : " + OutbidManager.isUnityApp);
        if ((interstitialListener != null) && (!OutbidManager.isUnityApp)) {
            interstitialListener.onInterstitialLoaded();
        } else {
            if (OutbidManager.isUnityApp) {
                log("sending message to unity object - " + OutbidUnityBridge.interstitialListenerObject);
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.interstitialListenerObject, "onInterstitialLoaded", "onInterstitialLoaded");
            }
        }
    }


    private void notifyInterstitialClicked() {
        if ((interstitialListener != null) && (!OutbidManager.isUnityApp)) {
            interstitialListener.onInterstitialClicked();
        } else {
            if (OutbidManager.isUnityApp) {
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.interstitialListenerObject, "onInterstitialClicked", "onInterstitialClicked");
            }
        }
    }


    /**
     * In Unity mode the error code travels as a string argument.
     */
    private void notifyInterstitialFailed(int errorCode) {
        if ((interstitialListener != null) && (!OutbidManager.isUnityApp)) {
            interstitialListener.onInterstitialFailedToLoad(errorCode);
        } else {
            if (OutbidManager.isUnityApp) {
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.interstitialListenerObject, "onInterstitialFailedToLoad", String.valueOf(errorCode));
            }
        }
    }

    private void notifyBannerLoaded() {
        if ((bannerListener != null) && (!OutbidManager.isUnityApp)) {
            bannerListener.onBannerLoaded();
        } else {
            if (OutbidManager.isUnityApp) {
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.bannerListenerObject, "onBannerLoaded", "onBannerLoaded");
            }
        }
    }

    private void notifyBannerFailed(int errorCode) {
        if ((bannerListener != null) && (!OutbidManager.isUnityApp)) {
            bannerListener.onBannerFailedToLoad(errorCode);
        } else {
            if (OutbidManager.isUnityApp) {
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.bannerListenerObject, "onBannerFailedToLoad", String.valueOf(errorCode));
            }
        }
    }

    private void notifyBannerClicked() {
        if ((bannerListener != null) && (!OutbidManager.isUnityApp)) {
            bannerListener.onBannerClicked();
        } else {
            if (OutbidManager.isUnityApp) {
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.bannerListenerObject, "onBannerClicked", "onBannerClicked");
            }
        }
    }

    private void notifyRewardedOpened() {
        if ((rewardedListener != null) && (!OutbidManager.isUnityApp)) {
            rewardedListener.onRewardedAdOpened();
        } else {
            if (OutbidManager.isUnityApp) {
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.rewardedListenerObject, "onRewardedAdOpened", "onRewardedAdOpened");
            }
        }
    }

    private void notifyRewardedClosed() {
        if ((rewardedListener != null) && (!OutbidManager.isUnityApp)) {
            rewardedListener.onRewardedAdClosed();
        } else {
            if (OutbidManager.isUnityApp) {
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.rewardedListenerObject, "onRewardedAdClosed", "onRewardedAdClosed");
            }
        }
    }

    private void notifyRewardedCompleted() {
        if ((rewardedListener != null) && (!OutbidManager.isUnityApp)) {
            rewardedListener.onRewardedCompleted();
        } else {
            if (OutbidManager.isUnityApp) {
                log("sending on onRewardedCompleted to " + OutbidUnityBridge.rewardedListenerObject + " object");
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.rewardedListenerObject, "onRewardedCompleted", "onRewardedCompleted");
            }
        }
    }


    private void notifyRewardedLoaded() {
        if ((rewardedListener != null) && (!OutbidManager.isUnityApp)) {
            rewardedListener.onRewardedAdLoaded();
        } else {
            if (OutbidManager.isUnityApp) {
                log("sending on sendOnRewardedAdLoaded to " + OutbidUnityBridge.rewardedListenerObject + " object");
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.rewardedListenerObject, "onRewardedAdLoaded", "onRewardedAdLoaded");
            }
        }
    }

    private void notifyRewardedFailed(int errorCode) {
        if ((rewardedListener != null) && (!OutbidManager.isUnityApp)) {
            rewardedListener.onRewardedAdFailedToLoad(errorCode);
        } else {
            if (OutbidManager.isUnityApp) {
                UnityPlayer.UnitySendMessage(OutbidUnityBridge.rewardedListenerObject, "onRewardedAdFailedToLoad", String.valueOf(errorCode));
            }
        }
    }

    /**
     * Debug logging helper; prints only when debugEnabled is true.
     */
    private static void log(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }


    /**
     * A fill sets both the loaded and ready flags, and no fill clears the loaded flag and sets the
     * ready one (AdColony has answered). A close clears both and starts reloadInterstitials.
     */
    private void loadAdColonyInterstitial() {
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adColonyInterstitialLoaded = true;
                adColonyInterstitialReady = true;
                OutbidManager.log("onRequestFilled adcolony interstitial");
                adColonyInterstitial = ad;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                OutbidManager.log("onRequestNotFilled adcolony interstitial");
                adColonyInterstitialLoaded = false;
                adColonyInterstitialReady = true;
            }


            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                notifyInterstitialClosed();
                log("onClosed adcolony interstitial");
                adColonyInterstitialLoaded = false;
                adColonyInterstitialReady = false;
                reloadInterstitials();
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                super.onOpened(ad);
                OutbidManager.log("onOpened adcolony interstitial");
                notifyInterstitialOpened();
            }


        };
        // The filled ad is kept in adColonyInterstitial for showInterstitial.
        AdColony.requestInterstitial(appSettings.getAdColonyIntZoneId(), listener);
    }

    /**
     * Builds a request for banner views the app places itself. Non-CG requests carry the banner
     * bid, or the default, in both the bid and tracking keys with the ADX source. CG requests use
     * the AdMob source and the CG marker, with the bid only as tracking code.
     */
    public PublisherAdRequest getAdRequest() {
        String bid;
        if (bannerBidData != null && bannerBidData.getBid_value() != null) {
            bid = bannerBidData.getBid_value();
        } else {
            bid = defaultBidValue;
        }
        if (!isCgUser) {
            return new PublisherAdRequest.Builder().addCustomTargeting(DFPParams.DFP_BID_KEY, bid)
                    .addCustomTargeting(DFPParams.DFP_AD_SOURCE_KEY, DFPParams.ADX_SOURCE)
                    .addCustomTargeting(DFPParams.DFP_ADMOB_BID_TRACKING_CODE, bid)
                    .addCustomTargeting(DFPParams.DFP_CG_KEY, DFPParams.DFP_CG_VALUE_NOCG).build();
        } else {
            return new PublisherAdRequest.Builder().addCustomTargeting(DFPParams.DFP_AD_SOURCE_KEY, DFPParams.ADMOB_SOURCE)
                    .addCustomTargeting(DFPParams.DFP_ADMOB_BID_TRACKING_CODE, bid)
                    .addCustomTargeting(DFPParams.DFP_CG_KEY, DFPParams.DFP_CG_VALUE_INCG).build();
        }
    }

    /**
     * Creates a configured but not yet loaded banner view for the app to place; a missing unit is
     * only logged.
     */
    public PublisherAdView getBanner(Context context, int size) {
        PublisherAdView view = new PublisherAdView(context);
        AdSize adSize = getAdSize(size);
        String adUnit = getBannerAdUnit(size);

        if (adUnit == null || adUnit.isEmpty() || adUnit.equals("0")) {
            Log.w(TAG, "ad unit is not defined for this banner type, aborting ad request");
        }

        view.setAdSizes(adSize);
        view.setAdUnitId(adUnit);

        return view;
    }


    /**
     * Returns null for CG users, so callers must check. The bid defaults to defaultBidValue.
     */
    public PublisherAdRequest getFBBannerAdRequest() {
        // The bid goes only into the tracking key, alongside the adxW2 source.
        String bid = defaultBidValue;
        if (bannerBidData != null && bannerBidData.getBid_value() != null) {
            bid = bannerBidData.getBid_value();
        }
        if (!isCgUser) {
            return new PublisherAdRequest.Builder()
                    .addCustomTargeting(DFPParams.DFP_AD_SOURCE_KEY, DFPParams.ADX_W2_SOURCE)
                    .addCustomTargeting(DFPParams.DFP_ADMOB_BID_TRACKING_CODE, bid)
                    .addCustomTargeting(DFPParams.DFP_CG_KEY, DFPParams.DFP_CG_VALUE_NOCG).build();
        } else {
            return null;
        }
    }

    /**
     * Public access to the size-to-ad-unit mapping that getBanner also uses.
     */
    public String getAdUnitByBannerType(int bannerType) {
        return getBannerAdUnit(bannerType);
    }


    /**
     * Bid failure hook: only clears the DFP interstitial flag and starts no retry.
     */
    @Override
    public void onFailedToReceiveInterstitialBid() {
        adxInterstitialLoaded = false;
    }

    /**
     * Loads the adxW2 interstitial on the portrait unit with the adxW2 source and no bid key. It
     * counts toward availability and the reply poll, but not toward the bid network list.
     */
    private void loadAdxW2Interstitial(Context context) {
        adxW2Interstitial = new PublisherInterstitialAd(context);
        if (isTablet) {
            adxW2Interstitial.setAdUnitId(appSettings.getDfp_tab_por());
        } else {
            adxW2Interstitial.setAdUnitId(appSettings.getDfp_phone_por());
        }


        PublisherAdRequest request = new PublisherAdRequest.Builder()
                .addCustomTargeting(DFPParams.DFP_AD_SOURCE_KEY, DFPParams.ADX_W2_SOURCE)
                .addCustomTargeting(DFPParams.DFP_CG_KEY, DFPParams.DFP_CG_VALUE_NOCG)
                .build();


        adxW2Interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                notifyInterstitialClosed();
                log("onAdClosed adxW2Interstitial");
                reloadInterstitials();
                adxW2Loaded = false;
                adxW2Done = false;

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adxW2Loaded = false;
                // A failure still marks adxW2 as answered for the poll.
                adxW2Done = true;
                log("onAdFailedToLoad adxW2Interstitial " + errorDescription(i));
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                log("onAdLeftApplication adxW2Interstitial");
                notifyInterstitialClicked();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                notifyInterstitialOpened();
                log("onAdOpened adxW2Interstitial");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adxW2Loaded = true;
                adxW2Done = true;
                noNetworkRetryCount = 0;
                noFillRetryCount = 0;
            }
        });
        adxW2Interstitial.loadAd(request);
    }

}
