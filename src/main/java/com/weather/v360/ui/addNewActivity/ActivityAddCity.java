/*
 * Lets the user find a city by typing, by the search button or keyboard search action, or by
 * detecting the current location, then fetches its weather and stores it. Typing schedules a
 * delayed search, and searchCity fills CityAdapter with places from CityQueries, retrying with a
 * single-place query when the list query fails. Tapping a row copies the place's fields into
 * cityDetail, writes a few keys to default shared preferences and calls loadWeather. loadWeather
 * stores the weather as JSON in cityDetail, saves it through CityDatabaseHelper and leaves the
 * screen. cityDetail is the state that the row click, the add button and loadWeather all share.
 */
package com.weather.v360.ui.addNewActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.geo.api.client.GeoClient;
import com.geo.api.client.model.City;
import com.google.gson.Gson;
import com.selnedor.lib.PrefsHelper;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.response.ResponseQueryCities;
import com.selnedor.lib.model.response.ResponseQueryCity;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.selnedor.lib.model.yahooCity.PlaceDetail;
import com.selnedor.lib.util.ProgressHudDialog;
import com.weather.v360.ClientProvider;
import com.weather.v360.api.ApiCallback;
import com.weather.v360.api.CityQueries;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.object.CityDetail;
import com.weather.v360.utils.AppConfig;
import com.weather.v360.utils.LocalizeManager;
import com.weather.v360.utils.NetworkUtils;
import com.weather.v360.yahoo.WeatherApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import weather.daily.pro.forecast.R;

public class ActivityAddCity extends AppCompatActivity {

    /**
     * Search box. Its text drives both delayed and immediate searches, and it becomes
     * cityDetail.nameSearch when a row is picked.
     */
    AutoCompleteTextView locationInput;

    /**
     * Blocking dialog shown while the location is being found or weather is loading. It is
     * dismissed in loadWeather's listener and in the location callback.
     */
    ProgressDialog progressDialog;
    String tag = ActivityAddCity.class.getSimpleName();
    TextView helpText;
    private CityAdapter cityAdapter;
    private ListView cityListView;
    Button addCityButton;
    /**
     * The city being built from the picked row and handed to loadWeather. It is set to null after
     * a successful save, which turns off the add button's branch until another row is picked.
     */
    CityDetail cityDetail = new CityDetail();
    Context context;
    LinearLayout cityDetailLayout;
    EditText cityEdit;
    EditText countryEdit;
    /**
     * Read for KEY_USER_CITY and KEY_USER_COUNTRY after location detection succeeds.
     */
    PrefsHelper userPrefs;
    /**
     * Shown for the length of each searchCity request and dismissed in every callback path.
     */
    ProgressHudDialog loadingDialog;
    private GeoClient client;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    static final int LOCATION_PERMISSION_REQUEST = 1023;

    /**
     * Created with the activity. It queues the delayed searches, runs the location result against
     * the views and is handed to LocalizeManager.
     */
    Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the help text each time the screen comes back, since connectivity may have
        // changed while it was away.
        updateNetworkHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_city);
        // context must be set before checkLocationEnabled runs, because that method reads it to
        // get the location service and to build its dialog.
        context = this;
        userPrefs = new PrefsHelper(context);
        client = ClientProvider.getInstance().getClient(this);
        loadingDialog = new ProgressHudDialog(this, null);

        Log.d("App","Client [" + client + "]");
        cityListView = (ListView) findViewById(R.id.cityList);

        // Starts with an empty City list, so getCount is 0 until the first search switches the
        // adapter to places.
        cityAdapter = new CityAdapter(this, new ArrayList<City>());
        cityListView.setAdapter(cityAdapter);
        // The location-services check and the permission request run on every creation, before any
        // user input.
        checkLocationEnabled();
        requestLocationPermission();
        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.bg_topbar_list));
        getSupportActionBar().setBackgroundDrawable(background);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar().setTitle(getString(R.string.title_add_more_city));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_location_select);
        helpText = (TextView) findViewById(R.id.textViewHelpLocation);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.hide();
        locationInput = (AutoCompleteTextView) findViewById(R.id.location);
        // The watcher uses addCityButton and cityDetailLayout, which are assigned further down in
        // onCreate. Those assignments must stay in onCreate so they are set before any text can
        // change.
        locationInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                helpText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box brings back the help text and hides the add button and the
                // detail panel.
                if (s.length() == 0) {
                    helpText.setVisibility(View.VISIBLE);
                    addCityButton.setVisibility(View.GONE);
                    cityDetailLayout.setVisibility(View.GONE);
                }
                updateNetworkHint();
                String query = locationInput.getText().toString().trim();
                // Every edit, including clearing to empty, queues a search of the trimmed text.
                // The search only fires if the box still holds that text 2 seconds later.
                scheduleSearch(query);
            }
        });
        locationInput.setImeActionLabel(getString(R.string.strBtnSearch), EditorInfo.IME_ACTION_SEARCH);
        locationInput.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Both the search and done keys search right away with the untrimmed text.
                // Returning true consumes the event so the keyboard does no default action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    searchCity(v.getText().toString());
                    result = true;
                }
                return result;
            }
        });
        ImageButton searchButton = (ImageButton) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button also searches the untrimmed text, unlike the typing path, which trims
                // first.
                String cityName = locationInput.getEditableText().toString();
                searchCity(cityName);
            }
        });
        addCityButton = (Button) findViewById(R.id.buttonAddNewCity);
        addCityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a selected city that has not yet been saved and a non-empty box.
                // loadWeather gets cityDetail.woeid, which the place branch of the row click fills
                // in.
                if (cityDetail != null && locationInput.getText().toString().length() > 0) {
                    progressDialog.setTitle(getString(R.string.loading_weather_info));
                    progressDialog.show();
                    loadWeather(cityDetail.woeid);
                }
            }
        });
        // A FROM extra of 0 asks whether to detect the current location. Any other value, or no
        // extra (which reads as -1), skips the prompt.
        int fromValue = getIntent().getIntExtra("FROM", -1);
        if (fromValue == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getResources().getString(R.string.strDetectMyLocationSummary));
            builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Detection runs with the application context. The negative button only closes
                    // the dialog.
                    detectLocation(getApplicationContext());
                }
            });
            builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }

        cityDetailLayout = (LinearLayout) findViewById(R.id.cityDetail);
        cityDetailLayout.setVisibility(View.GONE);
        cityEdit = (EditText) findViewById(R.id.editTextCity);
        countryEdit = (EditText) findViewById(R.id.editText1Country);
        cityListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ActivityAddCity.this);
                SharedPreferences.Editor editor = preferences.edit();
                // cities is non-null only until the first setPlaceDetails call, so once any search
                // has shown results this takes the place branch.
                if(cityAdapter.getCities()!=null){
                    City city = cityAdapter.getCities().get(position);
                    cityDetail.cityName =  city.getName();
                    cityDetail.countrycode = city.getCountryCode();
                    cityDetail.cityId =  city.getId();
                }else if(cityAdapter.getPlaceDetails()!=null){
                    PlaceDetail placeDetail = cityAdapter.getPlaceDetails().get(position);
                    cityDetail.woeid =  placeDetail.getWoeid();
                    cityDetail.cityName =  placeDetail.getName();
                    cityDetail.countrycode = placeDetail.getCountry().getCode();
                    cityDetail.country = placeDetail.getCountry().getContent();
                    cityDetail.cityId =  placeDetail.getWoeid();
                    // Centroid coordinates become strings by appending an empty string; a latitude
                    // of 51.5 is stored as "51.5".
                    if(placeDetail.getCentroid()!=null){
                        cityDetail.longitude =  placeDetail.getCentroid().getLongitude()+"";
                        cityDetail.latitude =  placeDetail.getCentroid().getLatitude()+"";
                    }
                    if(placeDetail.getTimezone()!=null){
                        cityDetail.timeZoneName = placeDetail.getTimezone().getContent();
                    }
                    // city holds the admin1 content when present, or otherwise falls back to the
                    // place name.
                    if(placeDetail.getAdmin1()!=null){
                        cityDetail.city =  placeDetail.getAdmin1().getContent();
                    }else{
                        cityDetail.city =  placeDetail.getName();
                    }
                    if(placeDetail.getPostal()!=null){
                        cityDetail.zipCode =  placeDetail.getPostal().getContent();
                    }
                }
                // Writes the pick under the cityid, cityName and country keys. commit writes
                // synchronously before the weather load starts.
                editor.putString("cityid", cityDetail.cityId);
                editor.putString("cityName",cityDetail.cityName);
                editor.putString("country", cityDetail.country);
                editor.commit();
                cityDetail.active = 1;
                cityDetail.addType = 0;
                // lastUpdate is the selection time, formatted with
                // CityDetail.dateFormatLastUpdate.
                cityDetail.lastUpdate = CityDetail.dateFormatLastUpdate.format(Calendar.getInstance().getTime());
                cityDetail.detailType = 0;
                cityDetail.zipCode = "0";
                cityDetail.nameSearch = locationInput.getText().toString();
                // Shows the add button, which calls loadWeather again for the same cityDetail as
                // long as it is not null.
                addCityButton.setVisibility(View.VISIBLE);
                hideKeyboard();
                SdkCore.log("select city: " + cityDetail.toString());
                progressDialog.setTitle(getString(R.string.loading_weather_info));
                progressDialog.show();
                // Picking a row already starts the weather load and save, so no separate tap on
                // the add button is needed.
                loadWeather(cityDetail.woeid);

            }
        });
    }

    /**
     * Debounces typing. Each text change posts its own check that runs 2 seconds later, so a burst
     * of keystrokes leaves several pending checks. Nothing is posted, and a pending check does
     * nothing, once the activity is finishing.
     */
    private void scheduleSearch(final String query) {
        if (handler != null && !isFinishing()) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The match ignores case, so a check queued for "paris" still runs if the box
                    // now reads "Paris". Checks from earlier keystrokes whose text no longer
                    // matches do nothing.
                    if (!isFinishing() && locationInput.getText().toString().trim().equalsIgnoreCase(query)) {
                        searchCity(query);
                    }
                }
            }, 2 * 1000);
        }
    }

    /**
     * Sets the help text to a red offline warning or to the white input help, depending on
     * NetworkUtils. Showing and hiding the text is left to the text watcher.
     */
    public void updateNetworkHint() {
        if (!NetworkUtils.isNetworkAvailable(ActivityAddCity.this)) {
            helpText.setText(getString(R.string.msg_no_internet_add_city));
            helpText.setTextColor(getResources().getColor(R.color.red));
        } else {
            helpText.setText(getString(R.string.help_input_location));
            helpText.setTextColor(getResources().getColor(R.color.color_white));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The up arrow is routed to onBackPressed so it uses the same slide-out animation. Other
        // items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Requests the weather for woeid through WeatherApi, passing "f" as the unit argument, and
     * saves the city once an answer arrives.
     */
    public void loadWeather(String woeid) {
        try {
            // Each call builds a new request queue, stopped once the answer is in. The catch only
            // sees exceptions thrown while the request is being issued, not ones thrown inside the
            // listener.
            final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            WeatherApi.requestWeather(
                    woeid,
                    "f",
                    requestQueue,
                    new WeatherApi.WeatherResponseListener() {
                        @Override
                        public void onWeatherResponse(WeatherInfo weatherInfo) {
                           requestQueue.stop();
                           // A null response saves nothing; the progress dialog is closed either way.
                           progressDialog.dismiss();
                           if(weatherInfo!=null){
                               Gson gson = new Gson();
                                if (cityDetail != null) {
                                    // The weather is stored as Gson JSON of WeatherInfo in
                                    // cityDetail.weatherInfoJson before the record is saved.
                                    cityDetail.weatherInfoJson = gson.toJson(weatherInfo, WeatherInfo.class);
                                    CityDatabaseHelper databaseManager = CityDatabaseHelper.getInstance(context);
                                    if (databaseManager != null) {
                                        databaseManager.saveCity(cityDetail);
                                    } else {

                                        Toast.makeText(getApplicationContext(), "Init Database failed", Toast.LENGTH_SHORT).show();
                                    }
                                    // Clearing cityDetail means a later weather response for this
                                    // screen takes the else branch. sessionFlag is set to true
                                    // after each save attempt.
                                    cityDetail = null;
                                    AppConfig.sessionFlag = true;
                                    progressDialog.dismiss();
                                    progressDialog.hide();
                                    // Leaves the screen once the save is attempted, even when the
                                    // database helper was null and only a toast was shown.
                                    onBackPressed();
                                } else {
                                    // Reached when cityDetail was already cleared by an earlier
                                    // response.
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_no_internet_load_weather), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    }
            );
        } catch (Exception e) {
            SdkCore.logError(e);
        }
    }

    @SuppressWarnings("deprecation")
    private void detectLocation(Context context) {
        // Without a network it only shows a toast and starts no lookup.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_internet_add_city, Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.setTitle(getString(R.string.find_location));
            // The dialog is made cancelable here and stays that way for its later uses on this
            // screen.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
            LocalizeManager manager = new LocalizeManager(context);
            manager.setCallback(new LocalizeManager.LocalizeCallback() {
                @Override
                public void onLocalizeResult(boolean result) {
                    if (result) {
                        // Posting to handler runs the view updates on the thread that created the
                        // activity.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cityEdit.setText(userPrefs.getString("KEY_USER_CITY", ""));
                                countryEdit.setText(userPrefs.getString("KEY_USER_COUNTRY", ""));
                                // The box becomes "<city> <country>". Setting it also fires the
                                // text watcher, which queues a delayed search on top of the
                                // immediate one below.
                                locationInput.setText(userPrefs.getString("KEY_USER_CITY", "") + " " + userPrefs.getString("KEY_USER_COUNTRY", ""));
                                progressDialog.dismiss();
                                cityEdit.setVisibility(View.VISIBLE);
                                countryEdit.setVisibility(View.VISIBLE);
                                // With both saved values empty the text is " ", which trims to
                                // empty, so no search is made.
                                if (locationInput.getText().toString().trim().length() > 0) {
                                    searchCity(locationInput.getText().toString());
                                }
                            }
                        });
                    } else {
                        Toast.makeText(ActivityAddCity.this, R.string.strLocationFailed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Starts the lookup with the shared handler, AppConfig.ipLookupUrl, 1000 and false.
            // The result arrives in the callback set above.
            manager.startLocalize(handler, AppConfig.ipLookupUrl, 1000, false);
        }
    }

    /**
     * Hides the soft keyboard for the focused view. It does nothing when no view has focus.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void checkLocationEnabled() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false, network_enabled = false;
            // Each provider has its own try, so a failure while checking one counts it as disabled
            // without skipping the other.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                SdkCore.logError(ex);
            }
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                SdkCore.logError(ex);
            }
            // When neither GPS nor network location is on, it offers to open the system location
            // settings. Otherwise it shows the progress dialog titled find_location.
            if (!gps_enabled && !network_enabled) {
                // notify user
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.no_access_location));
                builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                progressDialog.setTitle(getString(R.string.find_location));
                progressDialog.show();
            }
        } catch (Exception ex) {
            // Any exception in the whole check is logged through SdkCore.log and not rethrown.
            SdkCore.log(ex.toString());
        }
    }

    private void searchCity(final String query) {
        // A fixed query string in which @text stands for the user's text, sent along with query to
        // CityQueries.
        final String placesQuery = "select*from geo.places where text=@text";
        SdkCore.log("========search city=============================" + query);
        SdkCore.log("========search city mQuery=============================" + placesQuery);
        loadingDialog.show();
        CityQueries.listCitiesByName(placesQuery, query, new ApiCallback<ResponseQueryCities>() {
            @Override
            public void onSuccess(ResponseQueryCities response) {
                loadingDialog.dismiss();
                SdkCore.log("============================================ Query Data Successful ========================");
                // Each level of the response is null-checked. A missing level shows the
                // insert_location toast and leaves the list as it was.
                if(response!=null&&response.getQuery()!=null&&response.getQuery().getResults()!=null&&response.getQuery().getResults().getPlace()!=null){
                    SdkCore.log(" Query Cities Data Successful === "+response.getQuery().getResults().getPlace().toString());
                    // setPlaceDetails moves the adapter into place mode for good by setting its
                    // City list to null.
                    cityAdapter.setPlaceDetails(response.getQuery().getResults().getPlace());
                    cityAdapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(context, R.string.insert_location, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                // When the list query fails, the same query is retried through findCityByName,
                // which returns one place. That place is wrapped in a one-element list for the
                // adapter.
                CityQueries.findCityByName(placesQuery, query, new ApiCallback<ResponseQueryCity>() {
                    @Override
                    public void onSuccess(ResponseQueryCity response) {
                        loadingDialog.dismiss();
                        SdkCore.log("============================================ Query Data Successful ========================");
                        if(response!=null&&response.getQuery()!=null&&response.getQuery().getResults()!=null&&response.getQuery().getResults().getPlace()!=null){
                            SdkCore.log(" Query City Data Successful === "+response.getQuery().getResults().getPlace().toString());
                            cityAdapter.setPlaceDetails(Arrays.asList(response.getQuery().getResults().getPlace()));
                            cityAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(context, R.string.insert_location, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        SdkCore.log("============================================ Query Data Failure ========================"+message);
                        // When both queries fail, loadingDialog is dismissed and the
                        // insert_location toast is shown.
                        loadingDialog.dismiss();
                        SdkCore.log("  Query Cities Data Failure "+errorCode);
                        Toast.makeText(context, R.string.insert_location, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation applies after every back, including the one triggered after a save.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    private void requestLocationPermission(){
        int permissionFine= ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarser =ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Asks for fine and coarse location together when either is missing. The answer arrives in
        // onRequestPermissionsResult.
        if (permissionFine!= PackageManager.PERMISSION_GRANTED||permissionCoarser!=PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Must match the LOCATION_PERMISSION_REQUEST field used in requestLocationPermission.
            case LOCATION_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults.length > 0
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Either outcome only shows a toast; no location lookup is started from here.
                    Toast.makeText(this,"Request location permission success",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this,"Cannot retrieve current location\nwithout permission",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

}
