package com.weather.v360.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.List;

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
        london = saveCity("44418", "London", "United Kingdom", "Europe/London");
        paris = saveCity("615702", "Paris", "France", "Europe/Paris");
    }

    private void start() {
        activity = Robolectric.buildActivity(ActivityListCity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listViewCity);
    }

    private View row(int position) {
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
        View delete = list.getChildAt(1).findViewById(R.id.item_city_delete);
        assertTrue(delete.getGlobalVisibleRect(shown) && shown.height() == delete.getHeight());
        String when = ActivityListCity.lastUpdateFormat.format(CityDetail.dateFormatLastUpdate.parse(paris.lastUpdate));
        assertEquals(activity.getString(R.string.strDateCon) + " " + when, text(activity.getWindow().getDecorView(), R.id.textViewLastUpdate));
    }

    @Test
    public void refreshUpdatesEachCityKeepsTheMainOneAndRestoresTheButton() throws Exception {
        for (CityDetail city : new CityDetail[]{london, paris}) {
            city.lastUpdate = "17-01-01 01:00:00";
            city.weatherInfoJson = "{}";
            city.isMainWeather = city == paris ? 1 : 0;
            db.updateCity(city);
        }
        start();
        View refresh = activity.findViewById(R.id.imageButtonRefresh);
        refresh.performClick();
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarRefresh).getVisibility());

        await(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarRefresh).getVisibility());
        for (CityDetail city : db.getActiveCities()) {
            assertNotEquals("17-01-01 01:00:00", city.lastUpdate);
            assertNotEquals("{}", city.weatherInfoJson);
            assertEquals(city.woeid.equals(paris.woeid) ? 1 : 0, city.isMainWeather);
        }
    }

    @Test
    public void makesTheFirstCityMainWhenNoneIs() throws Exception {
        london.isMainWeather = 0;
        db.updateCity(london);
        start();
        assertEquals(1, db.getCityByWoeid(london.woeid).isMainWeather);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(AppConfig.ACTION_NOTIFICATION, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void deletingTheMainCityRemovesItAndMovesTheMainFlag() throws Exception {
        start();
        row(0).findViewById(R.id.item_city_delete).performClick();
        assertEquals(1, list.getCount());
        assertEquals("Paris", text(row(0), R.id.item_city_name));
        assertEquals(1, db.getCityByWoeid(paris.woeid).isMainWeather);
        assertEquals(null, db.getCityByWoeid(london.woeid));
    }
}
