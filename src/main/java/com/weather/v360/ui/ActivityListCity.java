/*
 * Shows the active saved cities in a list, lets the user add a city or refresh the weather of all
 * of them, and shows when the last city was updated. Views, the list and preferences are held in
 * static fields, so the static reloadCities and onRefreshFinished can redraw the screen when
 * CityDetail's network callbacks call them. A refresh resets the AppConfig counters, calls
 * updateWeather with type 0 on each city, and switches the screen to a progress state.
 * onRefreshFinished restores the normal state, records the finish time and reloads the list from
 * the database. onResume also reloads, so cities added on another screen appear when this one
 * returns.
 */
package com.weather.v360.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnedor.lib.PrefsHelper;
import com.selnedor.lib.ads.AdManager;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.home.CityListAdapter;
import com.weather.v360.object.CityDetail;
import com.weather.v360.ui.addNewActivity.ActivityAddCity;
import com.weather.v360.utils.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import weather.daily.pro.forecast.R;

public class ActivityListCity extends android.support.v7.app.AppCompatActivity {
    static Context appContext;
    public static CityListAdapter cityAdapter = null;
    /**
     * Shared with cityAdapter, so reloadCities clears and refills it in place rather than
     * replacing it. Replacing it would leave the adapter showing the old list.
     */
    static ArrayList<CityDetail> cityList = new ArrayList<>();
    static TextView lastUpdateText;
    /**
     * A shorter display form. reloadCities converts the stored lastUpdate text into it, so
     * 14:07:09 becomes 14:07 after the day and month.
     */
    public static final SimpleDateFormat lastUpdateFormat = new SimpleDateFormat("dd/MM HH:mm");
    static ImageButton refreshButton;
    /**
     * When true, going back opens MainWeatherActivity before this screen finishes.
     */
    public static boolean returnToMain = false;
    static ProgressBar progressBar;
    public static SharedPreferences sharedPrefs;
    static TextView updatingText;
    PrefsHelper cityHelper;
    ListView cityListView;
    String logTag = "ActivityListCity";
    boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_city);
        // Kept in a static field so reloadCities can reach the database and string resources
        // without an instance.
        appContext = this;
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.bg_topbar_list));
        getSupportActionBar().setBackgroundDrawable(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar().setTitle(getString(R.string.title_location_city));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_location_select);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.cityHelper = new PrefsHelper(appContext);
        this.cityListView = (ListView) findViewById(R.id.listViewCity);
        this.cityListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        cityAdapter = new CityListAdapter(this, R.layout.item_city, cityList);
        this.cityListView.setAdapter(cityAdapter);
        lastUpdateText = (TextView) findViewById(R.id.textViewLastUpdate);
        updatingText = (TextView) findViewById(R.id.textViewUpdating);
        refreshButton = (ImageButton) findViewById(R.id.imageButtonRefresh);
        // The counters are reset before any request is sent, so each answer counts against this
        // round only. With an empty list no request is made and the round ends at once.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityListCity.this.refreshing) {
                    AppConfig.refreshCityCount = ActivityListCity.cityList.size();
                    AppConfig.refreshedCityCount = 0;
                    ActivityListCity.progressBar.setVisibility(View.VISIBLE);
                    ActivityListCity.refreshButton.setVisibility(View.GONE);
                    ActivityListCity.updatingText.setVisibility(View.VISIBLE);
                    ActivityListCity.lastUpdateText.setVisibility(View.GONE);
                    for (int i = 0; i < ActivityListCity.cityList.size(); i += 1) {
                        ActivityListCity.cityList.get(i).updateWeather(ActivityListCity.this, 0);
                    }
                    if (ActivityListCity.cityList.size() == 0) {
                        ActivityListCity.onRefreshFinished(0);
                    }
                }
            }
        });
        // Assigned after the click listener is set. This works because the listener reads
        // progressBar only when it is clicked.
        progressBar = (ProgressBar) findViewById(R.id.progressBarRefresh);
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_city_weather, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The up arrow behaves like the system back key, so returnToMain and the slide
            // animation apply to it too.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_add_city:
                startActivity(new Intent(this, ActivityAddCity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadCities();
    }

    public static void reloadCities() {
        ArrayList<CityDetail> cities = null;
        CityDatabaseHelper db = CityDatabaseHelper.getInstance(appContext);
        if (db != null) {
            cities = db.getActiveCities();
        }
        // A null result, from a missing helper or from getActiveCities, leaves the list and labels
        // as they were.
        if (cities != null) {
            cityList.clear();
            cityList.addAll(cities);
            cityAdapter.notifyDataSetChanged();
            if (cities.size() > 0) {
                // The label uses the last city in database order, not the latest time across all
                // cities.
                CityDetail city = cities.get(cities.size() - 1);
                String lastUpdateStr = "";
                try {
                    // A lastUpdate that does not match yy-MM-dd HH:mm:ss throws ParseException.
                    // The label then shows its prefix followed by an empty time.
                    lastUpdateStr = lastUpdateFormat.format(CityDetail.dateFormatLastUpdate.parse(city.lastUpdate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                lastUpdateText.setText(String.format("%s %s", appContext.getString(R.string.strDateCon), lastUpdateStr));
                // Make the first city the main one if none is marked
                boolean missingMainCity = true;
                for (int i = 0; i < cities.size(); i += 1) {
                    if (cities.get(i).isMainWeather == 1) {
                        missingMainCity = false;
                    }
                }
                if (missingMainCity) {
                    CityDatabaseHelper.getInstance(appContext).setAsMainCity(cities.get(0));
                    // Sent only when this method has just assigned the main city.
                    appContext.sendBroadcast(new Intent(AppConfig.ACTION_NOTIFICATION));
                }
            }
        }
    }

    public static void onRefreshFinished(int type) {
        // Only type 0, the value the refresh button passes, changes this screen. Other types
        // return without effect.
        if (type == 0) {
            try {
                SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                // Stored in the default preferences in the same yy-MM-dd HH:mm:ss form as
                // CityDetail.lastUpdate.
                prefsEditor.putString("KEY_LAST_UPDATE", CityDetail.dateFormatLastUpdate.format(Calendar.getInstance().getTime()));
                prefsEditor.commit();
                progressBar.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                updatingText.setVisibility(View.GONE);
                lastUpdateText.setVisibility(View.VISIBLE);
                reloadCities();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (returnToMain) {
            Intent intent = new Intent(this, MainWeatherActivity.class);
            // CLEAR_TOP removes any activities that sit above an existing MainWeatherActivity in
            // the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void loadAds() {
        AdManager adsManager = new AdManager(this);
        adsManager.setContainerId(R.id.adsRelativeLayout);
        adsManager.attach(this);
        // A delay of 0 requests the exchange ad at once, into the adsRelativeLayout container set
        // above.
        adsManager.loadExchangeAdDelayed(0);
    }
}
