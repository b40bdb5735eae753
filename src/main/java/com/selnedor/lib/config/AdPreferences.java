/*
 * Wraps a private SharedPreferences file, named by prefsName, with typed getters and setters, one
 * pair per key. Every setter applies its own edit, so values written one after another are saved
 * as separate writes. A key that was never written reads back as 0, as the empty string, or as
 * true for the upgrade check flag. Keys built from an argument, such as the check day of a URL or
 * the downloaded flag of a file, give each argument its own entry.
 */
package com.selnedor.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad ids, launch bookkeeping and the settings that SsaService reads from its downloaded config,
 * kept in their own SharedPreferences file.
 */
public class AdPreferences {

    /**
     * Each instance opens the file named here at the time it is constructed, so changing prefsName
     * later leaves the data stored under the old name where it is.
     */
    public static String prefsName = "ad_preferences";

    /**
     * Copies of the stored ids that AdManager fills in attach.
     */
    public static String bannerAdId;
    /**
     * Like bannerAdId, this is a process-wide static that is not persisted; the stored copy lives
     * under interstitial_ad_id.
     */
    public static String interstitialAdId;

    private SharedPreferences prefs;

    /**
     * MODE_PRIVATE keeps the file to this app, and the platform caches the preferences object per
     * name, so the fresh wrapper that getInstance makes each time is cheap.
     */
    public AdPreferences(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static AdPreferences getInstance(Context context) {
        return new AdPreferences(context);
    }

    /**
     * Every put opens and applies its own editor: the write reaches disk asynchronously, but the
     * value can be read in memory at once.
     */
    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns the empty string when no id has been stored.
     */
    public String getBannerAdId() {
        return prefs.getString("banner_ad_id", "");
    }

    public void setBannerAdId(String id) {
        putString("banner_ad_id", id);
    }

    public String getInterstitialAdId() {
        return prefs.getString("interstitial_ad_id", "");
    }

    public void setInterstitialAdId(String id) {
        putString("interstitial_ad_id", id);
    }

    public void setNativeId(String id) {
        putString("native_ad_id", id);
    }

    public void setStartAppId(String id) {
        putString("start_app_id", id);
    }

    public void setAdFullExit(int value) {
        putInt("ad_full_exit", value);
    }

    public void setAdFullWelcome(int value) {
        putInt("ad_full_welcome", value);
    }

    public void setAdExchangeExit(int value) {
        putInt("ad_exchange_exit", value);
    }

    public void setHomeAdExchanges(String value) {
        putString("home_ad_exchange", value);
    }

    /**
     * Returns 0 until a count has been stored.
     */
    public int getLaunchCount() {
        return prefs.getInt("launch_count", 0);
    }

    public void setLaunchCount(int count) {
        putInt("launch_count", count);
    }

    /**
     * Returns 0 while no time has been recorded.
     */
    public long getFirstLaunchTime() {
        return prefs.getLong("first_launch_time", 0);
    }

    public void setFirstLaunchTime(long time) {
        prefs.edit().putLong("first_launch_time", time).apply();
    }

    public long getLastRateTime() {
        return prefs.getLong("last_rate_time", 0);
    }

    public void setLastRateTime(long time) {
        prefs.edit().putLong("last_rate_time", time).apply();
    }

    /**
     * Returns true when the key is absent, so checks stay on until a false is stored.
     */
    public boolean isUpgradeCheckEnabled() {
        return prefs.getBoolean("upgrade_check_enabled", true);
    }

    /**
     * Returns 0 until a day has been set.
     */
    public int getUpgradeCheckDay() {
        return prefs.getInt("upgrade_check_day", 0);
    }

    public void setUpgradeCheckDay(int day) {
        putInt("upgrade_check_day", day);
    }

    /**
     * One check day per URL, keyed by the URL itself.
     */
    public int getExchangeCheckDay(String url) {
        // For a URL u the key is exchange_check_day_ followed by u, so two different URLs never
        // share a day.
        return prefs.getInt("exchange_check_day_" + url, 0);
    }

    /**
     * The parameters come as day first and then url, the reverse of the getter's single argument.
     */
    public void setExchangeCheckDay(int day, String url) {
        putInt("exchange_check_day_" + url, day);
    }

    public void setAppExchangeDay(int day) {
        putInt("app_exchange_day", day);
    }

    public void setPopupCheckDay(int day) {
        putInt("popup_check_day", day);
    }

    /**
     * The key is downloaded_ plus the file name, for example downloaded_BitUpgrade.json.
     */
    public void setFileDownloaded(String fileName, boolean downloaded) {
        putBoolean("downloaded_" + fileName, downloaded);
    }

    /**
     * Returns 0 while no version code has been stored.
     */
    public int getVersionCode() {
        return prefs.getInt("version_code", 0);
    }

    public void setVersionCode(int versionCode) {
        putInt("version_code", versionCode);
    }

    public void setPriority(int priority) {
        putInt("priority", priority);
    }

    public void setAlbum(String album) {
        putString("album", album);
    }

    /**
     * The empty string when unset, which is what openDeveloperPage tests before it falls back to
     * the developer_id resource.
     */
    public String getDeveloperId() {
        return prefs.getString("developer_id", "");
    }

    public void setDeveloperId(String developerId) {
        putString("developer_id", developerId);
    }

    public void setRingtone(String ringtone) {
        putString("ringtone", ringtone);
    }

    public void setCategory(String category) {
        putString("category", category);
    }

    /**
     * Stored under update_message_vi, with its counterpart setUpdateMessageEn using
     * update_message_en.
     */
    public void setUpdateMessageVi(String message) {
        putString("update_message_vi", message);
    }

    public void setUpdateMessageEn(String message) {
        putString("update_message_en", message);
    }

    public void setHasUpdate(boolean hasUpdate) {
        putBoolean("has_update", hasUpdate);
    }

    public void setUseDefaultConfig(boolean useDefault) {
        putBoolean("use_default_config", useDefault);
    }

    public void setUpgradeData(String data) {
        putString("upgrade_data", data);
    }
}
