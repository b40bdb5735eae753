/*
 * Carries one app's update and ad configuration as read from a JSON object: name, package, icon, a
 * version with two-language update messages, ad unit ids, album and ringtone strings, and several
 * ad switches. The JSON constructor does all the parsing and nests an AppVersion built from the
 * same object. The other constructor takes values directly and leaves the ad switches and start id
 * null. Getters and setters expose each field.
 */
package com.selnedor.lib.model;

import com.selnedor.lib.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateItem {

    /**
     * Package-private fields, so other classes in this package can read them without the getters.
     */
    String appName, appPackageName, appIcon;
    AppVersion appVersion;
    String appAdmobAppid;
    AdmobId appAdmobBanner, appAdmobInter, appAdmobNative;
    String albums;
    String albumRingtones;

    String category;

    String createDate;
    String developerId;
    String priority;
    String ringtone;
    String homeAdExchanges;
    /**
     * Boxed so they can be null: the JSON constructor sets 0 when a key is absent, but the
     * explicit constructor never sets them, so unboxing those getters into an int can throw
     * NullPointerException.
     */
    Integer adFullWelcome, adFullExit, adExchangeExit;

    String startAppId;

    /**
     * category, createDate, developerId, priority and albumRingtones are never read from JSON here
     * and stay null.
     */
    public AppUpdateItem(JSONObject jsonObject) {
        try {
            this.appName = jsonObject.optString("appName");
            this.appPackageName = jsonObject.optString("appPackageName");
            this.appIcon = jsonObject.optString("appIcon");
            // The one "appVersion" number feeds both the int and string forms, e.g. 12 gives 12
            // and "12"; a missing key gives 0 and "0".
            this.appVersion = new AppVersion(
                    jsonObject.optInt("appVersion"), String.valueOf(jsonObject.optInt("appVersion")),
                    jsonObject.optString("updateMessageEnglish"), jsonObject.optString("updateMessageVietnam")
            );
            this.appAdmobAppid = jsonObject.optString("");
            // Each ad id object exists only when its key is present, so null means the JSON had no
            // such key; these getString calls are where a JSONException can arise.
            this.appAdmobBanner = jsonObject.has("adsBannerId") ? new AdmobId("Banner", jsonObject.getString("adsBannerId"), "") : null;
            this.appAdmobInter = jsonObject.has("adsInterId") ? new AdmobId("Intern", jsonObject.getString("adsInterId"), "") : null;
            this.appAdmobNative = jsonObject.has("adsNativeId") ? new AdmobId("Native", jsonObject.getString("adsNativeId"), "") : null;

            // The JSON key is the singular "album", though it fills albums.
            this.albums = jsonObject.optString("album");
            this.ringtone = jsonObject.optString("ringtone");
            // An absent key gives null here rather than "", so callers can tell a missing exchange
            // list from an empty one; startAppId instead falls back to "".
            this.homeAdExchanges = jsonObject.has("home_ad_exchange") ? jsonObject.optString("home_ad_exchange") : null;
            this.startAppId = jsonObject.has("start_app_id") ? jsonObject.optString("start_app_id"): "";
            this.adFullWelcome = jsonObject.has("ad_full_welcome") ? jsonObject.optInt("ad_full_welcome"): 0;
            this.adFullExit = jsonObject.has("ad_full_exit") ? jsonObject.optInt("ad_full_exit"): 0;
            this.adExchangeExit = jsonObject.has("ad_exchange_exit") ? jsonObject.optInt("ad_exchange_exit"): 0;

        } catch (JSONException e) {
            SdkCore.logException(e);
        }
    }

    /**
     * Sets only the listed values; category, createDate, developerId, priority, ringtone,
     * homeAdExchanges, startAppId and the ad switches stay null.
     */
    public AppUpdateItem(String appName, String appPackageName, String appIcon, AppVersion appVersion, String appAdmobAppid, AdmobId appAdmobBanner, AdmobId appAdmobInter, AdmobId appAdmobNative, String albums, String albumRingtones) {
        this.appName = appName;
        this.appPackageName = appPackageName;
        this.appIcon = appIcon;
        this.appVersion = appVersion;
        this.appAdmobAppid = appAdmobAppid;
        this.appAdmobBanner = appAdmobBanner;
        this.appAdmobInter = appAdmobInter;
        this.appAdmobNative = appAdmobNative;
        this.albums = albums;
        this.albumRingtones = albumRingtones;
    }

    public void parseFromJson(JSONObject jsonObject) {

    }

    public AdmobId getAppAdmobNative() {
        return appAdmobNative;
    }

    public void setAppAdmobNative(AdmobId appAdmobNative) {
        this.appAdmobNative = appAdmobNative;
    }

    public String getAppAdmobAppid() {
        return appAdmobAppid;
    }

    public void setAppAdmobAppid(String appAdmobAppid) {
        this.appAdmobAppid = appAdmobAppid;
    }

    public AdmobId getAppAdmobBanner() {
        return appAdmobBanner;
    }

    public void setAppAdmobBanner(AdmobId appAdmobBanner) {
        this.appAdmobBanner = appAdmobBanner;
    }

    public AdmobId getAppAdmobInter() {
        return appAdmobInter;
    }

    public void setAppAdmobInter(AdmobId appAdmobInter) {
        this.appAdmobInter = appAdmobInter;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    public String getAlbums() {
        return albums;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }

    public String getAlbumRingtones() {
        return albumRingtones;
    }

    public void setAlbumRingtones(String albumRingtones) {
        this.albumRingtones = albumRingtones;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public String getHomeAdExchanges() {
        return homeAdExchanges;
    }

    public void setHomeAdExchanges(String homeAdExchanges) {
        this.homeAdExchanges = homeAdExchanges;
    }

    public Integer getAdFullWelcome() {
        return adFullWelcome;
    }

    public void setAdFullWelcome(Integer adFullWelcome) {
        this.adFullWelcome = adFullWelcome;
    }

    public Integer getAdFullExit() {
        return adFullExit;
    }

    public void setAdFullExit(Integer adFullExit) {
        this.adFullExit = adFullExit;
    }

    public Integer getAdExchangeExit() {
        return adExchangeExit;
    }

    public void setAdExchangeExit(Integer adExchangeExit) {
        this.adExchangeExit = adExchangeExit;
    }

    public String getStartAppId() {
        return startAppId;
    }

    public void setStartAppId(String startAppId) {
        this.startAppId = startAppId;
    }

    /**
     * Lists fields through ringtone only; homeAdExchanges, startAppId and the three ad switches do
     * not appear.
     */
    @Override
    public String toString() {
        return "AppUpdateItem{" +
                "appName='" + appName + '\'' +
                ", appPackageName='" + appPackageName + '\'' +
                ", appIcon='" + appIcon + '\'' +
                ", appVersion=" + appVersion +
                ", appAdmobAppid='" + appAdmobAppid + '\'' +
                ", appAdmobBanner=" + appAdmobBanner +
                ", appAdmobInter=" + appAdmobInter +
                ", appAdmobNative=" + appAdmobNative +
                ", albums='" + albums + '\'' +
                ", albumRingtones='" + albumRingtones + '\'' +
                ", category='" + category + '\'' +
                ", createDate='" + createDate + '\'' +
                ", developerId='" + developerId + '\'' +
                ", priority='" + priority + '\'' +
                ", ringtone='" + ringtone + '\'' +
                '}';
    }

}
