/*
 * Hosts the main weather screen: a ViewPager with one page per active city from the city database,
 * a sliding side menu, buttons that open the city list, add-city and settings screens, and a
 * screenshot share action. onCreate must call setupMenu and setupClickListeners before it touches
 * the pager, because setupClickListeners is what assigns pager and rootLayout. After that,
 * onCreate loads the cities, schedules the rate and version dialogs, starts localization and loads
 * ads. onResume reloads the cities and rebuilds the adapter when their count changed or when
 * AppConfig.sessionFlag was set by UISettings. Page actions reach onPageAction, which may ask for
 * storage permission before it saves and shares a capture of the window.
 */
package com.weather.v360.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.mikhaellopez.circularimageview.ExitDialog;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.ads.AdManager;
import com.selnedor.lib.config.AdPreferences;
import com.selnedor.lib.util.AppInfoUtil;
import com.selnedor.lib.util.ProgressHudDialog;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.home.WeatherPagerAdapter;
import com.weather.v360.object.CityDetail;
import com.weather.v360.ui.addNewActivity.ActivityAddCity;
import com.weather.v360.utils.AppConfig;
import com.weather.v360.utils.DownloadFolder;
import com.weather.v360.utils.LocalizeManager;
import com.weather.v360.utils.PermissionHelper;
import com.weather.v360.utils.UserPrefs;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.common.SafeToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import weather.daily.pro.forecast.R;

public class MainWeatherActivity extends SlidingFragmentActivity implements WeatherPagerAdapter.PageActionListener {

    protected Fragment menuFragment;
    /**
     * Set to the current instance in onCreate. Most calls below that need a Context go through it,
     * including the startActivity calls in onResume and shareScreenshot.
     */
    public static Context activityContext;
    ViewPager pager;
    WeatherPagerAdapter pagerAdapter;
    /**
     * Static and assigned in onCreate; onResume skips its whole reload block while this is still
     * null.
     */
    static CityDatabaseHelper cityDatabase;
    File shareFile = null;
    static String logTag = MainWeatherActivity.class.getSimpleName();
    /**
     * The cities last handed to pagerAdapter. onResume compares its size with a fresh database
     * query to decide whether the pages must be rebuilt.
     */
    List<CityDetail> cities = new ArrayList<>();
    RelativeLayout rootLayout;
    ProgressHudDialog progressHud;
    PermissionHelper permissionHelper;

    private int startIndex;

    public MainWeatherActivity() {
    }

    public MainWeatherActivity(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Puts a RightMenuFragment in the menu_frame behind view and configures the SlidingMenu. Any
     * exception is logged through SdkCore and ends the setup at that step, and the activity
     * carries on without it.
     */
    private void setupMenu(Bundle savedInstanceState) {
        try {
            setTitle(R.string.app_name);
            // set the Behind View
            setBehindContentView(R.layout.menu_frame);

            // On recreation the fragment manager has already restored the menu fragment into
            // menu_frame, so it is looked up rather than added a second time.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                menuFragment = new RightMenuFragment();
                transaction.add(R.id.menu_frame, menuFragment);
                transaction.commit();
            } else {
                menuFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            }

            // customize the SlidingMenu
            SlidingMenu menu = getSlidingMenu();
            menu.setBehindOffsetRes(R.dimen.slidingmenu_offset2);
            // Margin touch mode in both states, so a drag that opens or closes the menu must start
            // at the screen edge and does not fight the ViewPager's horizontal swipes.
            menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
            menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
            menu.setShadowDrawable(R.drawable.shadow);
            getSlidingMenu().setFadeEnabled(true);
            setSlidingActionBarEnabled(true);
            if (getActionBar() != null) {
                getActionBar().setHomeButtonEnabled(true);
            }
        } catch (Exception ex) {
            SdkCore.logException(ex);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        activityContext = this;
        progressHud = new ProgressHudDialog(this, null);

        SdkCore.init(activityContext);
        // setupClickListeners assigns pager. If its try block fails before that assignment, pager
        // stays null and the setAdapter call below throws.
        setupMenu(savedInstanceState);
        setupClickListeners();

        cityDatabase = CityDatabaseHelper.getInstance(activityContext);

        pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setListener(this);

        // The same list object is later mutated in place by onResume, so the adapter and this
        // field start from one shared snapshot.
        cities = cityDatabase.getActiveCities();
        pagerAdapter.addCities(cities);
        pager.setAdapter(pagerAdapter);

        // The rate dialog needs a launch count of at least 3 and more than 3,600,000 ms (one hour)
        // since the stored rate time. For example, launch count 3 with the last rate time two
        // hours ago passes both tests. The new time is stored before the dialog is scheduled, so a
        // recreate within the hour does not queue it again.
        if (AdPreferences.getInstance(MainWeatherActivity.activityContext).getLaunchCount() > 2 &&
                (System.currentTimeMillis() - AdPreferences.getInstance(MainWeatherActivity.activityContext).getLastRateTime()) > 1000 * 60 * 60) {
            AdPreferences.getInstance(MainWeatherActivity.activityContext).setLastRateTime(System.currentTimeMillis());
            AppRateDialog.show(activityContext, new Handler(), 10000, null, null);

        }

        // Scheduled on every create, unlike the rate dialog, which has no guard of this kind.
        VersionLogDialog.show(activityContext, updateHandler, 5000, null, null);

        LocalizeManager localizeManager = new LocalizeManager(activityContext);
        localizeManager.startLocalize(locationHandler, AppConfig.ipLookupUrl, 1000, false);

        initAds();

        setupImmersiveMode();
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On API 19 and above, the layout and sticky immersive flags are applied again each time
        // the window regains focus, so they come back after dialogs or other activities have
        // covered it. On API 12 through 18, a raw visibility value is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        }

    }

    /**
     * Sets the same flags once at startup and installs a listener that sets them again. The flags
     * set here do not include SYSTEM_UI_FLAG_FULLSCREEN, so unless other code sets that bit, the
     * listener reapplies them on every visibility change.
     */
    private void setupImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        }
    }

    /**
     * Both handlers are created during construction on the main thread, so the rate, version and
     * localization callbacks posted through them run on the UI thread.
     */
    Handler updateHandler = new Handler();
    Handler locationHandler = new Handler();
    String language = "en";

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (cityDatabase != null) {
                List<CityDetail> cityDetails = cityDatabase.getActiveCities();

                // Rebuilds when the database count differs from the shown count, for example 3
                // stored against 2 shown after a city was added, or when a unit setting changed. A
                // replacement that keeps the count the same is picked up only through sessionFlag.
                if ((cityDetails != null && cityDetails.size() != cities.size()) || AppConfig.sessionFlag) {

                    // The flag is cleared before rebuilding, so a single settings change causes
                    // exactly one rebuild.
                    AppConfig.sessionFlag = false;
                    SdkCore.log(logTag, "found new city in DB -> update fragment");
                    cities.clear();
                    cities.addAll(cityDetails);

                    // The adapter is emptied and notified before the new cities are added. It is
                    // then set on the pager again so the pager drops its old pages instead of
                    // reusing them.
                    pagerAdapter.clearCities();
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter.addCities(cities);

                    pager.setAdapter(pagerAdapter);
                } else {
                    SdkCore.log(logTag, "nothing new in DB");
                }
                // This check runs on every resume. With no active cities, the add-city screen
                // opens again each time the user comes back here, with the extra FROM set to 0.
                if (cities == null || cities.size() <= 0) {
                    Intent intent = new Intent(MainWeatherActivity.this, ActivityAddCity.class);
                    intent.putExtra("FROM", 0);
                    MainWeatherActivity.activityContext.startActivity(intent);
                    MainWeatherActivity.this
                            .overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        } catch (Exception ex) {
            SdkCore.logException(ex);
        }

        // The helper is made on the first resume only: the permission prompt pauses and resumes
        // the activity, so a denied request is not asked again at once. On API 23+ without
        // storage permission, the download folder is created once the permission is granted, or
        // when it is denied with dismissed set to true.
        if (permissionHelper == null && AppInfoUtil.isMarshmallowOrLater()) {
            permissionHelper = PermissionHelper.forActivity(this);
            if (!PermissionHelper
                    .hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionHelper
                        .setCallback(new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionDenied(String permission, boolean dismissed) {
                                if (permission
                                        .equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        && dismissed) {
                                    DownloadFolder.createDownloadFolder(activityContext);
                                }
                            }

                            @Override
                            public void onPermissionResult(int requestCode,
                                    String[] permissionNames, int[] permissionResults) {
                                // Results are matched by permission name and not by position, so
                                // the grant is found wherever WRITE_EXTERNAL_STORAGE sits in the
                                // arrays.
                                for (int i = 0; i < permissionNames.length; i++) {
                                    if (permissionNames[i]
                                            .equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        if (permissionResults[i] == PackageManager.PERMISSION_GRANTED) {
                                            DownloadFolder.createDownloadFolder(activityContext);
                                        }
                                    }
                                }
                            }
                        });

                permissionHelper
                        .requestStoragePermission(
                                "App needs storage permission to save weather photo for sharing. Canceling this dialog will exit the app.");
            }
        }
    }

    PermissionHelper downloadPermissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        // Every result is forwarded to each helper that exists, the startup helper first and then
        // the share helper, and only after that to the superclass.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (downloadPermissionHelper != null) {
            SdkCore.log("Callback for permissionDownloadHost");
            downloadPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_weather, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, and only the default branch replaces it with the superclass result, so
        // each listed item counts as consumed.
        boolean isHandled = true;
        switch (item.getItemId()) {
            // The home button opens or closes the sliding menu rather than navigating up.
            case android.R.id.home:
                toggle();
                break;
            case R.id.action_add_city:
                startActivity(new Intent(MainWeatherActivity.this, ActivityAddCity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.action_settings:
                startActivity(new Intent(MainWeatherActivity.this, UISettings.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.action_list_city:
                startActivity(new Intent(MainWeatherActivity.this, ActivityListCity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    /**
     * Besides wiring the four header buttons, this finds rootLayout and pager and sends the
     * ACTION_NOTIFICATION broadcast. The listener setup below is outside the try block, so a
     * missing button view throws out of onCreate.
     */
    private void setupClickListeners() {

        try {

            BitmapDrawable bg = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
                    R.drawable.bg_actionbar));
            if (getActionBar() != null) {
                getActionBar().setBackgroundDrawable(bg);
            }

            rootLayout = (RelativeLayout) findViewById(R.id.rootAndWeaAppLayout);
            pager = (ViewPager) findViewById(R.id.pager);

            if (getActionBar() != null) {
                getActionBar().setDisplayShowTitleEnabled(false);
            }
            // Sent on every create, so the notification broadcast goes out each time this screen
            // is built.
            sendBroadcast(new Intent(AppConfig.ACTION_NOTIFICATION));
        } catch (Exception ex) {
            SdkCore.logException(ex);
        }
        findViewById(R.id.imBtnHomeListCity).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MainWeatherActivity.this.startActivity(new Intent(MainWeatherActivity.this,
                        ActivityListCity.class));
                MainWeatherActivity.this
                        .overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        findViewById(R.id.imBtnHomeAddCity).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MainWeatherActivity.this.startActivity(new Intent(MainWeatherActivity.this,
                        ActivityAddCity.class));
                MainWeatherActivity.this
                        .overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        findViewById(R.id.imBtnHomeSetting).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MainWeatherActivity.this.startActivity(new Intent(MainWeatherActivity.this,
                        UISettings.class));
                MainWeatherActivity.this
                        .overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        findViewById(R.id.imBtnHomeShowMenu).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MainWeatherActivity.this.getSlidingMenu().toggle();
            }
        });

    }

    /**
     * hh is the 12-hour hour with no AM or PM marker. A capture at 14:05:09 yields the time part
     * 02-05-09, the same as one made at 02:05:09.
     */
    public static final SimpleDateFormat photoNameFormat = new SimpleDateFormat(
            "yy-MM-dd-hh-mm-ss");

    /**
     * Resolves the save folder from UserPrefs under the external storage root, creating it or
     * falling back to DCIM when needed, then writes a capture of the whole window there. It
     * returns the written file, or null if the folder is unusable or writing fails.
     */
    public File captureScreenshot(ViewGroup root) {

        String path;

        String dlFolder = UserPrefs.getInstance(activityContext).getFolderDownloadSettings();
        File folder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + dlFolder);
        // A folder name equal to DCIM skips creation and fallback entirely, even when that
        // directory does not exist yet.
        if (!folder.isDirectory() && !dlFolder.equalsIgnoreCase(Environment.DIRECTORY_DCIM)) {
            folder.mkdirs();
            // fall back to DCIM when the chosen folder cannot be created
            if (!folder.exists()) {
                folder = new File(
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                + Environment.DIRECTORY_DCIM);
                // Fallback outcomes: an existing DCIM gives DCIM; a DCIM that mkdirs manages to
                // create also gives DCIM; if it still does not exist, the name becomes empty and
                // saving is refused further down.
                if (!folder.exists()) {
                    if (folder.mkdirs()) {
                        dlFolder = Environment.DIRECTORY_DCIM;
                    }
                    if (!folder.exists()) {
                        dlFolder = "";
                    }
                } else {
                    dlFolder = Environment.DIRECTORY_DCIM;
                }
            }

            // The resolved name is stored back, so the next capture starts from the fallback
            // result. The unchanged name is stored too when the first mkdirs succeeded.
            UserPrefs.getInstance(activityContext).setFolderDownloadSettings(dlFolder);
        }

        try {
            // create bitmap screen capture
            View rootView = root.getRootView();
            // The drawing cache is built from the window's root view, not from the root argument
            // itself, so the capture covers everything drawn in the window.
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache(true);

            Bitmap bitmap = rootView.getDrawingCache();

            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

            path = Environment.getExternalStorageDirectory().toString() + "/" + dlFolder + "/";

            // An empty folder name means that neither the chosen folder nor DCIM could be made, so
            // the user sees a toast and null is returned.
            if (dlFolder != null && dlFolder.length() > 0) {

                String fileName = photoNameFormat.format(Calendar.getInstance().getTime());
                fileName += "_Weather360Live.png";
                if (bitmapDrawable != null) {
                    try {
                        File imageFile = new File(path + "/" + fileName);
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        // The file is returned only after flush and close succeed. A
                        // FileNotFoundException or IOException is logged and the method falls
                        // through to return null.
                        return imageFile;
                    } catch (FileNotFoundException ex) {
                        SdkCore.logException(ex);

                    } catch (IOException ex) {
                        SdkCore.logException(ex);
                    }
                }
            } else {
                SafeToast.makeText(
                        activityContext,
                        "Create folder to save photo failed", Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            SdkCore.logException(ex);
        }
        return null;
    }

    /**
     * Captures rootLayout and, when a non-empty file results, opens a chooser for ACTION_SEND with
     * the file as the stream and the app name as the subject. The file is also kept in shareFile.
     */
    private void shareScreenshot() {
        try {
            shareFile = captureScreenshot(rootLayout);
            if (shareFile != null && shareFile.length() > 0) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_SUBJECT, activityContext.getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                MainWeatherActivity.activityContext.startActivity(Intent
                        .createChooser(share, "Share By ?"));
            }
        } catch (Exception ex) {
            SdkCore.logException(ex);
        }
    }

    @Override
    public void onPageAction(int type, View view) {
        try {
            if (AppInfoUtil.isMarshmallowOrLater()) {
                if (!PermissionHelper
                        .hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // This helper is created once and reused. On a grant it creates the download
                    // folder and then shares. Its denial callback is empty, so after a refusal the
                    // user has to trigger the action again.
                    if (downloadPermissionHelper == null) {
                        downloadPermissionHelper = PermissionHelper.forActivity(this);
                        downloadPermissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionResult(int requestCode,
                                    String[] permissionNames, int[] permissionResults) {
                                SdkCore.log("onShareClick", "OnGrantPermission");
                                for (int i = 0; i < permissionNames.length; i++) {
                                    if (permissionNames[i]
                                            .equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        if (permissionResults[i] == PackageManager.PERMISSION_GRANTED) {
                                            DownloadFolder.createDownloadFolder(MainWeatherActivity.this);
                                            shareScreenshot();
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onPermissionDenied(String permission, boolean dismissed) {

                            }
                        });
                    }
                    // The request is made on each page action for as long as the permission is
                    // missing.
                    downloadPermissionHelper.requestStoragePermission("Grant permission for save photo");
                } else {
                    shareScreenshot();
                }
            } else {
                shareScreenshot();
            }
        } catch (Exception ex) {
            SdkCore.logException(ex);
        }
    }

    AdManager adsManager;

    /**
     * Ads go into adsRelativeLayout. The container must be set and the manager attached to this
     * activity before the load is requested.
     */
    public void initAds() {
        adsManager = new AdManager(activityContext);
        adsManager.setContainerId(R.id.adsRelativeLayout);
        adsManager.attach(MainWeatherActivity.this);
        adsManager.loadExchangeAdDelayed(0);
    }

    /**
     * super is not called, so back never finishes the activity here; the exit title and message
     * are passed to ExitDialog.show instead.
     */
    @Override
    public void onBackPressed() {
        ExitDialog.show(MainWeatherActivity.activityContext,
                getResources().getString(R.string.title_exitApp),
                getResources().getString(R.string.msg_exit));
    }
}
