/*
 * Binds CityDetail rows for the city list. Each row's weather comes from city.weatherInfoJson,
 * which Gson parses into WeatherInfo. The temperature unit follows the default preference
 * setting_wea_tem_unit. Delete removes the city through CityDatabaseHelper and then calls
 * ActivityListCity.reloadCities.
 */
package com.weather.v360.home;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.object.CityDetail;
import com.weather.v360.ui.ActivityListCity;
import com.weather.v360.utils.WeatherUtils;

import java.util.ArrayList;

import weather.daily.pro.forecast.R;

/**
 * Rows of the city list: name, country, current temperature and condition icon from the stored
 * weather, and a delete button.
 */
public class CityListAdapter extends ArrayAdapter<CityDetail> {
    private Context context;
    private int layout;

    public CityListAdapter(Context context, int layout, ArrayList<CityDetail> cities) {
        super(context, layout, cities);
        this.context = context;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when offered; otherwise the layout given to the constructor is
        // inflated, without being attached to parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        final CityDetail city = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_city_name)).setText(city.cityName);
        ((TextView) convertView.findViewById(R.id.item_city_country)).setText(city.country);
        TextView temp = (TextView) convertView.findViewById(R.id.item_city_temp);
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_city_icon);
        WeatherInfo weatherInfo = null;
        // Null or empty JSON means no weather has been stored, which leaves weatherInfo null.
        if (city.weatherInfoJson != null && city.weatherInfoJson.length() > 0) {
            weatherInfo = new Gson().fromJson(city.weatherInfoJson, WeatherInfo.class);
        }
        if (weatherInfo != null) {
            // Same unit setting as the home page: "1" is Celsius
            if ("1".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("setting_wea_tem_unit", "1"))) {
                // A missing preference reads as "1", so Celsius is the default; for example, a
                // currentTempC of 21 shows as 21 followed by temp0C.
                temp.setText(weatherInfo.getCurrentTempC() + context.getString(R.string.temp0C));
            } else {
                temp.setText(weatherInfo.getCurrentTempF() + context.getString(R.string.temp0F));
            }
            // The icon resource is chosen from the current condition code.
            icon.setImageResource(WeatherUtils.getIconResource(weatherInfo.getCurrentCode()));
        } else {
            // Both are cleared explicitly, because a recycled row would otherwise keep the
            // previous city's temperature and icon.
            temp.setText("");
            icon.setImageDrawable(null);
        }
        ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.item_city_delete);
        // The listener is set on every bind, so a recycled row deletes the city it now shows.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityDatabaseHelper db = CityDatabaseHelper.getInstance(context);
                // When getInstance returns null nothing is deleted, but the list is still
                // reloaded.
                if (db != null) {
                    db.deleteCity(city);
                }
                // The adapter's own list is not changed here; reloadCities is left to refresh it.
                ActivityListCity.reloadCities();
            }
        });
        return convertView;
    }
}
