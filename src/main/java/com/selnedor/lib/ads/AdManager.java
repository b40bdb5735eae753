/*
 * Sets up banner and interstitial ads for one activity. attach works out the two ad unit ids: it
 * prefers the values already stored in AdPreferences and otherwise copies them from the bundled
 * asset entry for this app. It then finds the container layout and schedules loadBannerAd on the
 * handler. If the banner fails to load, the same layout gets the view of an InterstitialAdHolder
 * through showInterstitialAd. loadExchangeAdDelayed is a separate path that replaces
 * interstitialAd after a delay. Call setContainerId, and set parentView if needed, before attach,
 * because attach reads them once.
 */
package com.selnedor.lib.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.config.AdDefaults;
import com.selnedor.lib.config.AdPreferences;
import com.selnedor.lib.model.AppUpdateItem;
import com.selnedor.lib.util.AssetLoader;
import com.selnedor.lib.util.StringUtils;

import java.util.List;

public class AdManager {

    /**
     * Passed to AdRequest.Builder.addTestDevice for every interstitial built in loadBannerAd, and
     * for banners only while SdkCore.testMode is set.
     */
    public static String testDeviceId = "TEST_DEVICE_ID_PLACEHOLDER";

    public static int typeBanner = 1;
    public static int typeInterstitial = 2;
    /**
     * Copies the value of typeBanner when the class loads, so later changes to typeBanner do not
     * reach it.
     */
    public static int typeDefault = typeBanner;


    Context context;
    Activity activity;
    AdView bannerAd;
    RelativeLayout containerLayout;
    InterstitialAdHolder interstitialHolder;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this AdManager, so
     * that thread must have one, and the posted ad loads run on it.
     */
    Handler handler = new Handler();

    public InterstitialAd interstitialAd;
    /**
     * Read only by attach; with the default 0 the lookup finds no layout and loadBannerAd skips
     * the banner.
     */
    public int containerId = 0;

    private int adLevel = 1;//0 no ad, 1 banner, 2 banner and interstitial
    /**
     * When non-null, the container is searched inside this view instead of the activity's content.
     */
    View parentView = null;

    /**
     * Applied to every AdView created in loadBannerAd.
     */
    public AdSize adSize = AdSize.SMART_BANNER;//Banner ad Size

    /**
     * These three ids go unchanged to the InterstitialAdHolder that is built when a banner fails
     * to load.
     */
    public static String interstitialAdId;
    public static String exchangeAdId;
    public static String startAppAdId;

    /**
     * SdkCore is initialised here, before any other method can log through it.
     */
    public AdManager(Context context) {
        this.context = context;
        SdkCore.init(this.context);
    }

    public void attach(Activity activity) {
        this.activity = activity;
        // The asset is read only when either stored id is null or empty; if both are present, the
        // stored values win.
        if (StringUtils.isNullOrEmpty(AdPreferences.getInstance(context).getBannerAdId()) ||
                StringUtils.isNullOrEmpty(AdPreferences.getInstance(context).getInterstitialAdId()))
        {
            // loadAppUpdates returns at most one item, and an empty list when the asset or a JSON
            // level is missing, so this loop runs zero or one times.
            List<AppUpdateItem> updateItemList = AssetLoader.loadAppUpdates(context, "tkbit.json");
            for (AppUpdateItem item : updateItemList)
            {
                // On a case-insensitive package match, every setting, including both ids, is
                // overwritten from the asset entry.
                if (item.getAppPackageName().equalsIgnoreCase(context.getApplicationInfo().packageName))
                {
                    AdPreferences.getInstance(context).setBannerAdId(item.getAppAdmobBanner().getAdId());
                    AdPreferences.getInstance(context).setInterstitialAdId(item.getAppAdmobInter().getAdId());
                    AdPreferences.getInstance(context).setAdFullExit(item.getAdFullExit());
                    AdPreferences.getInstance(context).setAdFullWelcome(item.getAdFullWelcome());
                    AdPreferences.getInstance(context).setAdExchangeExit(item.getAdExchangeExit());
                    AdPreferences.getInstance(context).setHomeAdExchanges(item.getHomeAdExchanges());
                    AdPreferences.getInstance(context).setStartAppId(item.getStartAppId());
                }
            }
        }
        // These static copies are what the delayed runnable reads when it runs, not at the moment
        // of posting.
        AdPreferences.bannerAdId = AdPreferences.getInstance(context).getBannerAdId();
        AdPreferences.interstitialAdId = AdPreferences.getInstance(context).getInterstitialAdId();
        if (parentView != null) {
            containerLayout = (RelativeLayout) parentView.findViewById(containerId);
        } else {
            containerLayout = (RelativeLayout) activity.findViewById(containerId);
        }
        // The banner load is posted 10 ms later rather than run inside attach; the runnable reads
        // containerLayout and adLevel when it fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBannerAd(AdPreferences.bannerAdId, AdPreferences.interstitialAdId, containerLayout, adLevel);
            }
        }, 10);


    }

    public void setContainerId(int containerId)
    {
        this.containerId = containerId;
    }

    /**
     * Levels add up: 2 or more starts an interstitial request, and 1 or more adds a banner. With
     * adLevel still at 1, the call from attach loads only the banner.
     */
    public void loadBannerAd(String bannerUnitId, String interstitialUnitId, final RelativeLayout layout, int adLevel) {
        try {
            if (adLevel >= 2) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(interstitialUnitId);
                interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(testDeviceId).build());
            }
            if (adLevel >= 1) {
                // A null layout ends the call here, but an interstitial started above keeps
                // loading.
                if (layout == null)
                    return;
                bannerAd = new AdView(context);
                bannerAd.setAdSize(adSize);
                bannerAd.setAdUnitId(bannerUnitId);
                // The banner spans the container's width and wraps its height.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                layout.addView(bannerAd, lp);
                AdRequest adRequest;

                // Test mode adds the test device to the banner request; otherwise a plain request
                // is sent.
                if (SdkCore.testMode) {
                    adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
                } else {
                    adRequest = new AdRequest.Builder().build();
                }

                SdkCore.logWithTag("initAdmobAds", "mAdView:"+bannerUnitId);
                bannerAd.loadAd(adRequest);
                bannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // Each failed banner load replaces any earlier holder and adds its view to
                        // the same, non-null layout.
                        interstitialHolder = new InterstitialAdHolder(activity, interstitialAdId, exchangeAdId, startAppAdId);
                        showInterstitialAd(layout);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
            }
        } catch (Exception ex) {
            // Any exception is only logged, so a banner already added to the layout stays there.
            SdkCore.logError(ex);
        }
    }

    /**
     * Does nothing until a banner failure has created a holder. Otherwise prepare runs before the
     * holder's adView is added with wrap-content size and loaded.
     */
    public void showInterstitialAd(RelativeLayout layout) {
        if (interstitialHolder != null) {
            interstitialHolder.prepare();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layout.addView(interstitialHolder.adView, lp);
            interstitialHolder.adView.loadAd();
        }
    }

    /**
     * delay is in milliseconds, as Handler.postDelayed takes it; the static interstitial id is
     * refreshed from preferences right away.
     */
    public void loadExchangeAdDelayed(int delay) {
        AdPreferences.interstitialAdId = AdPreferences.getInstance(context).getInterstitialAdId();
        // A null or empty stored id falls back to AdDefaults.defaultInterstitialAdId.
        if (AdPreferences.interstitialAdId == null || AdPreferences.interstitialAdId.isEmpty()) {
            AdPreferences.interstitialAdId = AdDefaults.defaultInterstitialAdId;
        }
        // When it fires, it replaces any existing interstitialAd and loads it with buildAdRequest,
        // so this path never adds the test device.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(AdPreferences.interstitialAdId);
                loadInterstitial();
            }
        }, delay);
    }

    /**
     * A null interstitialAd makes this a no-op; load exceptions are logged and swallowed.
     */
    public void loadInterstitial() {
        try {
            if (interstitialAd != null) {
                interstitialAd.loadAd(buildAdRequest(context));
            }
        } catch (Exception ex) {
            SdkCore.logException(ex);
        }
    }

    /**
     * The context argument is not used; the request has no test device or other options.
     */
    public AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

}
