package com.selnedor.lib.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.mikhaellopez.circularimageview.R;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.api.ExchangeApi;
import com.selnedor.lib.config.AdDefaults;
import com.selnedor.lib.config.AdPreferences;
import com.selnedor.lib.download.FileDownloader;
import com.selnedor.lib.util.AppInfoUtil;
import com.selnedor.lib.util.AppListTask;
import com.selnedor.lib.util.AssetLoader;
import com.selnedor.lib.util.LoadAppsListener;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.model.AppInfo;
import com.selnedor.lib.model.TaskMessage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SsaService implements FileDownloader.DownloadListener {
    private EventBus eventBus = EventBus.getDefault();
    private Context context = null;
    UpdateCallback updateListener;
    Handler handler;
    private String language = Locale.getDefault().getLanguage();

    public static String appExchangeFile = "BitAppExchange.json";

    public static String mainProductFile = "BitMainProduct.json";

    public static String jobUpgrade = "JOB_UPGRADE";

    public static String jobAppExchange = "JOB_APP_EXCHANGE";

    public static String jobPopupAds = "JOB_POPUP_ADS";

    public static String jobHomepage = "JOB_HOMEPAGE";

    public static String jobLocalize = "JOB_LOCALIZE";

    public static String githubHost = "raw.githubusercontent.com";

    public static String repoPath = "/example-user";

    public static String repoBranch = "example-repo/master";

    public static String httpsScheme = "https:";

    public static String jsonExtension = ".json";

    public static String serverHost = "apps.example";

    public static String tkPrefix = "TK";

    public static String httpScheme = "http:";

    public static String pathSeparator = "/";

    public static String wpPrefix = "WP";
    private Calendar calendar;
    public static boolean initialized = false;

    private static AppListTask loadTask;
    private static TaskMessage loadMessage;
    private static List<AppInfo> cachedApps = null;
    private static boolean loadingApps = false;

    public SsaService(Context context) {
        calendar = Calendar.getInstance();
        this.context = context;
        prepare(context);
        initialized = true;
    }


    /**
     * Every call counts one launch. The first launch time is written only while it is still 0.
     */
    public static void start(final Context context, final Handler handler) {
        AdPreferences.getInstance(context).setLaunchCount(AdPreferences.getInstance(context).getLaunchCount() + 1);
        if (AdPreferences.getInstance(context).getFirstLaunchTime() == 0) {
            AdPreferences.getInstance(context).setFirstLaunchTime(System.currentTimeMillis());
        }

        // new Handler() binds to the calling thread's Looper, so start must run on a thread that
        // has one. Each URL has its own check-day key, so these three are fetched once per day
        // independently.
        new SsaService(context).downloadAppExchange(new Handler(), ExchangeApi.getExchangeUrl(context.getPackageName()), 10000);
        new SsaService(context).downloadAppExchange(new Handler(), ExchangeApi.getTkExchangeUrl(context.getPackageName()), 10000);
        new SsaService(context).downloadAppExchange(new Handler(), ExchangeApi.getWpExchangeUrl(context.getPackageName()), 10000);

        // One instance handles the upgrade check, the default exchange and the popup ads. Each
        // method replaces this.handler with the handler passed to it.
        SsaService upgrade = new SsaService(context);
        if (AdPreferences.getInstance(context).isUpgradeCheckEnabled()) {
            upgrade.checkNewVersion(handler, AdDefaults.getUpgradeUrl(), 1000);
        }
        upgrade.downloadAppExchange(handler, AdDefaults.getExchangeUrl(), 1000);
        // Popup ads load on launch counts 20, 25, 30 and so on. Count 15 is excluded because it is
        // not greater than 15.
        if (AdPreferences.getInstance(context).getLaunchCount() > 15 && AdPreferences.getInstance(context).getLaunchCount() % 5 == 0) {
            upgrade.loadPopupAds(handler, AdDefaults.getPopupAdsUrl(), 10000);
        }
    }

    /**
     * At most one download attempt is made per day-of-year value. calendar was captured at
     * construction, so the day used is the construction day, not the run day. Only the day number
     * is stored, so the same day number in another year also matches.
     */
    public void checkNewVersion(final Handler handler, final String url, int delay) {
        SdkCore.log("BitService", "checkNewVersion... at+" + url);
        try {
            this.handler = handler;
            this.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The day is recorded before the download thread starts, so repeat calls on
                    // the same day take the else branch even while the download is still running.
                    if (AdPreferences.getInstance(context).getUpgradeCheckDay() != calendar.get(Calendar.DAY_OF_YEAR)) {
                        AdPreferences.getInstance(context).setUpgradeCheckDay(calendar.get(Calendar.DAY_OF_YEAR));
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    FileDownloader downloader = new FileDownloader();
                                    downloader.setListener(SsaService.this);
                                    downloader.download(jobUpgrade, url, context.openFileOutput(FileDownloader.UPGRADE_FILE, Context.MODE_PRIVATE));
                                } catch (FileNotFoundException e) {
                                    SdkCore.logError(e);
                                } catch (FileDownloader.DownloadException e) {
                                    // Calendar.DAY_OF_YEAR starts at 1, so 0 never matches and the
                                    // next call retries.
                                    AdPreferences.getInstance(context).setUpgradeCheckDay(0);
                                }

                            }
                        }).start();
                    } else {
                        // On a day already checked, the previously downloaded file is applied
                        // again on the handler's thread.
                        applyUpgradeConfig();
                    }
                }
            }, delay);
        } catch (Exception e) {
            // A null handler throws here and is logged rather than reaching the caller.
            SdkCore.logError(e);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the upgrade job leads to further work. All other job names, including null, fall
     * through with no effect.
     */
    @Override
    public void onJobDone(String job) {
        if (job != null && (job.equalsIgnoreCase(jobUpgrade))) {
            applyUpgradeConfig();
        } else if (job != null && job.equalsIgnoreCase(jobLocalize) || job != null && job.equalsIgnoreCase(jobHomepage)
                || job != null && job.equalsIgnoreCase(jobAppExchange) || job == null || !job.equalsIgnoreCase(jobPopupAds)) {
            // Other jobs need no handling here.
        }
    }

    /**
     * The check day is keyed by URL. Unlike checkNewVersion there is no try around postDelayed, so
     * a null handler throws to the caller.
     */
    public void downloadAppExchange(final Handler handler, final String url, int delay) {
        SdkCore.log("BitService", "downloadAppExchange... " + url);
        this.handler = handler;
        this.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (AdPreferences.getInstance(context).getExchangeCheckDay(url) != calendar.get(Calendar.DAY_OF_YEAR)) {
                    AdPreferences.getInstance(context).setExchangeCheckDay(calendar.get(Calendar.DAY_OF_YEAR), url);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // getAppsExchange derives the same file name from the same URL to
                                // read this file back, so both must keep using
                                // AppInfoUtil.extractFileName.
                                final String fileName = AppInfoUtil.extractFileName(new URL(url));
                                FileDownloader downloader = new FileDownloader();
                                downloader.setListener(new FileDownloader.DownloadListener() {

                                    @Override
                                    public void onJobDone(String job) {
                                        // The file is flagged as downloaded only after the
                                        // downloader reports completion.
                                        AdPreferences.getInstance(context).setFileDownloaded(fileName, true);
                                    }
                                });
                                SdkCore.log("downloadAppExchange", "Save file to:" + fileName);
                                downloader.download(jobAppExchange, url, context.openFileOutput(fileName, Context.MODE_PRIVATE));
                            } catch (FileNotFoundException e) {
                                SdkCore.logError(e);
                            } catch (FileDownloader.DownloadException e) {
                                AdPreferences.getInstance(context).setExchangeCheckDay(0, url);
                            } catch (MalformedURLException e) {
                                SdkCore.logError(e);
                            }
                        }
                    }).start();
                }
            }
        }, delay);
    }

    /**
     * No day check is made here; every call downloads. The day is recorded, and on failure reset
     * to 0.
     */
    public void loadPopupAds(final Handler handler, final String url, int delay) {
        try {
            SdkCore.logInfo("BitService", "loadPopupAds... " + url);
            this.handler = handler;
            this.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AdPreferences.getInstance(context).setPopupCheckDay(calendar.get(Calendar.DAY_OF_YEAR));
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                FileDownloader downloader = new FileDownloader();
                                downloader.setListener(SsaService.this);
                                // The popup data is written to mainProductFile, replacing any
                                // earlier copy.
                                downloader.download(jobPopupAds, url, context.openFileOutput(mainProductFile, Context.MODE_PRIVATE));
                            } catch (FileNotFoundException e) {
                                SdkCore.logError(e);
                            } catch (FileDownloader.DownloadException e) {
                                AdPreferences.getInstance(context).setPopupCheckDay(0);
                            }
                        }
                    }).start();
                }
            }, delay);
        } catch (Exception e) {
            SdkCore.logError(e);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file that downloadAppExchange saved for the same URL. It falls back to the asset
     * when that file is missing or empty. A JSON error is caught below, and the caller then gets
     * whatever entries were parsed before it, minus installed apps.
     */
    public static List<AppExchange> getAppsExchange(Context context, String url, String category, String assetFile) {
        List<AppExchange> apps = new LinkedList<>();
        boolean filterByCategory = category != null && category.length() > 0;
        String fileName;
        try {
            fileName = AppInfoUtil.extractFileName(new URL(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // When the URL cannot be parsed, the URL string itself is used as the file name. An
            // empty or null name falls back to "default_app_exchange".
            fileName = url;
        }
        String localFile = fileName != null && fileName.length() > 0 ? fileName : "default_app_exchange";
        SdkCore.log("=========== getAppsExchange from fileName:" + fileName);
        try {
            String content = "";
            try {
                FileInputStream input = context.openFileInput(localFile);
                if (input != null || input.available() > 0) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        content += line;
                    }
                    content = content.trim();
                    reader.close();
                    input.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (assetFile != null && (content == null || content.isEmpty()) && assetFile.length() > 0) {
                    content = AssetLoader.readAssetText(context, assetFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This also covers a local file that exists but holds no text. The catch above only
            // handles a file that is missing.
            if (assetFile != null && assetFile.length() > 0 && (content == null || content.isEmpty())) {
                content = AssetLoader.readAssetText(context, assetFile);
            }
            SdkCore.log("=========== getAppsExchange got line:" + content);
            if (!content.isEmpty()) {
                // org.json's getJSONObject throws when a key is missing, so a missing
                // "AppExchange" or "values" ends up in the outer catch.
                JSONObject exchangeObject = new JSONObject(content).getJSONObject("AppExchange");
                if (exchangeObject == null || exchangeObject.getJSONObject("values") == null) {
                    return null;
                }
                JSONObject values = exchangeObject.getJSONObject("values");
                JSONArray names = values.names();
                for (int i = 0; i < names.length(); i++) {
                    JSONObject item = values.getJSONObject(names.get(i).toString());
                    if (item != null) {
                        AppExchange exchange = new AppExchange(item);
                        // With a category, only entries of that category are added.
                        if (filterByCategory && item.optString("category").contains(category)) {
                            apps.add(exchange);
                        } else if (!filterByCategory) {
                            apps.add(exchange);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkCore.logError(e);
        }
        // Entries for installed packages are dropped. While the installed list is not loaded yet,
        // nothing is dropped.
        List<AppExchange> result = removeInstalledApps(apps);
        SdkCore.logInfo("getAppsExchange size: " + result.size());
        return result;
    }

    /**
     * Works on the list passed in and returns that same list. Package names are compared ignoring
     * case. The list comes back unchanged when either list is null or empty.
     */
    public static List<AppExchange> removeInstalledApps(List<AppExchange> apps) {
        List<AppInfo> installedApps = getLoadedApps();
        if (apps != null && apps.size() > 0 && installedApps != null && installedApps.size() > 0) {
            for (int i = 0; i < installedApps.size(); i++) {
                for (int j = 0; j < apps.size(); j++) {
                    if (apps.get(j).getPackageName().equalsIgnoreCase(installedApps.get(i).packageName)) {
                        apps.remove(j);
                        if (j > 0) {
                            j--;
                        }
                    }
                }
            }
        }
        return apps;
    }

    /**
     * This is static state: every constructor call resets loadMessage and cancels any running load
     * task. start builds five instances, so each one cancels the task the previous one started.
     */
    private static void prepare(Context context) {
        loadMessage = new TaskMessage(0, false);
        startLoadAppsTask(context);
    }

    private static void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(false);

        }
    }

    private static void startLoadAppsTask(Context context) {
        cancelLoadTask();
        loadingApps = true;
        SdkCore.log("SSAService startLoadAppsTask()");
        loadTask = new AppListTask(context, new LoadAppsListener() {

            @Override
            public void onTaskComplete(int msg_id, Object msg) {
                onAppsLoaded(msg_id, (List<AppInfo>) msg);
            }

            @Override
            public void onTaskProgress(int msg_id, Object msg) {
                onProgress(msg_id, (Pair<Integer, Integer>) msg);
            }

            public void onProgress(int msg_id, Pair<Integer, Integer> progress) {
            }

            // A fresh list replaces cachedApps, so lists returned earlier by getLoadedApps
            // keep their old contents.
            public void onAppsLoaded(int msg_id, List<AppInfo> apps) {
                loadingApps = false;
                cachedApps = new LinkedList<>();
                cachedApps.addAll(apps);
            }

            @Override
            public void onTaskFailure(int msg_id, Throwable error) {
                SdkCore.log("SSAService LoadApps onTaskFailure()");
                loadingApps = false;
            }
        });
        loadTask.startTask(new TaskMessage[]{loadMessage});

    }

    /**
     * Returns null, not an empty list, when nothing is cached. Otherwise it returns the shared
     * cached list itself.
     */
    public static List<AppInfo> getLoadedApps() {

        if (cachedApps != null && cachedApps.size() > 0) {
            return cachedApps;
        }
        return null;

    }



    /**
     * Reads the file saved by the upgrade job. If the file is missing or empty, this returns
     * without calling updateListener at all. Ad ids and the other settings are read from the
     * shared "values" object, not from the per-package entry, but only when "values" has a key for
     * this package.
     */
    private void applyUpgradeConfig() {
        try {
            FileInputStream input = null;

            try {
                input = context.openFileInput(FileDownloader.UPGRADE_FILE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (input != null && (input.available() > 0)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                String configText = "", line = null;

                while ((line = reader.readLine()) != null) {
                    configText += line;
                }
                reader.close();
                input.close();
                SdkCore.log(configText);

                if (configText == null || configText.length() == 0)
                    return;


                // The stored version code is used only when the package manager lookup fails.
                int currentVersionCode = AdPreferences.getInstance(context).getVersionCode();

                try {
                    currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    SdkCore.logError(e);
                }
                SdkCore.log("current app version code " + currentVersionCode);

                JSONObject mainObject = new JSONObject(configText);
                SdkCore.log(mainObject.toString());
                try {

                    JSONObject bitAppObject = mainObject.getJSONObject("tk_app");
                    if (bitAppObject != null && bitAppObject.getJSONObject("values") != null) {
                        bitAppObject = bitAppObject.getJSONObject("values");
                        String androidPackage = context.getPackageName();
                        // The lookup key is the package name with dots turned into underscores,
                        // e.g. "com.foo.bar" becomes "com_foo_bar".
                        androidPackage = androidPackage.replace('.', '_');

                        if (bitAppObject.has(androidPackage)) {
                            // This is set before any field is read, so it stays false even if a
                            // later getInt throws a JSONException.
                            AdPreferences.getInstance(context).setUseDefaultConfig(false);

                            JSONObject appObject = bitAppObject.getJSONObject(androidPackage);

                            if (bitAppObject.has("adsBannerId")) {
                                AdPreferences.getInstance(context).setBannerAdId(bitAppObject.optString("adsBannerId"));
                            }
                            if (bitAppObject.has("adsInterId")) {
                                AdPreferences.getInstance(context).setInterstitialAdId(bitAppObject.optString("adsInterId"));
                            }
                            if (bitAppObject.has("adsNativeId")) {
                                AdPreferences.getInstance(context).setNativeId(bitAppObject.optString("adsNativeId"));
                            }


                            if (bitAppObject.has("appVersionInt")) {
                                AdPreferences.getInstance(context).setVersionCode(bitAppObject.getInt("appVersionInt"));
                            }
                            if (bitAppObject.has("priority")) {
                                AdPreferences.getInstance(context).setPriority(bitAppObject.getInt("priority"));
                            }

                            if (bitAppObject.has("album")) {
                                AdPreferences.getInstance(context).setAlbum(bitAppObject.optString("album"));
                            }
                            if (bitAppObject.has("developerId")) {
                                AdPreferences.getInstance(context).setDeveloperId(bitAppObject.optString("developerId"));
                            }
                            if (bitAppObject.has("ringtone")) {
                                AdPreferences.getInstance(context).setRingtone(bitAppObject.optString("ringtone"));
                            }
                            if (bitAppObject.has("home_ad_exchange")) {
                                AdPreferences.getInstance(context).setHomeAdExchanges(bitAppObject.optString("home_ad_exchange"));
                            }
                            if (bitAppObject.has("ad_exchange_exit")) {
                                AdPreferences.getInstance(context).setAdExchangeExit(bitAppObject.optInt("ad_exchange_exit"));
                            }
                            if (bitAppObject.has("ad_full_exit")) {
                                AdPreferences.getInstance(context).setAdFullExit(bitAppObject.optInt("ad_full_exit"));
                            }
                            if (bitAppObject.has("ad_full_welcome")) {
                                AdPreferences.getInstance(context).setAdFullWelcome(bitAppObject.optInt("ad_full_welcome"));
                            }


                            String updateMessageVi = "";
                            String updateMessageEn = "";
                            if (bitAppObject.has("updateMessageVietnam")) {
                                updateMessageVi = bitAppObject.optString("updateMessageVietnam");
                                AdPreferences.getInstance(context).setUpdateMessageVi(updateMessageVi);
                            }
                            if (bitAppObject.has("updateMessageEnglish")) {
                                updateMessageEn = bitAppObject.optString("updateMessageEnglish");
                                AdPreferences.getInstance(context).setUpdateMessageEn(updateMessageEn);
                            }

                            final String appPackageName = bitAppObject.optString("appPackageName");

                            if (bitAppObject.has("category")) {
                                AdPreferences.getInstance(context).setCategory(bitAppObject.optString("category"));
                            }

                            if (bitAppObject.has("start_app_id")) {
                                AdPreferences.getInstance(context).setStartAppId(bitAppObject.optString("start_app_id"));
                            }


                            String message = "";

                            // "appVersion" comes from the per-package entry. If it is missing,
                            // getInt throws and the JSONException catch below runs. The update
                            // path is taken only when the remote value is strictly greater than
                            // the installed version code.
                            if (appObject.getInt("appVersion") > currentVersionCode) {
                                AdPreferences.getInstance(context).setHasUpdate(true);
                                if (language.equalsIgnoreCase("vi") || language.equalsIgnoreCase("vi_VN"))
                                    message = updateMessageVi;
                                else
                                    message = updateMessageEn;


                                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.str_update);
                                builder.setMessage(message);

                                builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                            marketIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                                            context.startActivity(marketIntent);
                                        } catch (Exception ex) {

                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                            context.startActivity(browserIntent);
                                        } catch (OutOfMemoryError outOfMemoryError) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                            context.startActivity(browserIntent);
                                        }
                                        dialog.cancel();
                                    }
                                });
                                builder.setNegativeButton(R.string.btn_late, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                // The dialog is shown one second later on this.handler. That is
                                // the handler most recently passed to any method of this instance,
                                // so it must run on a thread that can show UI.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        builder.show();
                                    }
                                }, 1000);

                                // Returning here skips setUpgradeData and onConfigApplied for this
                                // run.
                                if (updateListener != null)
                                    updateListener.onUpdateResult(true);
                                return;

                            } else {
                                AdPreferences.getInstance(context).setHasUpdate(false);
                            }

                        }

                    }
                } catch (JSONException e) {
                    SdkCore.logError(e);
                }

                // Reached after a successful parse even when the package is not listed or the
                // version is not newer.
                AdPreferences.getInstance(context).setUpgradeData(configText);
                if (updateListener != null)
                    updateListener.onConfigApplied(true);
            } else {
                return;
            }
        } catch (Exception e) {
            SdkCore.logError(e);
        }


        // Reached after the config has been applied, or after any exception above. It is not
        // reached when the file is missing or empty, or when an update was found.
        if (updateListener != null)
            updateListener.onUpdateResult(false);

    }

    /**
     * Listener for the result of applyUpgradeConfig. onUpdateResult(true) comes only when a newer
     * version was found. onConfigApplied(true) comes only after the file parsed without a version
     * prompt.
     */
    public interface UpdateCallback {

        public void onUpdateResult(boolean hasNewVersion);

        public void onConfigApplied(boolean isCurrentApp);
    }
}
