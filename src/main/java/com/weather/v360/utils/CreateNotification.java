/*
 * Broadcast receiver that posts an ongoing status-bar notification with the current weather of the
 * main city, when the live-condition setting is on (it defaults to on). onReceive stores the
 * context and preferences that showNotification reads, so showNotification must not run before
 * onReceive. The city comes from the database helper, falling back to the first active city. Its
 * stored JSON is parsed into WeatherInfo, formatted in the chosen temperature unit and drawn into
 * a custom RemoteViews layout. The current temperature also picks a matching status-bar icon
 * through resolveIconId.
 */
package com.weather.v360.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.object.CityDetail;
import com.weather.v360.ui.MainWeatherActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import weather.daily.pro.forecast.R;

public class CreateNotification extends BroadcastReceiver {

    /**
     * A fixed id lets the cancel call remove, and each notify replace, the previous weather
     * notification.
     */
    public static int notificationId = 1121334;
    /**
     * Formats only the date, without a time, for the last-update label.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
    public SharedPreferences prefs;
    Context context;
    /**
     * These fields pass values from showNotification to resolveIconId and the layout; iconName
     * holds the bare temperature until resolveIconId turns it into a drawable name.
     */
    String weatherDesc = "", tempText = "", minMaxText = "",
            locationText = "", appName = "", iconName, tempUnit = "1";
    int iconRes = R.drawable.logo_weather;
    CityDetail mainCity = null;
    String logTag = CreateNotification.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkCore.log(logTag, "CreateNotification::onReceive");

        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs.getBoolean("setting_wea_live_condition", true)) {
            showNotification();
        }
    }

    public void showNotification() {
        SdkCore.log(logTag, "createNotification Notification view");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).
                cancel(notificationId);

        // Unit "1" means Celsius and "0" Fahrenheit; any other stored value falls back to Celsius
        // in the branches below.
        tempUnit = prefs.getString("setting_wea_tem_unit", "1");
        try {
            CityDatabaseHelper helper = CityDatabaseHelper.getInstance(context);
            mainCity = helper.getDefaultCity();
            // With no default city the first active city is used; if there is none, mainCity stays
            // null and only the final else branch runs, which logs and posts nothing.
            if(mainCity == null) {
                SdkCore.logError("Main City not yet configured, fix: select first city in active list");
                List<CityDetail> list = helper.getActiveCities();
                if(list != null && list.size() > 0 ) {
                    mainCity = list.get(0);
                } else SdkCore.logError(logTag, "create Notification failed bc no city found");
            }
        } catch (Exception e) {
            // A database error is printed and leaves mainCity unchanged, so the null check below
            // decides whether anything is shown.
            e.printStackTrace();
        }

        if(mainCity != null) {
            Gson gson = new Gson();
            WeatherInfo weatherInfo = gson.fromJson(mainCity.weatherInfoJson, WeatherInfo.class);
            // Gson returns null for null or empty JSON, and in that case no notification is
            // posted.
            if(weatherInfo == null) {
                SdkCore.logError(logTag, "Weather info of main city empty");
                return;
            }

            String degree0C = context.getResources().getString(R.string.temp0C);
            String degree0F;
            if (tempUnit.equalsIgnoreCase("1")) {
                // iconName gets the raw temperature, such as "-3", for the icon lookup; minMaxText
                // joins the first forecast's low and high, so a low of 12 and a high of 20 give
                // 12, the unit, a slash, 20 and the unit again.
                iconName = weatherInfo.getCurrentTempC() + "";
                tempText = weatherInfo.getCurrentTempC() + degree0C;
                minMaxText = String.format("%s%s/%s%s",
                        weatherInfo.getForecastInfo1().getForecastTempLowC(), degree0C,
                        weatherInfo.getForecastInfo1().getForecastTempHighC(), degree0C);
            } else if (tempUnit.equalsIgnoreCase("0")) {
                iconName = weatherInfo.getCurrentTempF() + "";
                degree0F = context.getResources().getString(R.string.temp0F);
                tempText = weatherInfo.getCurrentTempF() + degree0F;
                minMaxText = String.format("%s%s/%s%s",
                        weatherInfo.getForecastInfo1().getForecastTempLowF(), degree0F,
                        weatherInfo.getForecastInfo1().getForecastTempHighF(), degree0F);

            } else {
                iconName = weatherInfo.getCurrentTempC() + "";
                tempText = weatherInfo.getCurrentTempC() + degree0C;
                minMaxText = String.format("%s%s/%s%s",
                        weatherInfo.getForecastInfo1().getForecastTempLowC(), degree0C,
                        weatherInfo.getForecastInfo1().getForecastTempHighC(), degree0C);
            }

            weatherDesc = ConditionTexts.getConditionText(context, weatherInfo.getCurrentCode());
            locationText = String.format("%s,%s", weatherInfo.getLocationCity(), weatherInfo.getLocationCountry());

            appName = context.getResources().getString(R.string.app_name);
            iconRes = WeatherUtils.getIconResource(weatherInfo.getCurrentCode());

            // Must run after iconName is set above, because resolveIconId rewrites iconName in
            // place.
            int iconId = resolveIconId();

            Intent intent = new Intent(context, MainWeatherActivity.class);
            // Tapping the notification opens MainWeatherActivity.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context, 0, intent, 0);

            Notification notification;
            // API 11 and above build through NotificationCompat.Builder; below that the Notification fields are set by
            // hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(iconId)
                        .setContentTitle(tempText)
                        .setContentText(weatherDesc)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(false);
                notification = builder.build();
                notification.when = System.currentTimeMillis();
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    notification.when = -3 * System.currentTimeMillis();
                }
            } else {
                // Below API 11 only the icon, ticker text and time are set here; the visible
                // content comes from the RemoteViews attached below.
                notification = new Notification();
                notification.icon = iconId;
                notification.tickerText = tempText;
                notification.when = System.currentTimeMillis();
            }

            // Assigning rather than adding the flag replaces any flags the builder set; with
            // FLAG_NO_CLEAR, clear-all leaves the notification in place, and it goes only through
            // the cancel call or the next notify with the same id.
            notification.flags = Notification.FLAG_NO_CLEAR;

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.notify_default);

            remoteViews.setTextViewText(R.id.tv_NotificationTemp, tempText);
            remoteViews.setTextViewText(R.id.tv_NotificationDesc, weatherDesc);
            remoteViews.setTextViewText(R.id.tv_NotificationMinMax, minMaxText);
            remoteViews.setTextViewText(R.id.tv_NotificationLocation, locationText);
            remoteViews.setTextViewText(R.id.tv_NotificationAppName, appName);
            remoteViews.setTextViewText(R.id.tv_NotificationlastUpdate, dateFormat.format(Calendar.getInstance().getTime()));
            remoteViews.setImageViewResource(R.id.image, iconRes);


            // The custom view replaces the builder's title and text layout on both API paths.
            notification.contentView = remoteViews;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        } else {
            SdkCore.logError(logTag, "Main City not yet configed");
        }
    }

    /**
     * resolve the status bar icon for the current temperature
     *
     * @return drawable resource, the app logo if none matches
     */

    private int resolveIconId() {
        // Starts with the app logo, which is returned when no drawable matches or the lookup
        // throws.
        int iconId = R.drawable.logo_weather;
        try {
            // Minus signs become "min_" and a prefix is added, so "-5" becomes "notif_min_5" and
            // "23" becomes "notif_23"; an empty name skips this and is looked up unchanged, which
            // finds nothing.
            if (iconName.length() > 0) {
                iconName = iconName.replace("-", "min_");
                iconName = "notif_" + iconName;
            }
            // getIdentifier returns 0 when the package has no drawable with that name, which keeps
            // the default icon.
            int identifier = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            if (identifier != 0) {
                iconId = identifier;
            }
        } catch (Exception ex) {

        }
        return iconId;
    }

}
