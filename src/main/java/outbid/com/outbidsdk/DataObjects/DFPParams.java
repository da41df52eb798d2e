/*
 * Shared string constants: the ad type named in each bid request, and the custom-targeting keys
 * and values put on DFP requests. A bid-backed banner in the tests carries {ob_bid=20,
 * ob_source=adx}.
 */
package outbid.com.outbidsdk.DataObjects;

/**
 * DFP custom targeting keys and values, and the ad types of a bid request.
 */
public class DFPParams {
    /**
     * HttpClient matches AD_TYPE_INTERSTITIAL exactly; any other string takes its banner path.
     */
    public static final String AD_TYPE_INTERSTITIAL = "int";
    public static final String AD_TYPE_BANNER = "bnr";

    public static final String DFP_BID_KEY = "ob_bid";
    public static final String DFP_AD_SOURCE_KEY = "ob_source";
    public static final String DFP_ADMOB_BID_TRACKING_CODE = "ob_track";
    public static final String DFP_CG_KEY = "ob_cg";
    public static final String DFP_CG_VALUE_INCG = "cg";
    public static final String DFP_CG_VALUE_NOCG = "nocg";

    public static final String ADX_SOURCE = "adx";
    public static final String ADX_W2_SOURCE = "adxW2";
    public static final String ADMOB_SOURCE = "admob";
}
