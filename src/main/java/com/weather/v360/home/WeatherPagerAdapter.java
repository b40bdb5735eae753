/*
 * Supplies one WeatherHomeFragment per entry of the shared static list AppConfig.cities and passes
 * each page's share action on to a single PageActionListener. addCities and clearCities change
 * that shared list directly, so every reader of it sees the change, and the pager must be told to
 * refresh afterwards. getItemPosition and AppConfig.sessionFlag decide whether existing pages are
 * rebuilt on that refresh. Page titles come from the first non-empty address field of the city,
 * with the city name in its weather JSON as the last resort.
 */
package com.weather.v360.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.google.gson.Gson;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.object.CityDetail;
import com.weather.v360.utils.AppConfig;

import java.util.List;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter implements WeatherHomeFragment.ActionListener {

    private PageActionListener listener;

    public interface PageActionListener {
        void onPageAction(int type, View view);
    }

    public void setListener(PageActionListener listener) {
        this.listener = listener;
    }

    public WeatherPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends the non-null entries in their given order. Duplicates are kept, and a null list
     * throws.
     */
    public void addCities(List<CityDetail> cities) {
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i) != null) {
                if (cities.get(i) != null) {
                    AppConfig.cities.add(cities.get(i));
                }
            }
        }
    }

    public void clearCities() {
        AppConfig.cities.clear();
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo keeps the index in range, for example position 4 with three cities uses city
        // 1. Each new page is wired to forward its actions through this adapter.
        WeatherHomeFragment fragment = WeatherHomeFragment.newInstance(AppConfig.cities.get(position % AppConfig.cities.size()), position);
        fragment.setListener(this);
        return fragment;
    }

    @Override
    public int getCount() {
        return AppConfig.cities.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Fields are tried in order: line1, line2, neighborhood, cityName, city, street. Any
        // exception, for example a position past the end of the list, yields an empty title.
        String headerTitle = "";
        try {
            CityDetail city = AppConfig.cities.get(position);
            headerTitle = city.line1;
            if (headerTitle == null || headerTitle.length() == 0) {
                headerTitle = city.line2;
            }
            if (headerTitle == null || headerTitle.length() == 0) {
                headerTitle = city.neighborhood;
            }
            if (headerTitle == null || headerTitle.length() == 0) {
                headerTitle = city.cityName;
            }
            if (headerTitle == null || headerTitle.length() == 0) {
                headerTitle = city.city;
            }
            if (headerTitle == null || headerTitle.length() == 0) {
                headerTitle = city.street;
            }

            if (headerTitle == null || headerTitle.length() == 0) {
                SdkCore.logMessage("FUCkkkkkkkk");
                // Parsing happens only when every address field is empty. If it yields null, the
                // title stays empty.
                WeatherInfo weatherInfo = new Gson().fromJson(city.weatherInfoJson, WeatherInfo.class);
                if (weatherInfo != null) {
                    headerTitle = weatherInfo.getLocationCity();
                }
            }
        } catch (Exception e) {
            SdkCore.logError(e.toString());
            headerTitle = "";
        }
        return headerTitle;
    }

    @Override
    public int getItemPosition(Object object) {
        // While the flag is set, every page is reported as POSITION_NONE and recreated from the
        // list. MainWeatherActivity.onResume clears it.
        if (AppConfig.sessionFlag) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    /**
     * Every page action is forwarded as type 0 with no view, whatever the page passed in.
     */
    @Override
    public void onAction(int type, View view) {
        if (listener != null) {
            listener.onPageAction(0, null);
        }
    }
}
