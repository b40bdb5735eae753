/*
 * Tests the add-city screen end to end. Each test resets the city database through StandIn, starts
 * ActivityAddCity through start and types into the location field. A search is then set off by the
 * timer, the button or the keyboard action, and the test reads the rows it fills into the city
 * list. Searches and weather loads finish off the main thread, so results are awaited with
 * CityTestSupport.await rather than read at once. Picking a row saves the place as the main city
 * and closes the screen; failures, empty results and a missing network show up in the progress
 * dialog, toasts and help text.
 */
package com.weather.v360.ui.addNewActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnedor.lib.model.yahooCity.PlaceDetail;
import com.selnedor.lib.util.ProgressHudDialog;
import com.weather.v360.StandIn;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.object.CityDetail;
import com.weather.v360.utils.AppConfig;
import com.weather.v360.utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import weather.daily.pro.forecast.R;

import static com.weather.v360.CityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddCityTest {
    ActivityAddCity activity;
    EditText input;
    ListView list;

    @Before
    public void setUp() throws Exception {
        StandIn.pointAppAtStandIn();
        StandIn.resetCityDatabase();
    }

    private void start(Intent intent) {
        // A null intent starts a plain search; the detect-location test passes an intent with a
        // FROM extra instead.
        activity = Robolectric.buildActivity(ActivityAddCity.class, intent).setup().get();
        input = (EditText) activity.findViewById(R.id.location);
        list = (ListView) activity.findViewById(R.id.cityList);
    }

    private String row(int position) {
        // Renders the adapter's row view and reads its city text, which has the form name,country.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.cityName)).getText().toString();
    }

    @Test
    public void typingSearchesAfterTheTwoSecondPause() throws Exception {
        start(null);
        input.setText("London");
        // The search delay runs on the main looper's clock, not real time: 1900 ms of looper time
        // plus a real 300 ms sleep still leaves the list empty, and only the last 100 ms, reaching
        // 2000, starts the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> list.getCount() == 2);
        assertEquals("London,United Kingdom", row(0));
        assertEquals("London,Canada", row(1));
    }

    @Test
    public void leavingBeforeThePauseEndsSearchesNothing() throws Exception {
        start(null);
        input.setText("London");
        // Finishing the screen before the 2000 ms have passed must cancel the pending search,
        // which shows as no ProgressHudDialog.
        activity.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressHudDialog);
    }

    @Test
    public void aNameWithAQuoteIsSearchedAsTypedAndItsRowGivesThePlace() throws Exception {
        start(null);
        input.setText("St. John's");
        activity.findViewById(R.id.btn_search).performClick();
        await(() -> list.getCount() == 1);
        assertEquals("St. John's,Canada", row(0));
        // List items are PlaceDetail objects, so the row's woeid is read straight from the
        // adapter.
        assertEquals("4090", ((PlaceDetail) list.getItemAtPosition(0)).getWoeid());
    }

    @Test
    public void searchButtonAndImeActionSearchAtOnceAndASingleMatchStillLists() throws Exception {
        start(null);
        // Lower-case input still finds the same two London places as the timed search.
        input.setText("london");
        activity.findViewById(R.id.btn_search).performClick();
        await(() -> list.getCount() == 2);

        input.setText("Tokyo");
        // The IME search action searches at once, like the button, and a single match still gives
        // one row.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list.getCount() == 1);
        assertEquals("Tokyo,Japan", row(0));
    }

    @Test
    public void pickingAPlaceSavesItWithItsWeatherAsTheMainCityAndReturns() throws Exception {
        start(null);
        input.setText("London");
        activity.findViewById(R.id.btn_search).performClick();
        await(() -> list.getCount() == 2);

        // Position 1 is the second row, London in Canada, so the saved city must carry that
        // country and its time zone.
        list.performItemClick(null, 1, 1);
        await(() -> activity.isFinishing());
        List<CityDetail> cities = CityDatabaseHelper.getInstance(activity).getActiveCities();
        assertEquals(1, cities.size());
        CityDetail city = cities.get(0);
        assertEquals("4063", city.woeid);
        assertEquals("London", city.cityName);
        assertEquals("Canada", city.country);
        assertEquals("America/Toronto", city.timeZoneName);
        // The picked place becomes the main city, and its weather JSON is stored with it.
        assertEquals(1, city.isMainWeather);
        assertTrue(city.weatherInfoJson.contains("\"currentTempF\":28"));
    }

    @Test
    public void aFailedWeatherLoadClosesTheProgressDialogAndSavesNothing() throws Exception {
        start(null);
        input.setText("London");
        activity.findViewById(R.id.btn_search).performClick();
        await(() -> list.getCount() == 2);

        // With the weather base URL at port 1 on localhost, the weather request fails to connect.
        AppConfig.yqlBaseUrl = "http://127.0.0.1:1/";
        list.performItemClick(null, 1, 1);
        // The progress dialog is taken right after the tap, while it still shows, so the await can
        // watch it close after the failure.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        assertEquals(0, CityDatabaseHelper.getInstance(activity).getActiveCities().size());
    }

    @Test
    public void aTextThatMatchesNothingShowsTheInsertLocationToast() throws Exception {
        start(null);
        input.setText("Atlantis");
        activity.findViewById(R.id.btn_search).performClick();
        // A text with no match gives the insert_location toast and leaves the list empty.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.insert_location), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
    }

    @Test
    public void detectMyLocationFillsCityAndCountryAndSearches() throws Exception {
        // Clearing the UserPrefs singleton makes the screen build a fresh instance for this test.
        ReflectionHelpers.setStaticField(UserPrefs.class, "instance", null);
        start(new Intent(RuntimeEnvironment.getApplication(), ActivityAddCity.class).putExtra("FROM", 0));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first idle handles the click; moving the looper on one second lets the delayed
        // location step run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        await(() -> list.getCount() == 1);
        // The detected city and country go into the input as "city country", and the country field
        // is filled on its own.
        assertEquals("Hanoi vietnam", input.getText().toString());
        assertEquals("vietnam", ((EditText) activity.findViewById(R.id.editText1Country)).getText().toString());
        assertEquals("Hanoi,Vietnam", row(0));
    }

    @Test
    public void withoutNetworkTheHelpTextSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at start, the help text shows the no-internet message in red.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(null);
        TextView help = (TextView) activity.findViewById(R.id.textViewHelpLocation);
        assertEquals(activity.getString(R.string.msg_no_internet_add_city), help.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), help.getCurrentTextColor());
    }
}
