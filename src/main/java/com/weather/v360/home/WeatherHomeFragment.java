/*
 * Shows one city's current weather and five-day forecast as a pager page. newInstance sets the
 * city and parses its stored weather JSON, and onCreate restores that state after recreation and
 * reads the unit preferences. onCreateView inflates the layout, gathers its views into a
 * WeatherViews holder and wires the buttons, then calls bindWeather only when both the city and
 * its weather are present. bindWeather formats every value for the chosen units, fills the views,
 * keeps the holder in viewHolder and calls updateTime to show the clock in the city's own time
 * zone. bindWeather depends on the fields set in onCreate, so it must run after onCreate.
 */
package com.weather.v360.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.FreeApp_Activity;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.weather.ForecastInfo;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.object.CityDetail;
import com.weather.v360.ui.addNewActivity.ActivityAddCity;
import com.weather.v360.utils.AppConfig;
import com.weather.v360.utils.ConditionTexts;
import com.weather.v360.utils.DayNames;
import com.weather.v360.utils.WeatherUtils;

import java.util.Calendar;
import java.util.TimeZone;

import weather.daily.pro.forecast.R;

public final class WeatherHomeFragment extends Fragment {
    static String TAG = "WeatherHomeFragment";
    private CityDetail cityDetail = null;
    private WeatherInfo weatherInfo;
    SharedPreferences preferences;
    String tempUnitSymbol = "";
    String windSpeedUnit = "";
    int tempUnit;
    int position = -1;
    /**
     * Receives share clicks from this page; the pager adapter registers itself here in getItem.
     */
    private ActionListener listener;
    private Activity activity;

    public interface ActionListener {
        void onAction(int type, View view);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Fields are set directly rather than through arguments, so after the fragment is recreated
     * they come back only from the saved-state bundle read in onCreate.
     */
    public static WeatherHomeFragment newInstance(CityDetail cityDetail, int position) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        fragment.cityDetail = cityDetail;
        fragment.position = position;

        // The "addCity" placeholder page and a city with no stored JSON leave weatherInfo null, so
        // onCreateView skips binding and the add-city button stays visible.
        if (fragment.cityDetail != null && !fragment.cityDetail.cityName.equalsIgnoreCase("addCity") &&
                fragment.cityDetail.weatherInfoJson != null && fragment.cityDetail.weatherInfoJson.length() > 0) {
            fragment.weatherInfo = new Gson().fromJson(fragment.cityDetail.weatherInfoJson, WeatherInfo.class);
        } else {
            fragment.weatherInfo = null;
        }
        SdkCore.logTagged(TAG, "newInstance:" + cityDetail.cityName);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in onSaveInstanceState. The whole CityDetail is stored there,
        // not just the weather JSON.
        if (savedInstanceState != null && savedInstanceState.containsKey("WeatherInfoJson")) {
            CityDetail savedCity = new Gson().fromJson(savedInstanceState.getString("WeatherInfoJson"), CityDetail.class);
            SdkCore.logTagged(TAG, "Load old city data from savedInstanceState: "
                    + (cityDetail != null ? cityDetail.cityName : null));
            // Saved data is used only when the fragment was recreated without newInstance, and
            // only when its weather JSON is longer than 50 characters.
            if (cityDetail == null && savedCity != null && savedCity.weatherInfoJson != null && savedCity.weatherInfoJson.length() > 50) {
                cityDetail = savedCity;
                weatherInfo = new Gson().fromJson(savedCity.weatherInfoJson, WeatherInfo.class);
            }
        }
        // This host activity is kept for the click handlers and the image loader used later in
        // bindWeather.
        activity = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A stored "1" selects the Celsius symbol and any other integer selects Fahrenheit; a
        // value that is not an integer makes parseInt throw.
        tempUnit = Integer.parseInt(preferences.getString("setting_wea_tem_unit", "1"));
        if (tempUnit == 1) {
            tempUnitSymbol = getString(R.string.temp0C);
        } else {
            tempUnitSymbol = getString(R.string.temp0F);
        }

        // bindWeather compares this value without regard to case, so "MPH" and "mph" behave the
        // same.
        windSpeedUnit = preferences.getString("setting_wea_win_speed_unit", "mph");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = null;
        WeatherViews views = null;

        // views is a fresh local here, so this block runs on every call and the layout is
        // always inflated anew.
        if (null == views) {
            rootView = inflater.inflate(R.layout.item_weather_home_2, container, false);
            views = new WeatherViews();

            views.day1 = (TextView) rootView.findViewById(R.id.w_day_1);
            views.day2 = (TextView) rootView.findViewById(R.id.w_day_2);
            views.day3 = (TextView) rootView.findViewById(R.id.w_day_3);
            views.day4 = (TextView) rootView.findViewById(R.id.w_day_4);
            views.day5 = (TextView) rootView.findViewById(R.id.w_day_5);

            views.hiLow1 = (TextView) rootView.findViewById(R.id.w_hilow_1);
            views.hiLow2 = (TextView) rootView.findViewById(R.id.w_hilow_2);
            views.hiLow3 = (TextView) rootView.findViewById(R.id.w_hilow_3);
            views.hiLow4 = (TextView) rootView.findViewById(R.id.w_hilow_4);
            views.hiLow5 = (TextView) rootView.findViewById(R.id.w_hilow_5);

            views.icon1 = (ImageView) rootView.findViewById(R.id.img_icon_1);
            views.icon2 = (ImageView) rootView.findViewById(R.id.img_icon_2);
            views.icon3 = (ImageView) rootView.findViewById(R.id.img_icon_3);
            views.icon4 = (ImageView) rootView.findViewById(R.id.img_icon_4);
            views.icon5 = (ImageView) rootView.findViewById(R.id.img_icon_5);

            views.condition1 = (TextView) rootView.findViewById(R.id.w_condition_1);
            views.condition2 = (TextView) rootView.findViewById(R.id.w_condition_2);
            views.condition3 = (TextView) rootView.findViewById(R.id.w_condition_3);
            views.condition4 = (TextView) rootView.findViewById(R.id.w_condition_4);
            views.condition5 = (TextView) rootView.findViewById(R.id.w_condition_5);

            views.weatherIcon = (ImageView) rootView.findViewById(R.id.img_weather);
            views.temp = (TextView) rootView.findViewById(R.id.w_temp);
            views.feelsLike = (TextView) rootView.findViewById(R.id.w_feels_like);
            views.condition = (TextView) rootView.findViewById(R.id.w_cond);

            views.humidity = (TextView) rootView.findViewById(R.id.w_humi);
            views.pressure = (TextView) rootView.findViewById(R.id.w_pressure);
            views.city = (TextView) rootView.findViewById(R.id.w_city);
            views.country = (TextView) rootView.findViewById(R.id.w_country);
            views.lowHigh = (TextView) rootView.findViewById(R.id.w_low_high);
            views.sunrise = (TextView) rootView.findViewById(R.id.w_sunrise);
            views.sunset = (TextView) rootView.findViewById(R.id.w_sunset);
            views.wind = (TextView) rootView.findViewById(R.id.w_wind);
            views.lastUpdate = (TextView) rootView.findViewById(R.id.textViewLastUpdate);

            views.dayOfWeek = (TextView) rootView.findViewById(R.id.textViewDayOffWeek);
            views.month = (TextView) rootView.findViewById(R.id.textViewMonth);
            views.dateOfMonth = (TextView) rootView.findViewById(R.id.textViewDateOfMonth);
            views.hour = (TextView) rootView.findViewById(R.id.textViewHour);
            views.minute = (TextView) rootView.findViewById(R.id.textViewMinute);
            views.amPm = (TextView) rootView.findViewById(R.id.textViewAPM);
            views.minTemp = (TextView) rootView.findViewById(R.id.w_min_temp);
            views.maxTemp = (TextView) rootView.findViewById(R.id.w_max_temp);

            views.backgroundWeather = (ImageView) rootView.findViewById(R.id.background_weather);
            views.shareButton = (ImageButton) rootView.findViewById(R.id.imageButtonShareWeather);
            // The share click does not act here: it reports type 0 with no view to whatever
            // listener was set, and does nothing if none was.
            views.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(0, null);
                    }
                }
            });

            // Opens the activity named FreeApp_Activity on top of the host.
            views.giftButton = (ImageButton) rootView.findViewById(R.id.imageButtonGift);
            views.giftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FreeApp_Activity.class);
                    activity.startActivity(intent);
                }
            });

            views.addCityButton = (ImageButton) rootView.findViewById(R.id.imageButtonAddCity);
            views.addCityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ActivityAddCity.class);
                    activity.startActivity(intent);
                }
            });
            views.layout = (RelativeLayout) rootView.findViewById(R.id.weatherFragmentLayout);

            rootView.setTag(views);
        }

        // The add-city button is hidden only on pages that were actually filled with weather data.
        if (cityDetail != null && weatherInfo != null) {
            bindWeather(views);

            views.addCityButton.setVisibility(View.GONE);
        }

        return rootView;
    }

    private void bindWeather(WeatherViews views) {

        // The background photo name comes from the current condition icon, for example the icon
        // name plus ".jpg" appended to the configured base URL, and is loaded asynchronously with
        // a fade-in.
        String imageUrl = AppConfig.photoBaseUrl +
                WeatherUtils.getIconName(weatherInfo.getCurrentConditionIconURL()) + ".jpg";
        AQuery aq = new AQuery(activity);
        aq.id(views.backgroundWeather).image(imageUrl, false, true, 720, 0, null, AQuery.FADE_IN_FILE, 0.0F);

        String currentTemp = null;
        String currentHilow = null;
        String currentHigh = null;
        String currentLow = null;
        String currentLike = null;
        String current_Wind = null;
        String current_Pressure = null;
        String current_Humidity = null;
        String current_Condition = null;
        String current_Sunrise = null;
        String current_Sunset = null;
        String current_wind_direction = null;
        String current_Country = null;

        // Maps the current condition code to a drawable used for the small weather icon.
        int currentIconRes = WeatherUtils.getIconResource(weatherInfo.getCurrentCode());

        // Both branches read only today's entry, getForecastInfo1, for the high, low and
        // feels-like values, so that entry must not be null.
        if (tempUnit == 1) {

            currentTemp = weatherInfo.getCurrentTempC() + tempUnitSymbol;
            // For example a high of 25 and a low of 14 produce "25", the unit symbol, "/14" and
            // the symbol again.
            currentHilow = weatherInfo.getForecastInfo1().getForecastTempHighC() + tempUnitSymbol + "/" + weatherInfo.getForecastInfo1().getForecastTempLowC() + tempUnitSymbol;
            currentHigh = weatherInfo.getForecastInfo1().getForecastTempHighC() + tempUnitSymbol;
            currentLow = weatherInfo.getForecastInfo1().getForecastTempLowC() + tempUnitSymbol;
            // Feels-like is the average of the current temperature and today's forecast low, for
            // example 20 and 14 average to 17.
            currentLike = getResources().getString(R.string.like_cur_tem)+ " "
                    + (weatherInfo.getCurrentTempC() + weatherInfo.getForecastInfo1().getForecastTempLowC()) / 2 + tempUnitSymbol;
        } else {

            currentTemp = weatherInfo.getCurrentTempF() + tempUnitSymbol;
            currentHilow = weatherInfo.getForecastInfo1().getForecastTempHighF() + tempUnitSymbol + "/" + weatherInfo.getForecastInfo1().getForecastTempLowF() + tempUnitSymbol;
            currentHigh = weatherInfo.getForecastInfo1().getForecastTempHighF() + tempUnitSymbol;
            currentLow = weatherInfo.getForecastInfo1().getForecastTempLowF() + tempUnitSymbol;
            currentLike = getResources().getString(R.string.like_cur_tem) + " "
                    + (weatherInfo.getCurrentTempF() + weatherInfo.getForecastInfo1().getForecastTempLowF()) / 2 + tempUnitSymbol;
        }

        if (windSpeedUnit.equalsIgnoreCase("mph")) {
            // The speed is shown exactly as received, with no parsing.
            current_Wind = (weatherInfo.getWindSpeed() + " mph");

        } else if (windSpeedUnit.equalsIgnoreCase("km/h")) {
            // This branch and the m/s branch need the wind speed to parse as a number. If
            // parsing fails, current_Wind stays null and the wind view receives null.
            try {

                // Converts mph to km/h and rounds to a whole number, for example "10" becomes
                // 16.09 and shows as "16 kph".
                current_Wind = Math.round(Float.parseFloat(weatherInfo.getWindSpeed()) * 1.609f) + " kph";
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (windSpeedUnit.equalsIgnoreCase("m/s")) {
            try {
                // Converts mph to m/s and rounds, for example "10" becomes 4.47 and shows as "4
                // mps".
                current_Wind = Math.round(Float.parseFloat(weatherInfo.getWindSpeed()) * 0.447f)
                        + " mps";
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Any unrecognised unit setting falls back to the mph text.
            current_Wind = weatherInfo.getWindSpeed() + " mph";
        }

        current_Pressure = getResources().getString(R.string.pressure) + ": " + weatherInfo.getAtmospherePressure();

        current_Humidity =( getResources().getString(R.string.humidity)
                + ": " + weatherInfo.getAtmosphereHumidity() + " %");

        // The condition text is looked up from the numeric code, not taken from the weather data
        // as a string.
        current_Condition = ConditionTexts.getConditionText(getActivity(), weatherInfo.getCurrentCode());

        current_Sunrise = (getResources().getString(R.string.sun_rise)
                + weatherInfo.getAstronomySunrise());

        current_Sunset = (getResources().getString(R.string.sun_set)
                + weatherInfo.getAstronomySunset());

        current_wind_direction = (getResources().getString(R.string.wind_direc)
                + weatherInfo.getWindDirection());

        current_Country = weatherInfo.getLocationCountry();


        views.temp.setText(currentTemp);
        views.weatherIcon.setImageResource(currentIconRes);
        views.feelsLike.setText(currentLike);
        views.condition.setText(current_Condition);
        views.humidity.setText(current_Humidity);

        views.pressure.setText(current_Pressure);
        // String.valueOf turns a missing city or country into the text "null" rather than
        // throwing.
        views.city.setText(String.valueOf(weatherInfo.getLocationCity()));
        views.country.setText(String.valueOf(current_Country));
        views.minTemp.setText(currentLow);
        views.maxTemp.setText(currentHigh);

        views.lowHigh.setText(currentHilow);

        views.sunrise.setText(current_Sunrise);
        views.sunset.setText(current_Sunset);
        views.wind.setText(current_Wind);

        // The forecast list must hold at least five entries; with fewer, get(i) throws
        // IndexOutOfBoundsException and binding stops partway.
        for (int i = 0; i < 5; i++) {

            ForecastInfo forecast = weatherInfo.getForecastInfoList().get(i);

            String hiLow = null;

            // Uses the same unit choice as the current conditions, so every row and the header
            // show the same symbol.
            if (tempUnit == 1) {
                hiLow = forecast.getForecastTempHighC() + tempUnitSymbol
                        + "/"
                        + forecast
                        .getForecastTempLowC() + tempUnitSymbol;
            } else {
                hiLow = forecast.getForecastTempHighF() + tempUnitSymbol
                        + "/"
                        + forecast
                        .getForecastTempLowF() + tempUnitSymbol;
            }


            // Index 0 to 4 fills rows 1 to 5 of the holder, in list order.
            if (i == 0) {
                // The day value is turned into a string before being localised into a day name.
                views.day1.setText(WeatherUtils.getLocalizedDay(forecast.getForecastDay()
                        + "", getActivity()));
                views.hiLow1.setText(hiLow);
                views.icon1.setImageResource(WeatherUtils
                        .getIconResource(forecast.getForecastCode()));
                views.condition1.setText(ConditionTexts
                        .getConditionText(getActivity(), forecast.getForecastCode()));
            } else if (i == 1) {
                views.day2.setText(WeatherUtils.getLocalizedDay(forecast.getForecastDay()
                        + "", getActivity()));
                views.hiLow2.setText(hiLow);
                views.icon2.setImageResource(WeatherUtils
                        .getIconResource(forecast.getForecastCode()));
                views.condition2.setText(ConditionTexts
                        .getConditionText(getActivity(), forecast.getForecastCode()));
            } else if (i == 2) {
                views.day3.setText(WeatherUtils.getLocalizedDay(forecast.getForecastDay()
                        + "", getActivity()));
                views.hiLow3.setText(hiLow);
                views.icon3.setImageResource(WeatherUtils
                        .getIconResource(forecast.getForecastCode()));
                views.condition3.setText(ConditionTexts
                        .getConditionText(getActivity(), forecast.getForecastCode()));
            } else if (i == 3) {
                views.day4.setText(WeatherUtils.getLocalizedDay(forecast.getForecastDay()
                        + "", getActivity()));
                views.hiLow4.setText(hiLow);
                views.icon4.setImageResource(WeatherUtils
                        .getIconResource(forecast.getForecastCode()));
                views.condition4.setText(ConditionTexts
                        .getConditionText(getActivity(), forecast.getForecastCode()));
            } else if (i == 4) {
                views.day5.setText(WeatherUtils.getLocalizedDay(forecast.getForecastDay()
                        + "", getActivity()));
                views.hiLow5.setText(hiLow);
                views.icon5.setImageResource(WeatherUtils
                        .getIconResource(forecast.getForecastCode()));
                views.condition5.setText(ConditionTexts
                        .getConditionText(getActivity(), forecast.getForecastCode()));
            }

        }

        // The last-update text comes from the stored city record, not from the parsed weather.
        views.lastUpdate.setText(cityDetail.lastUpdate);

        // The holder must be stored before updateTime runs, because updateTime does nothing while
        // viewHolder is null.
        viewHolder = views;
        updateTime();
    }

    /**
     * Holds the views of the most recent bind. It is set only in bindWeather, and updateTime reads
     * it.
     */
    WeatherViews viewHolder = null;

    /**
     * Shows the current date and a 12-hour clock in the city's time zone. An unknown zone id makes
     * TimeZone fall back to GMT. Any exception, such as a null city, is logged and not rethrown,
     * leaving the clock views as they were.
     */
    private void updateTime() {
        try {
            if (viewHolder != null) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(cityDetail.timeZoneName));
                viewHolder.dateOfMonth.setText(new StringBuilder("" + calendar.get(Calendar.DATE)));
                viewHolder.dayOfWeek.setText(DayNames.getDayName(getActivity(), calendar.get(Calendar.DAY_OF_WEEK)));
                // Calendar months start at 0, so one is added; March is shown as "/3".
                viewHolder.month.setText(new StringBuilder("/").append("" + (calendar.get(Calendar.MONTH) + 1)));
                // Calendar.HOUR runs 0 to 11, so noon and midnight show as "12". Minutes are
                // zero-padded, for example "07".
                viewHolder.hour.setText(String.format("%d", calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)));
                viewHolder.minute.setText(String.format("%02d", calendar.get(Calendar.MINUTE)));
                // Shows am or pm for the city's local time, not the device's.
                if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                    viewHolder.amPm.setText("am");
                } else {
                    viewHolder.amPm.setText("pm");
                }
            }
        } catch (Exception e) {
            SdkCore.logException(e);
        }
    }

    /**
     * Holds the views of one inflated page so bindWeather and updateTime need not look them up
     * again. The numbered groups 1 to 5 are the forecast rows filled by loop index 0 to 4.
     */
    static class WeatherViews {
        TextView day1, hiLow1, condition1;
        ImageView icon1;
        TextView day2, hiLow2, condition2;
        ImageView icon2;
        TextView day3, hiLow3, condition3;
        ImageView icon3;
        TextView day4, hiLow4, condition4;
        ImageView icon4;
        TextView day5, hiLow5, condition5;
        ImageView icon5;

        ImageView weatherIcon;
        TextView temp, minTemp, maxTemp, feelsLike, condition, humidity,
                city, country, lowHigh, sunrise, sunset, wind, pressure, lastUpdate, dayOfWeek, month, dateOfMonth, hour, minute, amPm;
        ImageButton shareButton, giftButton, addCityButton;
        ImageView backgroundWeather;
        RelativeLayout layout;
    }

    /**
     * Saves the full CityDetail as JSON so that onCreate can restore it. The placeholder page
     * saves nothing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (cityDetail != null && !cityDetail.cityName.equalsIgnoreCase("addCity")) {
            String json = new Gson().toJson(cityDetail);
            outState.putString("WeatherInfoJson", json);
        }
    }

    /**
     * The title follows the page being resumed, using the city's stored name.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cityDetail != null) {
            getActivity().setTitle(cityDetail.cityName);
        }
    }
}
