/*
 * Builds a side menu whose buttons trigger feedback, rating, sharing, about and developer-page
 * actions, plus a grid of exchange apps and one randomly chosen app-of-the-day image. onCreateView
 * inflates the layout into rootView. onActivityCreated then wires the buttons, loads the app list
 * into the shared static list and calls refreshAppOfDay, so rootView must already be set when it
 * runs. The list first comes from SsaService.getAppsExchange. When that gives nothing, a bundled
 * JSON asset with installed apps removed is used and a download is started, both keyed by
 * getAppListAsset for this app's package.
 */
package com.weather.v360.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.mikhaellopez.circularimageview.AppExchangeAdapter;
import com.mikhaellopez.circularimageview.MenuActions;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.api.ExchangeApi;
import com.selnedor.lib.config.AdDefaults;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.service.SsaService;
import com.selnedor.lib.util.AssetLoader;
import com.selnedor.lib.util.RandomUtil;

import java.util.List;

public class RightMenuFragment extends Fragment {
    /**
     * Set in onCreateView and read by onActivityCreated and refreshAppOfDay; it stays null until
     * the layout is inflated.
     */
    View rootView;

    /**
     * Static, so every instance shares one list. Each run of onActivityCreated replaces it.
     */
    private static List<AppExchange> exchangeApps;
    RelativeLayout appOfDayLayout;
    /**
     * Created up front and refilled in place by cloner, so the image click listener always reads
     * this one object and opens whatever app was copied in last.
     */
    AppExchange appOfDay = new AppExchange();
    ImageView appOfDayImage;
    Boolean appOfDayShown = false;

    /**
     * Assigned only when the list has entries; otherwise it stays null and the grid is hidden.
     */
    AppExchangeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the fragment machinery attaches the returned view to the
		// container.
		rootView = inflater.inflate(weather.daily.pro.forecast.R.layout.menu_frame_right, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView.findViewById(weather.daily.pro.forecast.R.id.imageButtonRightMenuGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rootView.findViewById(weather.daily.pro.forecast.R.id.imageButtonRightMenuFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActions.sendFeedback(getActivity(), "");
            }
        });
        rootView.findViewById(weather.daily.pro.forecast.R.id.imageButtonRightMenuRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this app's own package name, taken from its
                // ApplicationInfo.
                MenuActions.openStorePage(getActivity(), getActivity().getApplicationInfo().packageName);
            }
        });
        rootView.findViewById(weather.daily.pro.forecast.R.id.imageButtonRightMenuShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActions.shareApp(getActivity());
            }
        });
        rootView.findViewById(weather.daily.pro.forecast.R.id.imageButtonRightMenuAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MenuActions.showAbout(getActivity(), "");
            }
        });
        rootView.findViewById(weather.daily.pro.forecast.R.id.imageButtonRightMenuStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActions.openDeveloperPage(getActivity());
            }
        });

        // Kept as a field so refreshAppOfDay can load the chosen app's photo into it.
        appOfDayImage = (ImageView)rootView.findViewById(weather.daily.pro.forecast.R.id.imageViewAppOfDay);
        appOfDayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // appOfDay is read when the click happens, not when the listener is set.
                MenuActions.openStorePage(getActivity(), appOfDay.getPackageName());
            }
        });

        GridView gridViewApps = (GridView)rootView.findViewById(weather.daily.pro.forecast.R.id.gridViewMenuRightAppList);
        // The asset key for this package is computed here and again for the download below, so
        // both use the same list.
        exchangeApps = SsaService.getAppsExchange(getContext(), RightMenuFragment.getAppListAsset(getActivity().getApplicationContext().getPackageName()), null, null);
        try {
            // Nothing cached yet: use the bundled list and fetch a fresh one in the background
            if (exchangeApps == null || exchangeApps.size()  == 0) {
                // If reading or filtering the asset throws, the assignment is skipped, the catch
                // logs it, and the null or empty list falls through to hiding the grid.
                exchangeApps = SsaService.removeInstalledApps(AssetLoader.loadAppExchanges(getContext(), "app_exchange_left.json"));
                SdkCore.log("LeftMenu", "loadAppExchangeAsset appList = " + exchangeApps.size());
                // The download's result is not read in this method; the grid is filled from the
                // bundled list loaded just above.
                new SsaService(getActivity().getApplicationContext())
                        .downloadAppExchange(new Handler(), RightMenuFragment
                                .getAppListAsset(getActivity().getApplicationContext().getPackageName()), 10000);
            }
        } catch (Exception e) {
            SdkCore.logError(e);
        }
        // An empty or missing list hides the grid instead of showing an empty adapter.
        if(exchangeApps == null || exchangeApps.size() == 0){
            gridViewApps.setVisibility(View.GONE);
        } else {
            adapter = new AppExchangeAdapter(getActivity(), exchangeApps);
            gridViewApps.setAdapter(adapter);
            gridViewApps.setVisibility(View.VISIBLE);
        }

        // Runs after the list is settled, since the pick draws from exchangeApps.
        refreshAppOfDay();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        SdkCore.log("menu Right onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        SdkCore.log("menu Right onStop");
    }

    /**
     * Copies a random entry of exchangeApps into appOfDay, using RandomUtil.nextRandomInt with the
     * list size to get the index. With an empty or null list, appOfDay keeps its earlier contents.
     * When it then has no package name, the whole app-of-the-day layout is hidden; otherwise its
     * photo is loaded. Errors are logged, not thrown.
     */
    private void refreshAppOfDay(){
        try {
            if(exchangeApps != null && exchangeApps.size() > 0) {
                appOfDay.cloner(exchangeApps.get(RandomUtil.nextRandomInt(exchangeApps.size())));
                AQuery aq = new AQuery(rootView)
                        .id(appOfDayImage);
                // AQuery loads the photo with memory and file caching on, a target width of 100,
                // and a fade-in animation.
                aq.image(appOfDay.getPhoto(), true, true, 100, 0, null, AQuery.FADE_IN_FILE, 0.0f);
            }

            if(appOfDay == null || appOfDay.getPackageName() == null) {
                // The layout is looked up only here, when it has to be hidden.
                appOfDayLayout = (RelativeLayout) rootView.findViewById(weather.daily.pro.forecast.R.id.right_menu_app_day);
                appOfDayLayout.setVisibility(View.GONE);
            } else {
                AQuery aq = new AQuery(rootView)
                        .id(appOfDayImage);
                aq.image(appOfDay.getPhoto(), true, true, 100, 0, null, AQuery.FADE_IN_FILE, 0.0f);
            }
        } catch (Exception e){
            SdkCore.logError(e);
        }
    }

    /**
     * Maps the key number of the package to an asset key. Values 1 to 4 pick their own key. Any
     * other value falls back to keyDefault, the same key as 1.
     */
    public static String getAppListAsset(String packageName){
        String defaultAssetPath;
        // Only the key number derived from packageName picks the result. For example, 3 gives
        // keyThird and 7 falls to default, which gives keyDefault.
        switch (ExchangeApi.getKeyNumber(packageName)){
            case 1:
                defaultAssetPath = AdDefaults.keyDefault;
                break;
            case 2:
                defaultAssetPath = AdDefaults.keySecond;
                break;
            case 3:
                defaultAssetPath = AdDefaults.keyThird;
                break;
            case 4:
                defaultAssetPath = AdDefaults.keyFourth;
                break;
            default:
                defaultAssetPath = AdDefaults.keyDefault;
                break;
        }

        return defaultAssetPath;
    }
}
