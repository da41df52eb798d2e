/*
 * Holds one app's configuration as plain fields: unit and placement strings for the ad networks,
 * the control-group size, the banner reload time and flags for which units exist. Nothing is
 * checked or derived. Each field keeps its Java default (null, 0 or false) until its setter runs,
 * and each getter returns the field as stored.
 */
package outbid.com.outbidsdk.DataObjects;

/**
 * The app's settings from the bid server (or the saved copy). The DFP full-banner and
 * medium-rectangle units, and the AdColony video flag, are each one field under two names.
 */
public class AppSetttings {
    private String app_id;
    private String dev_id;
    private String dfp_phone_lan;
    private String dfp_phone_por;
    private String dfp_tab_lan;
    private String dfp_tab_por;
    private String dfp_ban;
    private String dfp_ban_full;
    private String dfp_ban_rectangle;
    private String fb_ban;
    private String fb_int;
    private String adColonyAppId;
    private String adColonyZoneIds;
    private String adColonyIntZoneId;
    private String adColonyVidZoneId;
    private String admIntFBAU;
    private String admIntCGAU;
    /**
     * A test that empties the admBanFBAU setting sees an AdMob banner request with an empty unit,
     * followed by a Facebook try.
     */
    private String admBanFBAU;
    private String admBanCGAU;
    private String admobRewarded;
    private String preferedRew;
    /**
     * An int, so it reads 0 until set; a test whose settings give CGSize 100 sees the user placed
     * in the control group.
     */
    private int CGSize;
    private long timeForBannerReload;
    private boolean isFacebookBannerExist;
    /**
     * The flags default to false, so a unit counts as absent until its setter passes true.
     */
    private boolean isFacebookInterstitialExist;
    private boolean isDFPInterstitialAdUnitsExist;
    private boolean isAdColonyVideoUnitExist;
    private boolean isAdColonyIntAdUnitExist;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getDfp_phone_lan() {
        return dfp_phone_lan;
    }

    public void setDfp_phone_lan(String dfp_phone_lan) {
        this.dfp_phone_lan = dfp_phone_lan;
    }

    public String getDfp_phone_por() {
        return dfp_phone_por;
    }

    public void setDfp_phone_por(String dfp_phone_por) {
        this.dfp_phone_por = dfp_phone_por;
    }

    public String getDfp_tab_lan() {
        return dfp_tab_lan;
    }

    public void setDfp_tab_lan(String dfp_tab_lan) {
        this.dfp_tab_lan = dfp_tab_lan;
    }

    public String getDfp_tab_por() {
        return dfp_tab_por;
    }

    public void setDfp_tab_por(String dfp_tab_por) {
        this.dfp_tab_por = dfp_tab_por;
    }

    public String getDfp_ban() {
        return dfp_ban;
    }

    public void setDfp_ban(String dfp_ban) {
        this.dfp_ban = dfp_ban;
    }

    public String getDfp_ban_full() {
        return dfp_ban_full;
    }

    public void setDfp_ban_full(String dfp_ban_full) {
        this.dfp_ban_full = dfp_ban_full;
    }

    /**
     * Alias of getDfp_ban_full: both read dfp_ban_full, so a value written through setDfp_ban_full
     * or setFullBannerAdUnit is seen by either getter, and the last write wins.
     */
    public String getFullBannerAdUnit() {
        return dfp_ban_full;
    }

    /**
     * Overwrites whatever setDfp_ban_full stored, and the reverse.
     */
    public void setFullBannerAdUnit(String fullBannerAdUnit) {
        this.dfp_ban_full = fullBannerAdUnit;
    }

    public String getDfp_ban_rectangle() {
        return dfp_ban_rectangle;
    }

    public void setDfp_ban_rectangle(String dfp_ban_rectangle) {
        this.dfp_ban_rectangle = dfp_ban_rectangle;
    }

    /**
     * Alias of getDfp_ban_rectangle over dfp_ban_rectangle; the two setters overwrite each other,
     * so only the later call counts.
     */
    public String getMediuRectangleAdUnit() {
        return dfp_ban_rectangle;
    }

    public void setMediuRectangleAdUnit(String mediuRectangleAdUnit) {
        this.dfp_ban_rectangle = mediuRectangleAdUnit;
    }

    public String getFb_ban() {
        return fb_ban;
    }

    public void setFb_ban(String fb_ban) {
        this.fb_ban = fb_ban;
    }

    public String getFb_int() {
        return fb_int;
    }

    public void setFb_int(String fb_int) {
        this.fb_int = fb_int;
    }

    public String getAdColonyAppId() {
        return adColonyAppId;
    }

    public void setAdColonyAppId(String adColonyAppId) {
        this.adColonyAppId = adColonyAppId;
    }

    public String getAdColonyZoneIds() {
        return adColonyZoneIds;
    }

    public void setAdColonyZoneIds(String adColonyZoneIds) {
        this.adColonyZoneIds = adColonyZoneIds;
    }

    public String getAdColonyIntZoneId() {
        return adColonyIntZoneId;
    }

    public void setAdColonyIntZoneId(String adColonyIntZoneId) {
        this.adColonyIntZoneId = adColonyIntZoneId;
    }

    public String getAdColonyVidZoneId() {
        return adColonyVidZoneId;
    }

    public void setAdColonyVidZoneId(String adColonyVidZoneId) {
        this.adColonyVidZoneId = adColonyVidZoneId;
    }

    public String getAdmIntFBAU() {
        return admIntFBAU;
    }

    public void setAdmIntFBAU(String admIntFBAU) {
        this.admIntFBAU = admIntFBAU;
    }

    public String getAdmIntCGAU() {
        return admIntCGAU;
    }

    public void setAdmIntCGAU(String admIntCGAU) {
        this.admIntCGAU = admIntCGAU;
    }

    public String getAdmBanFBAU() {
        return admBanFBAU;
    }

    public void setAdmBanFBAU(String admBanFBAU) {
        this.admBanFBAU = admBanFBAU;
    }

    public String getAdmBanCGAU() {
        return admBanCGAU;
    }

    public void setAdmBanCGAU(String admBanCGAU) {
        this.admBanCGAU = admBanCGAU;
    }

    public String getAdmobRewarded() {
        return admobRewarded;
    }

    public void setAdmobRewarded(String admobRewarded) {
        this.admobRewarded = admobRewarded;
    }

    public String getPreferedRew() {
        return preferedRew;
    }

    public void setPreferedRew(String preferedRew) {
        this.preferedRew = preferedRew;
    }

    public int getCGSize() {
        return CGSize;
    }

    public void setCGSize(int CGSize) {
        this.CGSize = CGSize;
    }

    public long getTimeForBannerReload() {
        return timeForBannerReload;
    }

    public void setTimeForBannerReload(long timeForBannerReload) {
        this.timeForBannerReload = timeForBannerReload;
    }

    public void setIsFacebookBannerExist(boolean isFacebookBannerExist) {
        this.isFacebookBannerExist = isFacebookBannerExist;
    }

    public boolean isFacebookInterstitialExist() {
        return isFacebookInterstitialExist;
    }

    public void setIsFacebookInterstitialExist(boolean isFacebookInterstitialExist) {
        this.isFacebookInterstitialExist = isFacebookInterstitialExist;
    }

    public boolean isDFPInterstitialAdUnitsExist() {
        return isDFPInterstitialAdUnitsExist;
    }

    public void setIsDFPInterstitialAdUnitsExist(boolean isDFPInterstitialAdUnitsExist) {
        this.isDFPInterstitialAdUnitsExist = isDFPInterstitialAdUnitsExist;
    }

    /**
     * Returns isAdColonyVideoUnitExist, the field written by setIsAdColonyVideoUnitExist; the
     * getter's name says Vid where the field and the setter say Video.
     */
    public boolean isAdColonyVidAdUnitExist() {
        return isAdColonyVideoUnitExist;
    }

    public void setIsAdColonyVideoUnitExist(boolean isAdColonyVideoUnitExist) {
        this.isAdColonyVideoUnitExist = isAdColonyVideoUnitExist;
    }

    public boolean isAdColonyIntAdUnitExist() {
        return isAdColonyIntAdUnitExist;
    }

    public void setIsAdColonyIntAdUnitExist(boolean isAdColonyIntAdUnitExist) {
        this.isAdColonyIntAdUnitExist = isAdColonyIntAdUnitExist;
    }
}
