/*
 * Runs the configuration screen for one home-screen weather widget, or the global options screen
 * when no usable widget id arrives. onCreate maps the widget's provider class to a WidgetType,
 * loads that widget's prefs, and builds three parts: a search box with a city result list, a list
 * of toggle options backed by prefs, and a live preview of the widget built from RemoteViews.
 * Picking a city writes it to prefs and fetches its weather. The install button pushes the real
 * widget views, returns RESULT_OK and finishes. The Handler in refreshHandler is shared state: it
 * redraws the preview once a minute, carries delayed searches, and is null whenever the screen is
 * paused or accepted.
 */
package com.weather.v360.live.widgets.clock.prefs;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.geo.api.client.model.City;
import com.google.gson.Gson;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.util.ProgressHudDialog;
import com.selnedor.lib.util.TypefaceHelper;
import com.selnedor.lib.model.response.ResponseQueryCities;
import com.selnedor.lib.model.response.ResponseQueryCity;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.selnedor.lib.model.yahooCity.PlaceDetail;
import com.weather.v360.api.ApiCallback;
import com.weather.v360.api.CityQueries;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.object.CityDetail;
import com.weather.v360.ui.addNewActivity.CityAdapter;
import com.weather.v360.widgets.UpdateWidgetService;
import com.weather.v360.widgets.tracking.WidgetOptionsTracker;
import com.weather.v360.yahoo.WeatherApi;
import com.weather.v360.yahoo.WeatherApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import weather.daily.pro.forecast.R;

/**
 * The activity result stays RESULT_CANCELED unless acceptWidget runs. onStop always calls finish,
 * so each launch is one configuration pass and never comes back from the background.
 */
public class WeatherPrefsUI extends Activity {
    /**
     * Looked up with widgetId, so on the global screen it is the set returned for -1.
     */
    private ClockWidgetPrefs prefs;
    private WeatherApp app;
    /**
     * Holds -1 both when no id was passed and when the id was INVALID_APPWIDGET_ID.
     * setupSearchViews, applyNoClockDrawHook, inflateClockWidget and onStart test -1 to tell the
     * global screen from a widget screen.
     */
    private int widgetId;

    private ListView optionsList;
    private View clockView;
    /**
     * Assigned only in the widget branch of setupSearchViews. Everything that reads it (delayed
     * searches, city clicks, confirmCity, acceptWidget) is started from views wired in that same
     * branch.
     */
    AutoCompleteTextView locationInput;
    /**
     * Created in onResume and set to null in onPause and acceptWidget. Every post and send checks
     * it for null, so no tick or search is queued while paused or after accept.
     */
    private Handler refreshHandler;

    /**
     * Read by onStop, which calls clearWidgetPrefs while this is false, and by the weather
     * callback, which writes cityDetail to the database only once this is true.
     */
    boolean accepted = false;

    /**
     * Flat rows in display order. A row's index here is its ListView position and its item id, so
     * the list must not change after setupOptionsList attaches the adapter.
     */
    private final ArrayList<OptionItem> options = new ArrayList<OptionItem>();
    private OptionsAdapter optionsAdapter;
    private CityAdapter cityAdapter;
    /**
     * Stays null on the global screen and when the provider class matches none of the names. In
     * that case buildOptions adds only the temperature-unit row.
     */
    private WidgetType widgetType;

    private ListView cityListView;

    /**
     * Set while the list query is in flight so a second searchCity call does not start another
     * query. Both callbacks of that query clear it.
     */
    boolean searching = false;

    String tag = WeatherPrefsUI.class.getSimpleName();

    /**
     * One record shared by the city click handler, acceptWidget and the weather callback. The
     * database save happens only in the weather callback and only after accept.
     */
    CityDetail cityDetail = new CityDetail();

    private WidgetOptionsTracker widgetOptionsTracker;

    ProgressHudDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkCore.log("ClockPrefUI on created");
        // Default before reading extras: a missing extras bundle or a missing key also leaves -1.
        widgetId = -1;

        loadingDialog = new ProgressHudDialog(this, "Loading...");

        app = (WeatherApp) getApplicationContext();

        // Retrieve the destination widget id
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns the given -1 when the key is absent.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        }

        // Set the activity result to CANCELED _by default_
        setResult(RESULT_CANCELED);

        // INVALID_APPWIDGET_ID is 0. Folding it into -1 means later code checks a single sentinel
        // value.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            widgetId = -1;
        }

        WeatherApp application = (WeatherApp) getApplication();
        final AppWidgetManager manager = AppWidgetManager.getInstance(application);

        if (widgetId != -1) {
            // Only a real widget id reaches this point. The widget type comes from the provider's
            // class name, not from anything in the intent.
            AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);
            ComponentName provider = info.provider;
            // Each test is a substring match on the provider class name and the first match wins.
            // A class that matches none of the names leaves widgetType null.
            if (provider.getClassName().contains("MySimpleWidgetProvider")) {
                widgetType = WidgetType.WidgetSimple;
            } else if (provider.getClassName().contains("MyWidgetProvider")) {
                widgetType = WidgetType.Widget4x2;
            } else if (provider.getClassName().contains("MyForecastWidgetProvider")) {
                widgetType = WidgetType.Widget4x3;
            } else if (provider.getClassName().contains("MySimple2x1WidgetProvider")) {
                widgetType = WidgetType.Widget2x1;
            } else if (provider.getClassName().contains("My3x2WidgetProvider")) {
                widgetType = WidgetType.Widget3x2;
            } else if (provider.getClassName().contains("My4x2WidgetProvider")) {
                widgetType = WidgetType.Widget4x2_noclock;
            } else if (provider.getClassName().contains("MyCircle4x3WidgetProvider")) {
                widgetType = WidgetType.Widget4x3Circle;
            }
        }

        // Set the content view and the audio stream
        setContentView(R.layout.clock_prefs);
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must run after widget type detection and before the setup calls. buildOptions reads each
        // option's checked state from these prefs, and the adapter in setupOptionsList needs the
        // options list already filled.
        prefs = application.getWidgetPrefs(widgetId);

        setupSearchViews();
        buildOptions();
        setupOptionsList();
        inflateClockWidget();

        setupCityList();
    }


    @Override
    public void onStart() {
        super.onStart();

        // onRetainNonConfigurationInstance always returns a non-null object. So this is null only
        // on a fresh launch, not after a configuration change. The first-draw listener is added
        // only on a fresh launch with option-screen sound on and global mute off.
        if ((getLastNonConfigurationInstance() == null) && (prefs.useOptionScreenSound() && !prefs.useGlobalMute())) {
            waitForFirstDraw();
        }

        applyNoClockDrawHook();

        widgetOptionsTracker = new WidgetOptionsTracker();
        widgetOptionsTracker.start(this);
        // Records which kind of screen was opened: -1 counts as the global options screen, any
        // other id as the options screen for one widget.
        if (widgetId == -1) {
            widgetOptionsTracker.track(WidgetOptionsTracker.WidgetEvent.GlobalOptions);
        } else {
            widgetOptionsTracker.track(WidgetOptionsTracker.WidgetEvent.WidgetOptions);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen without pressing install discards the choices made here. After accept
        // the prefs are kept, because the weather callback and the widget itself still use them.
        if (!accepted) {
            prefs.clearWidgetPrefs();
        }
        widgetOptionsTracker.stop(this);

        // Finishing here means that switching away ends configuration. Since the result is still
        // CANCELED at that point, the widget host does not add the widget.
        finish();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Any non-null value works. It only marks the next instance as recreated for the check in
        // onStart.
        return new Object();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume gets a fresh callback, so the running average in ClockUpdateCallback starts
        // over. The first tick comes after 900 ms. Later ticks align themselves to minute
        // boundaries.
        refreshHandler = new Handler(new ClockUpdateCallback());
        refreshHandler.sendEmptyMessageDelayed(42, 900);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Searches already posted are dropped with the ticks, and nulling the handler also makes
        // scheduleSearch and the callbacks skip their posts until the next resume.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
    }

    /**
     * Registers a one-shot pre-draw listener on the root view.
     */
    private void waitForFirstDraw() {
        final View root = findViewById(R.id.prefs_ui_root);
        if (root != null) {
            root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    // Removing itself first makes this run for only the first frame. Returning
                    // true lets that frame draw.
                    root.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    private void setupSearchViews() {
        // The global screen hides the install and search panel and shows no_clock. A widget screen
        // hides no_clock and wires the search box and the buttons.
        if (widgetId == -1) {
            findViewById(R.id.clock_install).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_clock).setVisibility(View.GONE);
            final Button button = (Button) findViewById(R.id.install);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    acceptWidget();
                }
            });

            locationInput = (AutoCompleteTextView) findViewById(R.id.location);

            locationInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every edit queues a delayed search for the trimmed text. scheduleSearch
                    // decides whether it still applies when it fires.
                    scheduleSearch(locationInput.getText().toString().trim());
                }
            });

            // Locations search
            locationInput.setImeActionLabel(getString(R.string.strBtnSearch), EditorInfo.IME_ACTION_SEARCH);

            locationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;
                    // Search and Done both search at once, with the text untrimmed, unlike the
                    // trimmed text the delayed search uses.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                        searchCity(textView.getText().toString());
                        handled = true;
                    }
                    return handled;
                }
            });

            final Button btnSearch = (Button) findViewById(R.id.btn_search);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    searchCity(locationInput.getText().toString());
                }
            });

            TypefaceHelper.applyTypeface(btnSearch, Typeface.BOLD);
            TypefaceHelper.applyTypeface(button, Typeface.BOLD);
        }
    }

    /**
     * Debounces typing. Each call posts a runnable 2000 ms ahead, and earlier runnables are not
     * cancelled. When a runnable fires, it searches only if the box still holds its text, ignoring
     * case. For example, typing "Par", "Pari", "Paris" within two seconds queues three runnables.
     * The first two see "Paris" and do nothing; only the last one searches.
     */
    private void scheduleSearch(final String text) {
        if (refreshHandler != null) {
            // No search is queued once the activity is finishing. Runnables already posted are
            // removed in onPause or acceptWidget.
            if (!isFinishing()) {
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String newText = locationInput.getText().toString().trim();
                        if (newText.equalsIgnoreCase(text)) {
                            searchCity(text);
                        }
                    }
                }, 2000);
            }
        }
    }

    /**
     * The typed text only decides between fetching and a toast. The weather fetch itself uses the
     * location stored in prefs by the city click. Any exception here is logged and otherwise
     * ignored.
     */
    private void confirmCity() {
        try {
            String strCityName = locationInput.getText().toString();
            if (!TextUtils.isEmpty(strCityName)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(locationInput.getWindowToken(), 0);
                fetchWeatherForCity();
            } else {
                Toast.makeText(getApplicationContext(), "Please Insert your position", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            SdkCore.log(e.getMessage());
        }
    }

    /**
     * Shows the loading dialog, then runs the list query unless one is already running. If that
     * query fails, the single-place query runs with the same arguments. Either result becomes a
     * PlaceDetail list in cityAdapter, which the click handler in setupCityList reads by position.
     */
    private void searchCity(final String text) {
        final String placesQuery = "select*from geo.places where text=@text";
        SdkCore.log("========search city=============================" + text);
        SdkCore.log("========search city mQuery=============================" + placesQuery);
        loadingDialog.show();
        if(!searching) {
            searching = true;
            // The same query string and text are passed to the list query and to its fallback.
            CityQueries.listCitiesByName(placesQuery, text, new ApiCallback<ResponseQueryCities>() {
                @Override
                public void onSuccess(ResponseQueryCities queryCities) {
                    // Cleared before the result is handled, so a later search can start even if
                    // the code below throws.
                    searching = false;
                    loadingDialog.dismiss();
                    SdkCore.log("============================================ Query Data Successful ========================");
                    if (queryCities.getQuery() != null
                            && queryCities.getQuery().getResults() != null
                            && queryCities.getQuery().getResults().getPlace() != null) {
                        SdkCore.log(" Query Cities Data Successful === " + queryCities.getQuery().getResults().getPlace().toString());
                        cityAdapter.setPlaceDetails(queryCities.getQuery().getResults().getPlace());
                        cityAdapter.notifyDataSetChanged();
                        // An empty result list hides the list and its label. A null place, query
                        // or results object shows the "Not found" toast instead.
                        if (queryCities.getQuery().getResults().getPlace().size() > 0) {
                            cityListView.setVisibility(View.VISIBLE);
                            findViewById(R.id.tvSelectCity).setVisibility(View.VISIBLE);
                        } else {
                            cityListView.setVisibility(View.GONE);
                            findViewById(R.id.tvSelectCity).setVisibility(View.GONE);
                        }
                    } else {
                        SdkCore.log(" Query Cities Data Successful === but place empty");
                        Toast.makeText(app, "Not found", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String errorMessage, int statusCode) {
                    searching = false;
                    // The list query failed, so this fallback asks for a single place and handles
                    // the result the same way.
                    CityQueries.findCityByName(placesQuery, text, new ApiCallback<ResponseQueryCity>() {
                        @Override
                        public void onSuccess(ResponseQueryCity queryCities) {
                            loadingDialog.dismiss();
                            SdkCore.log("============================================ Query Data Successful ========================");
                            if (queryCities.getQuery() != null
                                    && queryCities.getQuery().getResults() != null
                                    && queryCities.getQuery().getResults().getPlace() != null) {
                                SdkCore.log(" Query Cities Data Successful === " + queryCities.getQuery().getResults().getPlace().toString());
                                // The single PlaceDetail is wrapped in a one-element list, so the
                                // adapter and the click handler see the same shape as after the
                                // list query.
                                cityAdapter.setPlaceDetails(Arrays.asList(queryCities.getQuery().getResults().getPlace()));
                                cityAdapter.notifyDataSetChanged();
                                if (queryCities.getQuery().getResults().getPlace() != null) {
                                    cityListView.setVisibility(View.VISIBLE);
                                    findViewById(R.id.tvSelectCity).setVisibility(View.VISIBLE);
                                } else {
                                    cityListView.setVisibility(View.GONE);
                                    findViewById(R.id.tvSelectCity).setVisibility(View.GONE);
                                }
                            } else {
                                SdkCore.log(" Query Cities Data Successful === but place empty");
                                Toast.makeText(app, "Not found", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(String errorMessage, int statusCode) {
                            SdkCore.log("============================================ Query Data Failure ========================" + errorMessage);
                            // If the fallback also fails, the dialog is dismissed and the failure
                            // logged. The list keeps whatever it showed before.
                            loadingDialog.dismiss();
                            SdkCore.log("  Query Cities Data Failure " + statusCode);
                        }
                    });
                }
            });
        }
    }

    /**
     * Does nothing when prefs hold no location. Otherwise it builds a new Volley queue for this
     * one request and stops that queue as soon as the response arrives. The response is handled
     * asynchronously, often after acceptWidget has called finish.
     */
    private void fetchWeatherForCity() {
        String location = prefs.getWoeidLocation();
        if (null != location) {
            final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            WeatherApi.requestWeather(location, "f", requestQueue,
                    new WeatherApi.WeatherResponseListener() {
                        @Override
                        public void onWeatherResponse(final WeatherInfo weatherInfo) {
                            requestQueue.stop();

                            if (weatherInfo != null && prefs != null) {
                                final Gson gson = new Gson();
                                SdkCore.log("put : " + prefs.getWidgetId() + " ---- " + gson.toJson(weatherInfo, WeatherInfo.class));
                                // The response is serialized to JSON and stored twice: in prefs
                                // under "last_weather" and in cityDetail.weatherInfoJson, the
                                // field that goes to the database.
                                prefs.putStringPref("last_weather", gson.toJson(weatherInfo, WeatherInfo.class));
                                cityDetail.weatherInfoJson = gson.toJson(weatherInfo, WeatherInfo.class);

                                // A fetch started by a city click before install arrives with
                                // accepted false and is not saved. The fetch started by
                                // acceptWidget arrives with accepted true, so the city is saved
                                // then.
                                if (accepted) {
                                    CityDatabaseHelper.getInstance(getApplicationContext()).saveCity(cityDetail);
                                }

                                // Widgets are refreshed after the new weather is stored in prefs.
                                UpdateWidgetService.refreshWidgets();

                                // The preview redraws at once only while the screen is resumed and
                                // not yet accepted.
                                if (refreshHandler != null) {
                                    refreshHandler.sendEmptyMessage(42);
                                }
                            } else {
                                if (weatherInfo == null) {
                                    SdkCore.log("service weatherInfo");
                                } else {
                                    SdkCore.log("service pref");
                                }
                            }

                        }
                    });
        }
    }

    /**
     * If the no-clock screen is being displayed, setup the on draw hook
     * to acknowledge when the screen has been drawn.
     */
    private void applyNoClockDrawHook() {
        // Only on the global screen, and only while the application's pending flag is set. The
        // flag is cleared on the first draw, so later launches skip the hook.
        if (widgetId == -1 && app.isNoClockHookPending()) {
            final View noClockView = findViewById(R.id.no_clock);
            if (noClockView != null) {
                noClockView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        onPreviewDrawn();

                        // We only want the first notification
                        app.setNoClockHookPending(false);
                        noClockView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
            }
        }
    }

    private void onPreviewDrawn() {
    }

    /**
     * On a widget screen of type 4x2, 4x3 or circle 4x3 the rows are: a "Widget Options" header,
     * 12-hour mode, sound touch, a "Global Options" header, then the chime, sound, mute and
     * detect-home group, then temperature unit. The same three types on the global screen would
     * skip the headers, but widgetType is null there, so the global screen and the other widget
     * types get only temperature unit.
     */
    private void buildOptions() {
        // Stays null unless the widget section runs. linkOptions ignores a null child, so muting
        // then links one option fewer.
        OptionItem soundTouch = null;

        if ((widgetId != -1) && ((widgetType == WidgetType.Widget4x2) || (widgetType == WidgetType.Widget4x3) || widgetType == WidgetType.Widget4x3Circle)) {
            options.add(new OptionItem(OptionsAdapter.TYPE_HEADER, "Widget Options"));
            // Each string array is read as title, summary when on, summary when off, in that
            // order.
            final String[] clockModes = getResources().getStringArray(R.array.option_12_hours_mode);
            addOption(null, OptionsAdapter.TYPE_ENABLED_CHILD, ClockWidgetPrefs.KEY_USE_12_HOUR_MODE, clockModes[0], clockModes[1], clockModes[2]);

            final String[] physicalModes = getResources().getStringArray(R.array.option_physical_interrogation_mode);
            soundTouch = addOption(null, OptionsAdapter.TYPE_ENABLED_CHILD, ClockWidgetPrefs.KEY_USE_SOUND_TOUCH, physicalModes[0], physicalModes[1], physicalModes[2]);

            options.add(new OptionItem(OptionsAdapter.TYPE_HEADER, "Global Options"));
        }

        if (widgetType == WidgetType.Widget4x2 || (widgetType == WidgetType.Widget4x3) || widgetType == WidgetType.Widget4x3Circle) {
            final String[] hourChimeTexts = getResources().getStringArray(R.array.option_hour_chime);
            final OptionItem hourChime = addOption(null, OptionsAdapter.TYPE_ENABLED_CHILD,
                    ClockWidgetPrefs.KEY_USE_HOUR_CHIME, hourChimeTexts[0], hourChimeTexts[1], hourChimeTexts[2]);
            final String[] chime30Texts = getResources().getStringArray(R.array.option_use_chime_30);
            // Added as children of hourChime with the child layout. Their enabled state first
            // depends only on whether hourChime is checked.
            addOption(hourChime, OptionsAdapter.TYPE_DISABLED_CHILD,
                    ClockWidgetPrefs.KEY_USE_HOUR_CHIME_30, chime30Texts[0], chime30Texts[1], chime30Texts[2]);
            final String[] chime1545Texts = getResources().getStringArray(R.array.option_use_chime_15_45);
            addOption(hourChime, OptionsAdapter.TYPE_DISABLED_CHILD,
                    ClockWidgetPrefs.KEY_USE_HOUR_CHIME_15_45, chime1545Texts[0], chime1545Texts[1], chime1545Texts[2]);

            final String[] screenSoundTexts = getResources().getStringArray(R.array.option_sound);
            final OptionItem optionScreenSound = addOption(null, OptionsAdapter.TYPE_ENABLED_CHILD,
                    ClockWidgetPrefs.KEY_USE_OPTION_SCREEN_SOUND, screenSoundTexts[0], screenSoundTexts[1], screenSoundTexts[2]);

            // Global mute disables the options linked to it while checked
            final String[] globalMuteTexts = getResources().getStringArray(R.array.option_global_mute);
            final OptionItem globalMute = addOption(null, OptionsAdapter.TYPE_ENABLED_CHILD,
                    ClockWidgetPrefs.KEY_USE_GLOBAL_MUTE, globalMuteTexts[0], globalMuteTexts[1], globalMuteTexts[2]);
            // Must be set before the linkOptions calls below. They read this flag when they
            // compute each child's enabled state.
            globalMute.forcesOff = true;

            // These three items had no parent before, so muting becomes a second gate above the
            // half-hour and quarter-hour chimes. For example, with hourChime checked and mute
            // checked, the chime-30 row keeps enabled=true from its earlier link. When
            // refreshOption walks its chain on display it finds hourChime on, then globalMute
            // forcing it off, and disables the row.
            linkOptions(globalMute, soundTouch);
            linkOptions(globalMute, hourChime);
            linkOptions(globalMute, optionScreenSound);

            String[] detectHomeTexts = getResources().getStringArray(R.array.option_detect_home);
            addOption(null, OptionsAdapter.TYPE_ENABLED_CHILD,
                    "detect_home", detectHomeTexts[0], detectHomeTexts[1], detectHomeTexts[2]);

        }

        final String[] temperatureUnits = getResources().getStringArray(R.array.option_temperature_unit);
        addOption(null, OptionsAdapter.TYPE_ENABLED_CHILD,
                "temp_unit", temperatureUnits[0], temperatureUnits[1], temperatureUnits[2]);
    }

    /**
     * Appends in display order and loads checked from prefs before any link is made. That matters
     * because linkOptions reads the parent's checked state.
     */
    private OptionItem addOption(OptionItem parent, int type, String prefKey, String title, String subSummaryOn,
                                 String subSummaryOff) {
        final OptionItem item = new OptionItem(type, prefKey, title, subSummaryOn, subSummaryOff, parent);
        options.add(item);
        item.checked = prefs.getBooleanPref(prefKey);

        if (parent != null) {
            linkOptions(parent, item);
        }

        return item;
    }

    /**
     * Makes the child's parent pointer and enabled state agree with the current chain. Walking
     * upward, each ancestor must be "on": checked for a normal parent, unchecked for a forcesOff
     * parent. The loop stops at the first ancestor that is not, so a single off ancestor disables
     * the child.
     */
    private void linkOptions(OptionItem parent, OptionItem child) {
        // Either side may be null; for example, soundTouch is null on the global screen. In that
        // case no link is made.
        if ((parent != null) && (child != null)) {
            parent.children.add(child);
            child.parent = parent;

            // Compute the enabled/disabled state
            boolean enabled = true;
            OptionItem item = parent;
            while (enabled && item != null) {
                if (item.forcesOff) {
                    enabled = !item.checked;
                } else {
                    enabled = item.checked;
                }
                item = item.parent;
            }

            child.enabled = enabled;
        }
    }

    /**
     * A tap flips the state the checkbox shows and writes it to prefs and to the item. It then
     * rebinds the row and notifies observers, so the ListView rebinds other rows and their
     * children recompute enabled. Rows for which the adapter's isEnabled returns false receive no
     * clicks from ListView.
     */
    private void setupOptionsList() {
        optionsAdapter = new OptionsAdapter();
        optionsList = (ListView) findViewById(R.id.list);
        optionsList.setAdapter(optionsAdapter);
        optionsList.setClickable(true);
        optionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        optionsList.setDrawSelectorOnTop(false);
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final OptionItem option = options.get(position);
                final String prefKey = option.key;
                // Header rows have a null key and rows without a checkbox are skipped. A clicked
                // row has been bound by getView, which sets viewHolder.
                if ((prefKey != null) && (option.viewHolder.checkBox != null)) {
                    final boolean checked = !option.viewHolder.checkBox.isChecked();
                    prefs.putBooleanPref(prefKey, checked);
                    option.checked = checked;
                    refreshOption(option);
                    optionsAdapter.notifyOptionsChanged();

                    // Only keys for which the prefs object returns false from isWidgetSyncKey are
                    // passed on to the application.
                    if (!prefs.isWidgetSyncKey(prefKey)) {
                        app.onOptionChanged(prefKey, checked);
                    }

                    // These two options change what the preview shows, so it is redrawn now
                    // instead of at the next minute tick.
                    if (option.key.equals("temp_unit") ||
                            option.key.equals(ClockWidgetPrefs.KEY_USE_12_HOUR_MODE)) {
                        if (refreshHandler != null) {
                            refreshHandler.sendEmptyMessage(42);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebinds one row from its item: the summary text, the checkbox, and the enabled state. A row
     * with a parent recomputes enabled by the same walk up the chain as linkOptions, so changes
     * higher up show on the next bind. Rows without a parent are always enabled.
     */
    private void refreshOption(final OptionItem option) {
        final OptionsViewHolder viewHolder = option.viewHolder;
        if (viewHolder != null) {
            final boolean checked = option.checked;
            if (viewHolder.summary != null) {
                viewHolder.summary.setText(checked ? option.onText : option.offText);
            }

            if (viewHolder.checkBox != null) {
                viewHolder.checkBox.setChecked(checked);
            }

            // If this node has a parent, check the parent(s) to see if this option should be disabled.
            if (option.parent != null) {
                OptionItem item = option.parent;
                boolean enabled = true;

                while (enabled && item != null) {
                    if (item.forcesOff) {
                        enabled = !item.checked;
                    } else {
                        enabled = item.checked;
                    }

                    item = item.parent;
                }

                option.enabled = enabled;
                setEnabledRecursive(viewHolder.root, enabled);
            } else {
                setEnabledRecursive(viewHolder.root, true);
            }
        }
    }

    /**
     * Disables the whole row subtree, so the title, summary and checkbox all show as disabled, not
     * just the container.
     */
    private void setEnabledRecursive(final View v, final boolean enabled) {
        if (v != null) {
            v.setEnabled(enabled);

            if (v instanceof ViewGroup) {
                final ViewGroup vg = (ViewGroup) v;
                for (int n = vg.getChildCount() - 1; n >= 0; n--) {
                    setEnabledRecursive(vg.getChildAt(n), enabled);
                }
            }
        }
    }

    /**
     * Builds the preview only for a real widget. The builder chosen by widgetType gets false as
     * its second argument here, while acceptWidget passes true for the views sent to the home
     * screen. Any exception is logged and leaves the preview empty.
     */
    private void inflateClockWidget() {
        if (widgetId == -1) {
            return;
        }

        final ViewGroup root = (ViewGroup) findViewById(R.id.clock_root);
        if (root != null) {
            try {
                final RemoteViews rv;
                if (widgetType == WidgetType.Widget4x2) {
                    rv = app.buildWidget4x2Views(widgetId, false);
                } else if (widgetType == WidgetType.WidgetSimple) {
                    rv = app.buildSimpleWidgetViews(widgetId, false);
                } else if (widgetType == WidgetType.Widget4x3) {
                    rv = app.buildWidget4x3Views(widgetId, false);
                } else if (widgetType == WidgetType.Widget2x1) {
                    rv = app.buildWidget2x1Views(widgetId, false);
                } else if (widgetType == WidgetType.Widget3x2) {
                    rv = app.buildWidget3x2Views(widgetId, false);
                } else if (widgetType == WidgetType.Widget4x2_noclock) {
                    rv = app.buildWidget4x2NoClockViews(widgetId, false);
                } else if (widgetType == WidgetType.Widget4x3Circle) {
                    rv = app.buildCircleWidget4x3Views(widgetId, false);
                } else {
                    rv = null;
                }
                // apply inflates the RemoteViews into a local view tree, which is then added to
                // clock_root.
                clockView = rv.apply(this, root);
                root.addView(clockView);
                // The preview itself is not clickable, so taps are handled by root's listener,
                // which forwards the widget id to the application.
                clockView.setClickable(false);
                clockView.setFocusable(true);

                root.setClickable(true);
                root.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final Bundle bundle = new Bundle(1);
                        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        app.onClockPreviewClicked(bundle);
                    }
                });
            } catch (Exception e) {
                SdkCore.logWithTag(tag, "Inflate clock failed" + e.toString());
                SdkCore.logException(e);
            }
        }
    }

    /**
     * Builds fresh RemoteViews for the same widget type and reapplies them onto the existing
     * preview view instead of inflating a new one. It does nothing until inflateClockWidget has
     * set clockView. The field is copied to a local variable so a single view is used for the
     * whole call.
     */
    private void refreshClockWidget() {
        final View clockView = this.clockView;
        try {
            if (clockView != null) {
                final RemoteViews rv;
                if (widgetType == WidgetType.Widget4x2) {
                    rv = app.buildWidget4x2Views(widgetId, false);
                } else if (widgetType == WidgetType.WidgetSimple) {
                    rv = app.buildSimpleWidgetViews(widgetId, false);
                } else if (widgetType == WidgetType.Widget4x3) {
                    rv = app.buildWidget4x3Views(widgetId, false);
                } else if (widgetType == WidgetType.Widget2x1) {
                    rv = app.buildWidget2x1Views(widgetId, false);
                } else if (widgetType == WidgetType.Widget3x2) {
                    rv = app.buildWidget3x2Views(widgetId, false);
                } else if (widgetType == WidgetType.Widget4x2_noclock) {
                    rv = app.buildWidget4x2NoClockViews(widgetId, false);
                } else if (widgetType == WidgetType.Widget4x3Circle) {
                    rv = app.buildCircleWidget4x3Views(widgetId, false);
                } else {
                    rv = null;
                }
                rv.reapply(this, clockView);
            }
        } catch (Exception e) {
            SdkCore.logWithTag(tag, "Inflate clock failed" + e);
        }
    }

    /**
     * Refuses to finish, with a toast, until a city has put a location in prefs. Then it fills in
     * cityDetail and gives the host the finished widget views. It returns RESULT_OK with the
     * widget id, starts the weather fetch and finishes. The fetch outlives the activity; its
     * callback saves the city because accepted is already true.
     */
    private void acceptWidget() {
        SdkCore.logWithTag(tag, "ON acccept");
        if (prefs.getWoeidLocation() == null) {
            Toast.makeText(this, getResources().getText(R.string.toast_no_city_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        // Setting accepted keeps onStop from clearing the prefs. Stopping the refresh loop and the
        // posted searches here means no preview redraw or search runs after finish.
        accepted = true;
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }

        // init city detail
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        cityDetail.active = 1;
        cityDetail.addType = 0;
        // Calendar.getInstance uses the device's default time zone. getRawOffset gives that zone's
        // standard offset from UTC in milliseconds, without daylight saving.
        cityDetail.lastUpdate = CityDetail.dateFormatLastUpdate.format(calendar.getTime());
        cityDetail.detailType = 0;
        cityDetail.timeZoneOffset = tz.getRawOffset();
        cityDetail.zipCode = "0";

        cityDetail.nameSearch = locationInput.getText().toString();

        // Build and set the activity result
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        final RemoteViews rv;
        if (widgetType == WidgetType.Widget4x2) {
            rv = app.buildWidget4x2Views(widgetId, true);
        } else if (widgetType == WidgetType.WidgetSimple) {
            rv = app.buildSimpleWidgetViews(widgetId, true);
        } else if (widgetType == WidgetType.Widget4x3) {
            rv = app.buildWidget4x3Views(widgetId, true);
        } else if (widgetType == WidgetType.Widget2x1) {
            rv = app.buildWidget2x1Views(widgetId, true);
        } else if (widgetType == WidgetType.Widget3x2) {
            rv = app.buildWidget3x2Views(widgetId, true);
        } else if (widgetType == WidgetType.Widget4x2_noclock) {
            rv = app.buildWidget4x2NoClockViews(widgetId, true);
        } else if (widgetType == WidgetType.Widget4x3Circle) {
            rv = app.buildCircleWidget4x3Views(widgetId, true);
        } else {
            rv = null;
        }
        // The widget gets its first real views before the result is set, so it has content once
        // the host places it.
        appWidgetManager.updateAppWidget(widgetId, rv);

        final Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The host expects the widget id in the OK result, the same extra key it sent in the
        // launching intent.
        setResult(RESULT_OK, resultValue);

        // Fetch the weather for the selected city
        fetchWeatherForCity();

        if (widgetOptionsTracker != null) {
            widgetOptionsTracker.track(WidgetOptionsTracker.WidgetEvent.WidgetAdded);
        }

        // finish does not cancel the weather request. Its callback still stores the weather, saves
        // cityDetail and refreshes the widgets, but skips the preview tick because refreshHandler
        // is now null.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkCore.log("Destroy UI");
    }


    /**
     * The adapter starts empty, and the list and its label stay hidden until a search returns
     * places. A click copies the chosen entry into cityDetail and writes the city prefs, then
     * confirmCity fetches its weather.
     */
    private void setupCityList() {
        cityListView = (ListView) findViewById(R.id.cityListView);
        cityAdapter = new CityAdapter(this, new ArrayList<>());
        cityListView.setAdapter(cityAdapter);
        cityListView.setVisibility(View.GONE);
        findViewById(R.id.tvSelectCity).setVisibility(View.GONE);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The City branch runs whenever the adapter reports a cities list, whatever its
                // place details hold. Searches here fill only the place details through
                // setPlaceDetails.
                if (cityAdapter.getCities() != null) {
                    City citySelected = cityAdapter.getCities().get(position);
                    cityDetail.cityName = citySelected.getName();
                    cityDetail.countrycode = citySelected.getCountryCode();
                    cityDetail.cityId = citySelected.getId();
                } else if (cityAdapter.getPlaceDetails() != null) {
                    PlaceDetail citySelected = cityAdapter.getPlaceDetails().get(position);
                    // The woeid is copied into both woeid and cityId. It is the value later
                    // written to the "woeid_location" pref.
                    cityDetail.woeid = citySelected.getWoeid();
                    cityDetail.cityName = citySelected.getName();
                    cityDetail.countrycode = citySelected.getCountry().getCode();
                    cityDetail.country = citySelected.getCountry().getContent();
                    cityDetail.cityId = citySelected.getWoeid();

                    if (citySelected.getCentroid() != null) {
                        // Concatenating with an empty string turns the numeric coordinates into
                        // the strings cityDetail stores.
                        cityDetail.longitude = citySelected.getCentroid().getLongitude() + "";
                        cityDetail.latitude = citySelected.getCentroid().getLatitude() + "";
                    }

                    if (citySelected.getTimezone() != null) {
                        cityDetail.timeZoneName = citySelected.getTimezone().getContent();
                    }
                    // The first-level administrative region becomes the city field when present,
                    // otherwise the place name.
                    if (citySelected.getAdmin1() != null) {
                        cityDetail.city = citySelected.getAdmin1().getContent();
                    } else {
                        cityDetail.city = citySelected.getName();
                    }

                    if (citySelected.getPostal() != null) {
                        cityDetail.zipCode = citySelected.getPostal().getContent();
                    }
                }
                // init city detail
                cityDetail.active = 1;
                cityDetail.addType = 0;
                cityDetail.lastUpdate = CityDetail.dateFormatLastUpdate.format(Calendar.getInstance().getTime());
                cityDetail.detailType = 0;
                cityDetail.zipCode = "0";
                cityDetail.nameSearch = locationInput.getText().toString();

                SdkCore.log("select city: " + cityDetail.toString());
                // These pref writes are what the selection leaves behind. If the user leaves
                // without installing, onStop calls clearWidgetPrefs.
                prefs.putStringPref("city_location", cityDetail.cityName);
                prefs.putStringPref("woeid_location", cityDetail.woeid);
                prefs.putStringPref("country_location", cityDetail.country);

                cityDetail.nameSearch = locationInput.getText().toString();
                confirmCity();
            }
        });
    }

    /**
     * One constant for each provider class recognized in onCreate. It chooses the RemoteViews
     * builder and whether the chime and mute option group appears.
     */
    private enum WidgetType {
        WidgetSimple,
        Widget2x1,
        Widget3x2,
        Widget4x2_noclock,
        Widget4x2,
        Widget4x3,
        Widget4x3Circle
    }

    /**
     * One row of the options list: a header with only a title and a null key, or a toggle bound to
     * a pref key. The parent chain and forcesOff decide enabled. viewHolder is the holder of the
     * row that getView last built for this item.
     */
    private static class OptionItem {
        private final int type;
        public final String key;
        public final String title;
        public final String onText;
        public final String offText;
        public final ArrayList<OptionItem> children = new ArrayList<OptionItem>();
        public OptionItem parent;
        public OptionsViewHolder viewHolder;

        public boolean checked;
        public boolean forcesOff;
        public boolean enabled;

        /**
         * Header constructor: the key stays null, and that null key is what makes the adapter and
         * the click handler treat the row as a header.
         */
        public OptionItem(int type, String title) {
            this.type = type;
            key = null;
            this.title = title;
            onText = null;
            offText = null;
            parent = null;
        }

        public OptionItem(int type, String key, String title, String onText, String offText, OptionItem parent) {
            this.type = type;
            this.key = key;
            this.title = title;
            this.onText = onText;
            this.offText = offText;
            this.parent = parent;
        }
    }

    /**
     * Views of one row, cached as the row view's tag. checkBox and summary may be null, for
     * example on header rows.
     */
    private static class OptionsViewHolder {
        public TextView titleView;
        public TextView summary;
        public CheckBox checkBox;
        public ViewGroup root;
    }

    /**
     * A ListAdapter written directly with its own DataSetObservable, which notifyOptionsChanged
     * uses to make the ListView rebind. The TYPE values double as view types, so they must stay
     * within 0 to getViewTypeCount minus one. hasStableIds is true because the id is the position
     * and the options list never changes after setup.
     */
    private class OptionsAdapter implements ListAdapter {
        static final int TYPE_HEADER = 0;
        static final int TYPE_ENABLED_CHILD = 1;
        static final int TYPE_DISABLED_CHILD = 2;

        private final DataSetObservable observable;
        private LayoutInflater inflater;

        public OptionsAdapter() {
            observable = new DataSetObservable();
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Headers are never clickable. A child row is clickable only while its chain leaves it
         * enabled.
         */
        public boolean isEnabled(int position) {
            final OptionItem optionItem = options.get(position);
            return optionItem.key != null && (optionItem.parent == null || optionItem.enabled);
        }

        public int getCount() {
            return options.size();
        }

        public Object getItem(int position) {
            return options.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public int getViewTypeCount() {
            return 3;
        }

        public int getItemViewType(int position) {
            return options.get(position).type;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isEmpty() {
            // Always false: every screen has at least the temperature-unit row.
            return false;
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }

        public void notifyOptionsChanged() {
            observable.notifyChanged();
        }

        /**
         * A toggle row reuses a recycled view only if that view's holder is already this option's
         * own holder. Otherwise it inflates a new one and takes it as option.viewHolder, so
         * refreshOption from the click handler always reaches the view bound to this option.
         * Enabled children use prefs15_entry and disabled children use prefs15_entry_child. Header
         * rows reuse any header holder.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg;
            final OptionItem option = options.get(position);
            OptionsViewHolder holder = convertView != null && convertView.getTag() instanceof OptionsViewHolder ? (OptionsViewHolder) convertView.getTag() : null;

            if (option.type != TYPE_HEADER) {
                final int layout = option.type == TYPE_ENABLED_CHILD ? R.layout.prefs15_entry : R.layout.prefs15_entry_child;
                if (holder == null || holder.root == null || option.viewHolder != holder) {
                    vg = (ViewGroup) inflater.inflate(layout, parent, false);
                    holder = new OptionsViewHolder();
                    vg.setTag(holder);
                    option.viewHolder = holder;
                    // The row view takes neither focus nor clicks, so taps reach the ListView and
                    // fire onItemClick.
                    vg.setFocusable(false);
                    vg.setFocusableInTouchMode(false);
                    vg.setClickable(false);

                    holder.root = vg;
                    holder.titleView = (TextView) vg.findViewById(R.id.pref_title);
                    holder.summary = (TextView) vg.findViewById(R.id.pref_summary);
                    holder.checkBox = (CheckBox) vg.findViewById(R.id.pref_checkbox);
                    TypefaceHelper.applyTypeface(holder.titleView, Typeface.BOLD);
                    TypefaceHelper.applyTypeface(holder.summary, Typeface.BOLD);
                }

                final TextView titleView = holder.titleView;
                if (titleView != null) {
                    titleView.setText(option.title);
                }
                // Sets the summary, checkbox and enabled state from the item every time the row is
                // shown, including on reused views.
                refreshOption(option);
                vg = holder.root;
            } else {
                if (holder == null || holder.root == null) {
                    vg = (ViewGroup) inflater.inflate(R.layout.prefs_header, parent, false);
                    holder = new OptionsViewHolder();
                    vg.setTag(holder);
                    holder.root = vg;
                    holder.titleView = (TextView) vg.findViewById(R.id.header);
                    TypefaceHelper.applyTypeface(holder.titleView, Typeface.BOLD);
                }

                // The header title is rebound every time, since a recycled header row may show the
                // other header's title.
                option.viewHolder = holder;
                final TextView titleView = holder.titleView;
                if (titleView != null) {
                    titleView.setText(option.title);
                }
                vg = holder.root;
            }
            return vg;
        }
    }

    /**
     * Handles message 42: redraws the preview when the window has focus and keeps a running
     * average of how long redraws take. It then schedules the next tick at the next whole minute
     * of uptime. For example, at uptime 125,300 ms: minute 2, base 120,000, delta 5,300, remaining
     * 54,700, so the next tick is at 180,000.
     */
    private class ClockUpdateCallback implements Handler.Callback {
        private long lastMinute;
        private long averageUpdateMillis;

        public boolean handleMessage(final Message msg) {
            if (msg.what == 42) {
                // Drops a tick that arrives after onPause or acceptWidget has set the handler to
                // null.
                if (refreshHandler != null) {
                    final long updateCallbackBeginUptime = SystemClock.uptimeMillis();

                    if (hasWindowFocus()) {
                        refreshClockWidget();
                    }

                    final long updateCallbackTakenMillis = SystemClock.uptimeMillis() - updateCallbackBeginUptime;
                    // The first sample seeds the average. After that each sample is averaged with
                    // it, for example 10 and 30 give 20. A sample of 0 ms leaves the average at 0,
                    // so the next sample seeds it again.
                    if (averageUpdateMillis == 0) {
                        averageUpdateMillis = updateCallbackTakenMillis;
                    } else {
                        averageUpdateMillis = (averageUpdateMillis + updateCallbackTakenMillis) / 2;
                    }

                    SdkCore.logWithTag(tag, String.format("Time to update: %d / %d", updateCallbackTakenMillis, averageUpdateMillis));
                    // Adding up to one minute to an uptime this close to Long.MAX_VALUE would
                    // overflow. In that case the tick is scheduled at Long.MAX_VALUE instead.
                    if ((Long.MAX_VALUE - updateCallbackBeginUptime) > DateUtils.MINUTE_IN_MILLIS) {
                        final long timeMinute = updateCallbackBeginUptime / DateUtils.MINUTE_IN_MILLIS;
                        final long timeBase = timeMinute * DateUtils.MINUTE_IN_MILLIS;
                        final long timeDelta = updateCallbackBeginUptime - timeBase;
                        final long timeRemaining = DateUtils.MINUTE_IN_MILLIS - timeDelta;

                        lastMinute = timeMinute;

                        // Schedule the next refresh at the start of the next minute
                        refreshHandler.sendEmptyMessageAtTime(42, updateCallbackBeginUptime + timeRemaining);
                    } else {
                        refreshHandler.sendEmptyMessageAtTime(42, Long.MAX_VALUE);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; on a plain Handler
            // that does nothing.
            return false;
        }
    }
}
