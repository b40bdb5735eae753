/*
 * Robolectric tests of the city list screen. setUp calls StandIn.pointAppAtStandIn, clears the
 * city database and saves two cities. Each test then builds ActivityListCity through start(),
 * which must run before row() or text() because both read the list field it sets. The tests cover
 * the rows shown, the refresh button cycle, how the main-city flag is chosen and moved, the time
 * zone of stored update times, and a failed lookup that must still end the refresh without leaving
 * Volley dispatcher threads running.
 */
package com.weather.v360.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.weather.v360.StandIn;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.object.CityDetail;
import com.weather.v360.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import weather.daily.pro.forecast.R;

import static com.weather.v360.CityTestSupport.await;
import static com.weather.v360.CityTestSupport.saveCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityListCityTest {
    CityDatabaseHelper db;
    CityDetail london;
    CityDetail paris;
    ActivityListCity activity;
    ListView list;

    @Before
    public void setUp() throws Exception {
        StandIn.pointAppAtStandIn();
        StandIn.resetCityDatabase();
        db = CityDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The tests below rely on London being row 0 and the main city, and on Paris being row 1.
        london = saveCity("44418", "London", "United Kingdom", "Europe/London");
        paris = saveCity("615702", "Paris", "France", "Europe/Paris");
    }

    private void start() {
        activity = Robolectric.buildActivity(ActivityListCity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listViewCity);
    }

    private View row(int position) {
        // Passing no recycled view makes the adapter inflate and bind a fresh, detached row, so
        // the row's texts can be read even if the ListView never laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEveryCityWithWeatherAndTheLastUpdate() throws Exception {
        start();
        assertEquals(2, list.getCount());
        View first = row(0);
        assertEquals("London", text(first, R.id.item_city_name));
        assertEquals("United Kingdom", text(first, R.id.item_city_country));
        assertEquals("10°C", text(first, R.id.item_city_temp));
        assertEquals("Paris", text(row(1), R.id.item_city_name));
        Rect shown = new Rect();
        // getChildAt reads the row the ListView actually laid out, unlike row(), so its visible
        // rectangle is real; the full-height check fails if the delete button is clipped.
        View delete = list.getChildAt(1).findViewById(R.id.item_city_delete);
        assertTrue(delete.getGlobalVisibleRect(shown) && shown.height() == delete.getHeight());
        // The expected label is rebuilt by parsing Paris's stored lastUpdate with the storage
        // format and reformatting it with the activity's display format.
        String when = ActivityListCity.lastUpdateFormat.format(CityDetail.dateFormatLastUpdate.parse(paris.lastUpdate));
        assertEquals(activity.getString(R.string.strDateCon) + " " + when, text(activity.getWindow().getDecorView(), R.id.textViewLastUpdate));
    }

    @Test
    public void refreshUpdatesEachCityKeepsTheMainOneAndRestoresTheButton() throws Exception {
        // Both cities get a fixed old lastUpdate and empty JSON, so the test can tell afterwards
        // that the refresh rewrote each one. Paris is made main so a refresh that moved the flag
        // back to London would be caught.
        for (CityDetail city : new CityDetail[]{london, paris}) {
            city.lastUpdate = "17-01-01 01:00:00";
            city.weatherInfoJson = "{}";
            city.isMainWeather = city == paris ? 1 : 0;
            db.updateCity(city);
        }
        start();
        View refresh = activity.findViewById(R.id.imageButtonRefresh);
        refresh.performClick();
        // While the refresh runs, the button is hidden and the progress bar shown; await polls
        // until the button returns, which marks the end of the refresh.
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarRefresh).getVisibility());

        await(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarRefresh).getVisibility());
        for (CityDetail city : db.getActiveCities()) {
            assertNotEquals("17-01-01 01:00:00", city.lastUpdate);
            assertNotEquals("{}", city.weatherInfoJson);
            // Paris alone must still hold a flag of 1 after the refresh.
            assertEquals(city.woeid.equals(paris.woeid) ? 1 : 0, city.isMainWeather);
        }
    }

    @Test
    public void makesTheFirstCityMainWhenNoneIs() throws Exception {
        london.isMainWeather = 0;
        db.updateCity(london);
        start();
        // Only start ran, with no clicks, so the activity itself set the flag; the last broadcast
        // sent must carry the notification action.
        assertEquals(1, db.getCityByWoeid(london.woeid).isMainWeather);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(AppConfig.ACTION_NOTIFICATION, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void deletingTheMainCityRemovesItAndMovesTheMainFlag() throws Exception {
        start();
        // London is row 0 and the main city. Deleting it must shrink the list, hand the flag to
        // Paris and remove London's row from the database, where getCityByWoeid then returns null.
        row(0).findViewById(R.id.item_city_delete).performClick();
        assertEquals(1, list.getCount());
        assertEquals("Paris", text(row(0), R.id.item_city_name));
        assertEquals(1, db.getCityByWoeid(paris.woeid).isMainWeather);
        assertEquals(null, db.getCityByWoeid(london.woeid));
    }

    @Test
    public void anAfternoonRefreshStoresATimeThatReadsBackAsTheAfternoon() throws Exception {
        // dateFormatLastUpdate is static and shared by every test, so its zone is saved here and
        // restored in the finally block.
        TimeZone zone = CityDetail.dateFormatLastUpdate.getTimeZone();
        // a zone where it is now between 15:00 and 16:00
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        // The offset 15 minus the GMT hour puts local time in the 15:00 hour. For example, GMT
        // 09:xx gives "GMT+6", and GMT 20:xx gives "GMT-5" because %+d always prints a sign. An
        // afternoon hour means a stored time that lost the hours past noon would parse back hours
        // early and fail the age check.
        CityDetail.dateFormatLastUpdate.setTimeZone(TimeZone.getTimeZone(String.format("GMT%+d", 15 - hour)));
        try {
            start();
            View refresh = activity.findViewById(R.id.imageButtonRefresh);
            refresh.performClick();
            await(() -> refresh.getVisibility() == View.VISIBLE);
            for (CityDetail city : db.getActiveCities()) {
                // Read back in the same zone, the stored time must lie within the last minute,
                // neither in the future nor older.
                long age = System.currentTimeMillis() - CityDetail.dateFormatLastUpdate.parse(city.lastUpdate).getTime();
                assertTrue(city.lastUpdate, age >= 0 && age < 60000);
            }
        } finally {
            CityDetail.dateFormatLastUpdate.setTimeZone(zone);
        }
    }

    /**
     * Scans every live thread in the JVM, so a Volley request queue left started shows up as a
     * higher count of cache and network dispatchers.
     */
    private static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof CacheDispatcher || thread instanceof NetworkDispatcher) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aCityTheServerDoesNotKnowStillEndsTheRefreshAndNoQueueIsLeftRunning() throws Exception {
        // Woeid "1" stands for a city the server does not know. The remaining fields make saveCity
        // store an active city with the same old lastUpdate used above.
        CityDetail unknown = new CityDetail();
        unknown.woeid = "1";
        unknown.cityName = "Atlantis";
        unknown.country = "Nowhere";
        unknown.active = 1;
        unknown.zipCode = "0";
        unknown.lastUpdate = "17-01-01 01:00:00";
        unknown.weatherInfoJson = "{}";
        db.saveCity(unknown);
        start();
        // The baseline is taken after start, so threads from earlier tests or from the activity's
        // own startup are not counted against the refresh.
        int threads = volleyThreads();
        View refresh = activity.findViewById(R.id.imageButtonRefresh);
        refresh.performClick();

        await(() -> refresh.getVisibility() == View.VISIBLE);
        // The failed lookup leaves this row's lastUpdate untouched, yet the button must still come
        // back.
        assertEquals("17-01-01 01:00:00", db.getCityByWoeid("1").lastUpdate);
        // Dispatcher threads stop asynchronously after their queue is stopped, so the count is
        // polled rather than checked once.
        await(() -> volleyThreads() <= threads);
    }
}
