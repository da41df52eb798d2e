/*
 * Turns request data into JSON and parses server JSON into bid data, fallback network lists and
 * app settings. All methods are static and share only the default banner reload constant. Request
 * building and bid reading catch every exception and return an empty string or null. Fallback and
 * settings parsing let JSON errors reach the caller. Settings parsing fills only the fields whose
 * keys are present, then derives availability flags from the collected values and converts the
 * banner reload interval to milliseconds.
 */
package outbid.com.outbidsdk.utils;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import outbid.com.outbidsdk.DataObjects.AppSetttings;
import outbid.com.outbidsdk.DataObjects.BidData;
import outbid.com.outbidsdk.DataObjects.FallBackNetworks;
import outbid.com.outbidsdk.DataObjects.KeyValue;
import outbid.com.outbidsdk.exceptions.MalformedBidException;

public class JsonUtills {

    /**
     * Banner reload interval in milliseconds (30 seconds), used when ban_reload is absent or
     * negative.
     */
    public static final long DEFUALT_BANNER_RELOAD_TIME = 30000;

    /**
     * Produces the shape {objectName: {each pair key: value, arrayName: [array items]}} and logs
     * the inner object; any exception, such as a null list, returns an empty string instead.
     */
    public static String ConstructJson(String objectName, ArrayList<KeyValue> pairs, String arrayName, ArrayList<String> array) {
        try {
            JSONArray just_array_json = new JSONArray();
            for (String string : array) {
                just_array_json.put(string);
            }
            JSONObject object = new JSONObject();
            for (KeyValue kv : pairs) {
                object.put(kv.getKey(), kv.getValue());
            }
            // The array is put after the pairs, so a pair whose key equals arrayName is replaced
            // by the array.
            object.put(arrayName, just_array_json);
            logDebugMessage("json for server: " + object.toString());
            JSONObject outer = new JSONObject();
            outer.put(objectName, object);
            return outer.toString();

        } catch (Exception ignored) {

        }
        return "";
    }


    /**
     * Returns null and logs the raw response when the JSON cannot be parsed, when bid or fb is
     * missing, or when adType is null.
     */
    public static BidData readBidResponse(String response, String adType) {
        try {
            JSONObject object = new JSONObject(response);
            BidData data = new BidData();
            // For banners the fb value only orders two networks: "facebook" gives "facebook,admob"
            // and any other value gives "admob,facebook"; other ad types store fb unchanged.
            if (adType.equals("bnr")) {
                // The bid is read as an int and kept as its decimal text, so 12 becomes "12".
                data.setBid_value(String.valueOf(object.getInt("bid")));
                if (object.getString("fb").equals("facebook")) {
                    data.setFallBackNetwork("facebook,admob");
                } else {
                    data.setFallBackNetwork("admob,facebook");
                }
            } else {

                data.setBid_value(String.valueOf(object.getInt("bid")));
                data.setFallBackNetwork(object.getString("fb"));
            }
            return data;
        } catch (Exception ignored) {
            Log.e("outbid", "Error in response! response: " + response);
        }
        return null;
    }

    /**
     * A missing fb key throws MalformedBidException, and an empty fb returns null.
     */
    public static FallBackNetworks readFallBacks(String response_string) throws MalformedBidException, JSONException {
        JSONObject response = new JSONObject(response_string);
        if (response.has("fb")) {
            String fb = response.getString("fb");
            if (!fb.isEmpty()) {
                // Entries must match exactly after the split, so only admob and facebook are kept,
                // in order; "facebook, admob" keeps only facebook because of the leading space.
                String[] networks = fb.split(",");
                FallBackNetworks fallBackNetworks = new FallBackNetworks();
                for (String network : networks) {
                    if (network.equals("admob"))
                        fallBackNetworks.getNetworks().add("admob");
                    else if (network.equals("facebook"))
                        fallBackNetworks.getNetworks().add("facebook");
                }
                return fallBackNetworks;
            } else return null;

        } else {
            Log.e("outbid", "Malformed bid response cant parse bid!");
            throw new MalformedBidException("Malformed bid response cant parse bid!");
        }
    }

    /**
     * Only the first element of data is read; an empty array returns null, while input that is not
     * JSON or lacks data throws.
     */
    public static AppSetttings readSettingsResponse(String server_response) throws Exception {
        JSONObject response = new JSONObject(server_response);
        JSONArray dataArray = response.getJSONArray("data");
        if (dataArray != null && dataArray.length() > 0) {
            JSONObject data = dataArray.getJSONObject(0);
            if (data != null) {
                AppSetttings settings = new AppSetttings();


                // Both ids must be present for either one to be set; otherwise an error is logged
                // and parsing continues.
                if (data.has("app_id") && data.has("dev_id")) {
                    settings.setApp_id(data.getString("app_id"));
                    settings.setDev_id(data.getString("dev_id"));
                } else {
                    Log.e("outbid", "Error retrieving app settings, please check that you passed the correct developer and app id");
                }


                if (data.has("dfp_pho_lan"))
                    settings.setDfp_phone_lan(data.getString("dfp_pho_lan"));
                if (data.has("dfp_pho_por"))
                    settings.setDfp_phone_por(data.getString("dfp_pho_por"));
                if (data.has("dfp_tab_por"))
                    settings.setDfp_tab_por(data.getString("dfp_tab_por"));
                if (data.has("dfp_tab_lan"))
                    settings.setDfp_tab_lan(data.getString("dfp_tab_lan"));
                // The Facebook flags are set whenever their keys exist, whatever the value.
                if (data.has("fb_ban")) {
                    settings.setFb_ban(data.getString("fb_ban"));
                    settings.setIsFacebookBannerExist(true);
                } if (data.has("fb_int")) {
                    settings.setFb_int(data.getString("fb_int"));
                    settings.setIsFacebookInterstitialExist(true);
                }
                    if (data.has("dfp_ban_300"))
                        settings.setDfp_ban(data.getString("dfp_ban_300"));
                    if (data.has("dfp_ban_full"))
                        settings.setFullBannerAdUnit(data.getString("dfp_ban_full"));
                    if (data.has("dfp_ban_rectangle"))
                        settings.setMediuRectangleAdUnit(data.getString("dfp_ban_rectangle"));
                if (data.has("ad_colony_app_id"))
                    settings.setAdColonyAppId(data.getString("ad_colony_app_id"));
                if (data.has("ad_colony_zone_ids"))
                    settings.setAdColonyZoneIds(data.getString("ad_colony_zone_ids"));
                if (data.has("ad_colony_int_zone_id"))
                    settings.setAdColonyIntZoneId(data.getString("ad_colony_int_zone_id"));
                if (data.has("ad_colony_vid_zone_id"))
                    settings.setAdColonyVidZoneId(data.getString("ad_colony_vid_zone_id"));

                if (data.has("admIntFBAU"))
                    settings.setAdmIntFBAU(data.getString("admIntFBAU"));

                if (data.has("admIntCGAU"))
                    settings.setAdmIntCGAU(data.getString("admIntCGAU"));

                if (data.has("admBanFBAU"))
                    settings.setAdmBanFBAU(data.getString("admBanFBAU"));

                if (data.has("admBanCGAU"))
                    settings.setAdmBanCGAU(data.getString("admBanCGAU"));

                if (data.has("CGSize"))
                    settings.setCGSize(data.getInt("CGSize"));


                if (data.has("admob_rew"))
                    settings.setAdmobRewarded(data.getString("admob_rew"));
                // The preferred rewarded network is "admob" when pref_rew is absent.
                if (data.has("pref_rew"))
                    settings.setPreferedRew(data.getString("pref_rew"));
                else
                    settings.setPreferedRew("admob");


                // All four DFP interstitial units must be non-null and non-empty to set this flag.
                if (settings.getDfp_phone_lan() != null && !settings.getDfp_phone_lan().isEmpty()
                        && settings.getDfp_phone_por() != null && !settings.getDfp_phone_por().isEmpty()
                        && settings.getDfp_tab_lan() != null && !settings.getDfp_tab_lan().isEmpty()
                        && settings.getDfp_tab_por() != null && !settings.getDfp_tab_por().isEmpty())
                    settings.setIsDFPInterstitialAdUnitsExist(true);


                // Each AdColony flag needs the app id plus its own zone field; an app id with only
                // the interstitial zone id sets only the interstitial flag.
                if (settings.getAdColonyAppId() != null && !settings.getAdColonyAppId().isEmpty()
                        && settings.getAdColonyZoneIds() != null && !settings.getAdColonyZoneIds().isEmpty()) {
                    settings.setIsAdColonyVideoUnitExist(true);
                }
                if (settings.getAdColonyAppId() != null && !settings.getAdColonyAppId().isEmpty()
                        && settings.getAdColonyIntZoneId() != null && !settings.getAdColonyIntZoneId().isEmpty()) {
                    settings.setIsAdColonyIntAdUnitExist(true);
                }

                // ban_reload is given in seconds: 45 is stored as 45000 ms and 0 as 0, while a
                // negative value gives the 30000 ms default.
                if (data.has("ban_reload")) {
                    long time_sec = data.getInt("ban_reload");
                    if (time_sec >= 0)
                        settings.setTimeForBannerReload(time_sec * 1000);

                    else
                        settings.setTimeForBannerReload(DEFUALT_BANNER_RELOAD_TIME);
                } else
                    settings.setTimeForBannerReload(DEFUALT_BANNER_RELOAD_TIME);

                return settings;
            }
        }
        return null;
    }

    // Debug logging is disabled.
    private static void logDebugMessage(String message) {
    }
}
