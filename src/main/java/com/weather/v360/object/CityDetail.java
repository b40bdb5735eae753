/*
 * Holds one saved city, with its place fields, its cached weather as JSON text and its last-update
 * time, and refreshes that weather over the network. updateWeather asks WeatherApi for the weather
 * at the city's woeid, converts the answer to JSON with Gson, and saves a copy of the city through
 * CityDatabaseHelper. Every answer also advances AppConfig.refreshedCityCount. Once that reaches
 * AppConfig.refreshCityCount, ActivityListCity.onRefreshFinished is called with the type that was
 * given to updateWeather. Callers must set both counters before sending a round of requests.
 */
package com.weather.v360.object;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.ui.ActivityListCity;
import com.weather.v360.utils.AppConfig;
import com.weather.v360.yahoo.WeatherApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * dateFormatLastUpdate uses "HH", a 24-hour clock, because ActivityListCity and the widget
 * services parse the text it writes back with it. dateFormatLastUpdateHour uses "hh", a 12-hour
 * clock with no AM/PM marker.
 */
public class CityDetail {
    public static final SimpleDateFormat dateFormatLastUpdate = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormatLastUpdateHour = new SimpleDateFormat("hh:mm");
    /**
     * Values for addType. The constructors leave addType at 0, which is neither of these.
     */
    public static int ADD_TYPE_APP = 3;
    public static int ADD_TYPE_WIDGET = 2;
    public int active;
    public int addType;
    public String city;
    public String cityId;
    public String cityName;
    public String country;
    public String countrycode;
    public int detailType;
    public String house;
    public int id;
    public int index;
    public int isMainWeather;
    public String latitude;
    public String line1;
    public String line2;
    public String line3;
    public String line4;
    public String lastUpdate;
    public String longitude;
    public String name;
    public String nameSearch;
    public String neighborhood;
    public float quality;
    public String street;
    /**
     * Stored as a double, although the full constructor takes it as an int.
     */
    public double timeZoneOffset;
    public String timeZoneName;
    public String weatherInfoJson;
    public String woeid;
    public String woetype;
    public String zipCode;

    public CityDetail() {
        this.isMainWeather = 0;
        this.addType = 0;
        this.index = 0;
    }

    public CityDetail(int id, String nameSearch, String zipCode, String woeid, String cityName, String country, String weatherInfoJson, int timeZoneOffset, String timeZoneName, String lastUpdate, int active, int detailType) {
        this.isMainWeather = 0;
        this.addType = 0;
        this.index = 0;
        this.id = id;
        this.nameSearch = nameSearch;
        this.zipCode = zipCode;
        this.woeid = woeid;
        this.cityName = cityName;
        this.country = country;
        this.weatherInfoJson = weatherInfoJson;
        this.timeZoneOffset = timeZoneOffset;
        this.timeZoneName = timeZoneName;
        this.lastUpdate = lastUpdate;
        this.active = active;
        this.detailType = detailType;
    }

    /**
     * Copies every field except isMainWeather and index, which keep the constructor's 0. Callers
     * that need those must set them afterwards, as updateWeather does for isMainWeather.
     */
    public CityDetail cloneCity() {
        CityDetail city = new CityDetail();
        city.id = this.id;
        city.nameSearch = this.nameSearch;
        city.zipCode = this.zipCode;
        city.weatherInfoJson = this.weatherInfoJson;
        city.timeZoneOffset = this.timeZoneOffset;
        city.timeZoneName = this.timeZoneName;
        city.lastUpdate = this.lastUpdate;
        city.active = this.active;
        city.detailType = this.detailType;
        city.addType = this.addType;
        city.woeid = this.woeid;
        city.cityName = this.cityName;
        city.country = this.country;
        city.latitude = this.latitude;
        city.longitude = this.longitude;
        city.name = this.name;
        city.line1 = this.line1;
        city.line2 = this.line2;
        city.line3 = this.line3;
        city.line4 = this.line4;
        city.house = this.house;
        city.street = this.street;
        city.neighborhood = this.neighborhood;
        city.city = this.city;
        city.countrycode = this.countrycode;
        city.woetype = this.woetype;
        city.quality = this.quality;
        return city;
    }

    @Override
    public String toString() {
        // Leaves out the cached weather JSON and timeZoneName. The weatherInfo= label is always
        // printed empty.
        return "CityDetail [id=" + this.id + ", nameSearch=" + this.nameSearch + ", zipCode=" + this.zipCode + ", weatherInfo=, timeZone=" + this.timeZoneOffset + ", lastUpdate=" + this.lastUpdate + ", active=" + this.active + ", detailType=" + this.detailType + ", isMainWeather=" + this.isMainWeather + ", addType=" + this.addType + ", woeid=" + this.woeid + ", cityName=" + this.cityName + ", country=" + this.country + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", name=" + this.name + ", line1=" + this.line1 + ", line2=" + this.line2 + ", line3=" + this.line3 + ", line4=" + this.line4 + ", house=" + this.house + ", street=" + this.street + ", neighborhood=" + this.neighborhood + ", city=" + this.city + ", countrycode=" + this.countrycode + ", woetype=" + this.woetype + ", quality=" + this.quality + "]";
    }

    /**
     * Each call builds its own request queue and stops it when the answer comes. A result is
     * written to the database, and the shared AppConfig counters are advanced.
     */
    public void updateWeather(final Context context, final int type) {
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        WeatherApi.requestWeather(this.woeid, "f", requestQueue, new WeatherApi.WeatherResponseListener() {
            @Override
            public void onWeatherResponse(WeatherInfo weatherInfo) {
                requestQueue.stop();
                // A null response is not saved, but it still counts toward this round.
                if (weatherInfo != null) {
                    String weatherInfoJsonTemp = new Gson().toJson(weatherInfo, WeatherInfo.class);
                    // The copy, not this object, receives the new JSON and time. This in-memory
                    // city keeps its old weather, and only what is passed to the database changes.
                    CityDetail databaseObject = CityDetail.this.cloneCity();
                    // These assignments repeat values that cloneCity already copied. Only
                    // weatherInfoJson, lastUpdate and isMainWeather differ from the plain clone.
                    databaseObject.id = CityDetail.this.id;
                    databaseObject.nameSearch = CityDetail.this.nameSearch;
                    databaseObject.zipCode = CityDetail.this.zipCode;
                    databaseObject.woeid = CityDetail.this.woeid;
                    databaseObject.cityName = CityDetail.this.cityName;
                    databaseObject.country = CityDetail.this.country;
                    databaseObject.weatherInfoJson = weatherInfoJsonTemp;
                    databaseObject.timeZoneOffset = CityDetail.this.timeZoneOffset;
                    // Stamped in the 24-hour yy-MM-dd HH:mm:ss form, so an answer at 2:07:09 PM
                    // stores 14:07:09 after the date part.
                    databaseObject.lastUpdate = CityDetail.dateFormatLastUpdate.format(Calendar.getInstance().getTime());
                    databaseObject.active = CityDetail.this.active;
                    databaseObject.detailType = CityDetail.this.detailType;
                    // Needed because cloneCity does not copy isMainWeather. Without this line, the
                    // copy would carry 0 instead of this city's value.
                    databaseObject.isMainWeather = CityDetail.this.isMainWeather;
                    CityDatabaseHelper db = CityDatabaseHelper.getInstance(context);
                    // If no database helper is available, the weather is dropped, but the counter
                    // below still advances.
                    if (db != null) {
                        db.updateCity(databaseObject);
                    }
                }
                // The refresh is finished once every city has answered
                AppConfig.refreshedCityCount += 1;
                // With three cities, refreshCityCount is 3, and the third answer to arrive, in
                // whatever order, triggers onRefreshFinished. type is passed through unchanged,
                // and ActivityListCity acts only when it is 0.
                if (AppConfig.refreshedCityCount >= AppConfig.refreshCityCount) {
                    ActivityListCity.onRefreshFinished(type);
                }
            }
        });
    }
}
