/*
 * Builds a house ad view from the default exchange list. prepare must run before adView is used,
 * because it creates the HouseAdView and picks a random app into it. loadAd then binds that app's
 * icon, name and click action. The ids passed to the constructor are only stored.
 */
package com.selnedor.lib.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.mikhaellopez.circularimageview.R;
import com.mikhaellopez.circularimageview.MenuActions;
import com.selnedor.lib.config.AdDefaults;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.service.SsaService;
import com.selnedor.lib.util.RandomUtil;

import java.util.List;

/**
 * The house ad that stands in for a banner with no fill: one app from the exchange list, whose
 * store page opens when it is tapped.
 */
public class InterstitialAdHolder {

    Activity activity;
    String interstitialAdId, exchangeAdId, startAppAdId;

    /**
     * adView is null until prepare runs, and each later prepare replaces it with a new view.
     */
    public HouseAdView adView;

    public InterstitialAdHolder(Activity activity, String interstitialAdId, String exchangeAdId, String startAppAdId) {
        this.activity = activity;
        this.interstitialAdId = interstitialAdId;
        this.exchangeAdId = exchangeAdId;
        this.startAppAdId = startAppAdId;
    }

    /**
     * Picks one app from the default exchange list (downloaded, else bundled) into a new adView.
     */
    public void prepare() {
        List<AppExchange> apps = SsaService.getAppsExchange(activity, AdDefaults.getExchangeUrl(), null, "app_exchange_left.json");
        adView = new HouseAdView(activity);
        // When the list is empty no app is picked, so the new view keeps a null app.
        if (apps.size() > 0) {
            // nextRandomInt must return an index from 0 to size-1 for get to succeed; with 5 apps,
            // for example, that is 0 to 4.
            adView.app = apps.get(RandomUtil.nextRandomInt(apps.size()));
        }
    }

    public static class HouseAdView extends LinearLayout {
        AppExchange app;

        public HouseAdView(Context context) {
            super(context);
            // Inflating with this as the root puts item_app_exchange inside the LinearLayout, so
            // findViewById in loadAd can find its views.
            inflate(context, R.layout.item_app_exchange, this);
        }

        /**
         * Shows the picked app's icon and name. Without an app the view stays empty.
         */
        public void loadAd() {
            if (app == null) {
                return;
            }
            ((TextView) findViewById(R.id.textViewAppName)).setText(app.getName());
            new AQuery(this).id(findViewById(R.id.imageViewAppIcon))
                    .image(app.getPhoto(), true, true, 100, R.drawable.ic_app_exchange, null, 0, 0.0f);
            // getContext is the activity the view was built with, so the store page opens from it.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuActions.openStorePage(getContext(), app.getPackageName());
                }
            });
        }
    }
}
