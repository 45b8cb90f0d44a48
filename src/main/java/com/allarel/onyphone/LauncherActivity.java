/*
 * Runs the home screen: a grid of chosen apps, a battery gauge, the date and per-app notification
 * state, plus trial and default-launcher prompts. onCreate picks the power or air layout and theme
 * from preferences, binds views, registers the battery and local notification receivers, draws the
 * first page and starts a background package scan whose result goes through setPackageInformation
 * into DataCache. setAdapter turns DataCache's home apps into the visible page; paging and
 * notification changes end there, as does the scan when defaults are added or the language
 * changed. onResume recreates the activity if layout-affecting settings changed since onCreate,
 * otherwise refreshes names, grid and receivers, and onDestroy unregisters them.
 */
package com.allarel.onyphone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.allarel.onyphone.adapter.HomeAppsAdapter;
import com.allarel.onyphone.model.InfoObject;
import com.allarel.onyphone.model.NotificationMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import np.NPFog;

/**
 * Implements the adapter's callbacks, so a tapped tile launches through openApp and the adapter
 * can ask checkNotifications whether a package has a stored message.
 */
public class LauncherActivity extends BaseActivity implements HomeAppsAdapter.OnOpenApp, HomeAppsAdapter.checkNotifications {
    /**
     * Request code that onActivityResult matches to recognise the return from the
     * overlay-permission settings screen.
     */
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    /**
     * The view fields are bound with optional lookups, so any of them can be null when the current
     * layout lacks the id; the code below null-checks most menu and navigation views before use.
     */
    TextView txtDate;
    static int counter;
    ProgressDialog progressDialog;
    ImageView settingImage;
    ImageView favsImage;
    ImageView bottomMenuSettingsBG;

    ImageView bottomMenuPrevious;
    ImageView bottomMenuNext;

    ImageView batteryView;
    ImageView chargingView;



    RecyclerView recyclerView;
    HomeAppsAdapter appAdapter;

    Button addAppsMenu;
    Button moreAppsMenu;
    Button buyLicenseMenu;


    /**
     * Sorted list of visible home apps, rebuilt only when page 1 is drawn; later pages slice this
     * same list, so a page-1 pass must have run before paging forward.
     */
    ArrayList<InfoObject> filteredApps;

    private TextView mTextViewPercentage;
    private ProgressBar mProgressBar;
    private AudioManager mAudioManager;
    private Context mContext;
    private String TAG = LauncherActivity.class.getSimpleName();
    /**
     * Last battery percentage computed by batteryReceiver, from 0 to 100.
     */
    private int mProgressStatus = 0;
    private int mProgressPreviousStatus = 0;
    /**
     * Page size for the grid. 9999 gives a single page in power mode; setAdapter lowers it to 6 in
     * air mode and never raises it, which holds because a mode change recreates the activity in
     * onResume.
     */
    int ITEMS_PER_PAGE = 9999;
    /**
     * 1-based index of the page on screen; TOTAL_PAGE is set by setAdapter's page-1 pass.
     */
    private int CURRENT_PAGE = 1;
    private int TOTAL_PAGE = 0;
    /**
     * currentAppMode through currentTimeFormat24hrSettings are snapshots of preferences taken in
     * onCreate; onResume compares them with the live values to decide whether to rebuild the
     * activity.
     */
    String currentAppMode="POWER";
    String currentUserLanguage = "en";
    private int currentTheme = R.style.AppThemeLauncher;
    private int currentHomeColumnCount = 2;
    private boolean currentAddAppsOnHomeSettings=true;
    private boolean currentTimeFormat24hrSettings=false;
    private BroadcastReceiver notificatonReceiver;
    /**
     * Updates the gauge on each battery broadcast. With level 57 and scale 100 the fraction is
     * 0.57, the text shows 57%, the image level is 5 and the progress bar is set to 57. The
     * charging icon and progress drawable follow EXTRA_STATUS, and only BATTERY_STATUS_CHARGING
     * counts as charging, so a full battery still on power gets the discharging look.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            float batteryPct = level / (float) scale;
            mProgressStatus = (int) (batteryPct * 100);
            mTextViewPercentage.setText(mProgressStatus + "%");
            mProgressBar.setProgress(mProgressStatus);
            // mProgressPreviousStatus moves only when the reading differs from it by more than 10
            // points: from 40, a reading of 45 leaves it at 40 while 52 sets it to 52.
            if ((Math.abs((mProgressPreviousStatus - mProgressStatus)) > 10)) {
                mProgressPreviousStatus = mProgressStatus;
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
            batteryView.setImageLevel(getBatteryImageLevel(mProgressStatus));
            if (isCharging) {
                //on charging

                chargingView.setVisibility(View.VISIBLE);
                Drawable d = ContextCompat.getDrawable(LauncherActivity.this, R.drawable.circle_charging);
                if (d != null) {
                    mProgressBar.setProgressDrawable(d);
                }

            } else {
                chargingView.setVisibility(View.GONE);
                Drawable d = ContextCompat.getDrawable(LauncherActivity.this, R.drawable.circle_discharging);
                if (d != null) {
                    mProgressBar.setProgressDrawable(d);
                }

            }
        }
    };

    /**
     * Maps 0 to 100 percent onto image levels 0 to 10 by integer division, so 59 gives 5 and 100
     * gives 10.
     */
    private int getBatteryImageLevel(int batPercentage) {

        return batPercentage / 10;

    }

    /**
     * Reads the battery state without a listener: registering a null receiver for the sticky
     * ACTION_BATTERY_CHANGED broadcast returns its last intent. The result is level over scale
     * times 100, truncated, so level 45 with scale 100 gives 45. onCreate uses it to fill the
     * gauge before the first broadcast arrives.
     */
    public static int getBatteryPercentage(Context context) {

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        float batteryPct = level / (float) scale;

        return (int) (batteryPct * 100);
    }
    /******************************** FUNCTIONS CALLED AUTOMATICALLY **************************************************************
     * 1. onCreate = binding of controls
     * 2. setPackageInformation = called as soon as package information is available
     */

    private void getPackageInformation() {

        // Builds three fixed entries, each flagged isSystemApp and named from string resources,
        // and passes them to the package scan along with this context.
        ArrayList<InfoObject> apps = new ArrayList<>();
        InfoObject phoneApp = new InfoObject();
        phoneApp.appname = getString(R.string.ony_phone_app_name);
        phoneApp.packagename = "ony.phone.app";
        phoneApp.isSystemApp=true;
        apps.add(phoneApp);

        InfoObject photoContactApp = new InfoObject();
        photoContactApp.appname = getString(R.string.ony_phone_support_app_name);
        photoContactApp.packagename = "ony.phone.photo.contact";
        photoContactApp.isSystemApp=true;
        apps.add(photoContactApp);

        InfoObject onyverseApp = new InfoObject();
        onyverseApp.appname = getString(R.string.onyverse_app_name);
        onyverseApp.packagename = "ony.phone.onyverse";
        onyverseApp.isSystemApp=true;
        apps.add(onyverseApp);


        // The scan runs through execute(); its result arrives in onPostExecute and goes to
        // setPackageInformation, so everything that depends on the installed-app list happens
        // after that callback, not when this method returns.
        PackageInformation packageInformation = new PackageInformation(this,true,apps){
            @Override
            protected void onPostExecute(ArrayList<InfoObject> result) {
                setPackageInformation(result);
            }
        };
        packageInformation.execute();



    }


    /**
     * Stores the scanned list in DataCache, then reacts to it. While default apps have not been
     * added and the list is non-empty, the defaults go on the home screen and the grid is redrawn.
     * If the stored language differs from the system locale's first language, for example stored
     * "en" and system "de", the new one is saved, home app names are refreshed and the grid
     * redrawn, after which both read "de". A local OP_PACKAGE_RELOAD_INTENT then tells other
     * listeners the list changed.
     */
    private void setPackageInformation(ArrayList<InfoObject> apps) {
        DataCache.setInstalledApps(apps);

        if (!getApp().getPreferences().getDefaultAppsAdded() && apps.size() > 0) {
            getDefaultAppsAndAdd2Home();
            setAdapter();
        }

        String localLang = getApp().getPreferences().getUserLanguage();
        String currentLang = getResources().getConfiguration().getLocales().get(0).getLanguage();

        if (!localLang.equalsIgnoreCase(currentLang)) {
            getApp().getPreferences().setUserLanguage(currentLang);
            reloadHomeApps();
            setAdapter();
        }

        Intent intent = new Intent("OP_PACKAGE_RELOAD_INTENT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


    }


    /**
     * For the storage request, any denied permission or an empty result, which is what an
     * interrupted request gives, closes the home screen; only a full grant goes on to initView.
     * Other request codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                if (permissions.length > 0 && grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            finish();
                            return;
                        }
                    }
                    initView();
                } else
                    finish();
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Draws the date and the current page of apps once permissions are settled.
     */
    private void initView() {

        setDateDisplay();
        setAdapter();

    }

    /**
     * Turns DataCache's home apps into the page in CURRENT_PAGE. On page 1 it rebuilds
     * filteredApps from apps that are not hidden and have a launch intent, sorts them with
     * SEQ_COMPARATOR and sets TOTAL_PAGE; other pages reuse that list. The page is the slice from
     * bottom to top: in air mode with 14 apps TOTAL_PAGE is ceil(14/6) = 3, and page 3 spans 12 to
     * 18, clamped to 14, so two apps show.
     */
    private void setAdapter() {

        if (getApp().getPreferences().getAppMode().equalsIgnoreCase("AIR")){
            ITEMS_PER_PAGE = 6;
        }
        ArrayList<InfoObject> filteredData = new ArrayList<>();
        if (CURRENT_PAGE == 1) {
            HashMap<String, InfoObject> apps = DataCache.getHomeApps(getApp().getPreferences());
            filteredApps = new ArrayList<>();
            //Get only the install apps
            if (apps != null && apps.size() > 0) {

                for (InfoObject app : apps.values()) {
                    if (!DataCache.isAppHidden(getApp().getPreferences(), app.packagename)) {
                        if (getLaunchIntentForPackage(app.packagename)) {
                            filteredApps.add(app);
                        }
                    }
                }


                if (filteredApps.size() > 0) {
                    Collections.sort(filteredApps, SEQ_COMPARATOR);
                }
                TOTAL_PAGE = (int) Math.ceil((double) filteredApps.size() / ITEMS_PER_PAGE);
            }


        }
        int bottom = (CURRENT_PAGE - 1) * ITEMS_PER_PAGE;
        int top = bottom + ITEMS_PER_PAGE;
        if (top > filteredApps.size()) {
            top = filteredApps.size();
        }

        // In air mode the arrows hide at the ends: with 3 pages, page 1 hides Previous, page 3
        // hides Next, and a single page hides both.
        if (getApp().getPreferences().getAppMode().equalsIgnoreCase("AIR")){
        if(bottomMenuPrevious!=null && bottomMenuNext!=null) {
            if (TOTAL_PAGE <= 1) {
                bottomMenuPrevious.setVisibility(View.INVISIBLE);
                bottomMenuNext.setVisibility(View.INVISIBLE);

            } else {
                bottomMenuPrevious.setVisibility(View.VISIBLE);
                bottomMenuNext.setVisibility(View.VISIBLE);
                if (CURRENT_PAGE == 1) {
                    bottomMenuPrevious.setVisibility(View.INVISIBLE);
                }
                if (CURRENT_PAGE == TOTAL_PAGE) {
                    bottomMenuNext.setVisibility(View.INVISIBLE);
                }

            }
        }
        }

        int columnCount = currentHomeColumnCount;
        // With no pages an empty list is shown instead of slicing; otherwise the slice is copied
        // into its own list so the adapter's data is independent of filteredApps.
        if (TOTAL_PAGE < 1) {
            filteredData = new ArrayList<>();
        } else {
            filteredData = new ArrayList<>(filteredApps.subList(bottom, top));
        }
        // The column count is applied only when the adapter is first created; later calls just
        // swap the data, so a changed column setting takes effect through onResume recreating the
        // activity. Air mode fixes the grid at 2 columns.
        if (appAdapter == null) {
            columnCount = currentHomeColumnCount;

            if (getApp().getPreferences().getAppMode().equalsIgnoreCase("AIR")){
                columnCount = 2;
            }

            appAdapter = new HomeAppsAdapter(filteredData, this, getApp().getPreferences(), columnCount);
            recyclerView.setAdapter(appAdapter);

            GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), columnCount, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
        } else {
            appAdapter.updateAdapter(filteredData);
        }

    }

    /**
     * Moves forward only while pages remain; the click sound plays even on the last page.
     */
    public void nextPage() {
        playClick();
        if (CURRENT_PAGE < TOTAL_PAGE) {
            CURRENT_PAGE = CURRENT_PAGE + 1;
            setAdapter();
        }
    }

    public void previousPage() {
        playClick();
        if (CURRENT_PAGE > 1) {
            CURRENT_PAGE = CURRENT_PAGE - 1;
            setAdapter();
        }
    }

    /**
     * Clears the package's stored notifications before launching it, so the tile shows none when
     * the grid is redrawn on return through onResume.
     */
    @Override
    public void openApp(String packageName) {
        removeNotifications(packageName);
        openApplication(packageName);

    }

    /**
     * Delegates to hasNotifications, letting the adapter ask whether a package has a stored
     * message.
     */
    @Override
    public boolean checkNotifications(String packageName) {

       return hasNotifications(packageName);
    }


    /**
     * VIEW opens the all-apps list; any other type, such as ADD2HOME from the add menu, opens the
     * editor. The type is passed on as INTENT_EDITAPPS_MODE.
     */
    public void openAppsClick(String type) {
        playClick();
        Intent intent;
        if (type.equalsIgnoreCase("VIEW")) {
            intent = new Intent(this, AllAppsActivity.class);

        } else {
            intent = new Intent(this, EditAppActivity.class);
        }

        intent.putExtra("INTENT_EDITAPPS_MODE", type);
        startActivity(intent);
    }

    /**
     * Air mode has its own settings screen.
     */
    public void settingsClick() {
        playClick();
        if (getApp().getPreferences().getAppMode().equalsIgnoreCase("AIR")){
            startActivity(new Intent(this, SettingsAirActivity.class));
        }else {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    /**
     * Sends the user to this package's overlay-permission page only when drawing over other apps
     * is not yet allowed.
     */
    public void checkPermissionn() {
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // While the overlay permission is still missing, the settings screen is opened again.
            case ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE:
                if (!Settings.canDrawOverlays(this)) {
                    checkPermissionn();
                }
                break;
            // 1001 only logs its result code.
            case 1001:
                // for default launcher
                Log.e("SilverTab", String.valueOf(resultCode));
                break;
        }

    }

    /**
     * Reports whether this package owns a preferred activity for MAIN/HOME: it asks PackageManager
     * for preferred activities matching that filter, returns true on the first component from this
     * package and false if none match.
     */
    public boolean isMyLauncherDefault(Context mContext) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        final String myPackageName = mContext.getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = mContext.getPackageManager();

        packageManager.getPreferredActivities(filters, activities, null);

        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system home-app settings so the user can pick a default launcher.
     */
    public void makePrefered() {
        startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
    }

    /**
     * Not cancelable, so the user must answer: Yes goes to the home settings, No shows a toast
     * pointing to settings.
     */
    public void alertLauncher(final Context cxt) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.default_launcher_not_set_alert));
        dialog.setCancelable(false);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_button).toUpperCase(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        makePrefered();
                    }
                });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_button).toUpperCase(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(cxt,getString(R.string.open_default_launcher_via_settings),Toast.LENGTH_SHORT).show();
                    }
                });
        dialog.show();
    }

    /**
     * Finishes after starting activation, so the home screen does not stay beneath it.
     */
    public void onBuyClick() {
        playClick();
        startActivity(new Intent(this,ActivationActivity.class));
        finish();
    }
    /**
     * Order matters here: the theme is applied before setContentView so the layout inflates with
     * it, and ButterKnife.bind comes after setContentView because it looks views up in that
     * layout. The preference snapshots taken here are what onResume compares against.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mainLayout = R.layout.activity_launcher_power;
        currentAppMode = getApp().getPreferences().getAppMode();
        if (currentAppMode.equalsIgnoreCase("AIR")){
            mainLayout = R.layout.activity_launcher_air;
        }
        currentTheme = getSelectedTheme();
        setTheme(currentTheme);
        currentUserLanguage = getApp().getPreferences().getUserLanguage();
        setContentView(mainLayout);

        getWindow().setStatusBarColor(getResources().getColor(getSelectedThemeDarkColor(), getTheme()));



        ButterKnife.bind(this);
        currentHomeColumnCount = getApp().getPreferences().getHomeColumnsCount();
        currentTimeFormat24hrSettings = getApp().getPreferences().getTimeFormat24hrSettings();
        getApp().checkForDialerApp();


        // ACTION_BATTERY_CHANGED drives the gauge; the power connect and disconnect actions also
        // reach batteryReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        registerForNotifications();

        // batteryReceiver is registered on the application context, so onDestroy must unregister
        // it through the same mContext.
        mContext = getApplicationContext();
        mContext.registerReceiver(batteryReceiver, filter);
        mTextViewPercentage = findViewById(R.id.txtBatteryIndicator);
        mProgressBar = findViewById(R.id.circularProgressbar);
        // Fills the gauge at once from the sticky battery state; the charging drawable is set here
        // whatever the state, until the first broadcast sets the matching one.
        int startPercentage = getBatteryPercentage(this);
        mTextViewPercentage.setText(startPercentage + "%");
        batteryView.setImageLevel(getBatteryImageLevel(startPercentage));
        mProgressBar.setProgress(startPercentage);
        mProgressBar.setProgressDrawable(getDrawable(R.drawable.circle_charging));



        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Replaces the VM policy with an empty one, so no VM-level StrictMode checks are active.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        calculateStorageVolumes();
        // checkPermission returns false, so the first branch runs and initView draws the screen
        // without asking for storage access.
        if (!checkPermission()) {
            initView();
        } else if (checkPermission()) {
            requestPermissionAndContinue();
        } else {
            initView();
        }

        // The package scan starts after the first draw; its result may redraw the grid through
        // setPackageInformation.
        getPackageInformation();


        // Listeners are attached only to views the current layout provides; settings is reachable
        // from both settingImage and bottomMenuSettingsBG.
        if (settingImage!=null) {
            settingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsClick();
                }
            });
        }

        if(favsImage!=null) {
            favsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAppsClick("VIEW");
                }
            });
        }


        if(buyLicenseMenu!=null) {
            buyLicenseMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBuyClick();
                }
            });
        }

        currentAddAppsOnHomeSettings =  getApp().getPreferences().getAddAppsOnHomeSettings();

        // The add-apps button is shown and wired only when the add-on-home setting is on;
        // moreAppsMenu is hidden whenever present.
        if(addAppsMenu!=null) {
            if (currentAddAppsOnHomeSettings) {
                addAppsMenu.setVisibility(View.VISIBLE);
                addAppsMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppsClick("ADD2HOME");
                    }
                });
            } else {
                addAppsMenu.setVisibility(View.GONE);
            }
        }
        if(moreAppsMenu!=null) {
            moreAppsMenu.setVisibility(View.GONE);
        }
        if (bottomMenuSettingsBG!=null) {
            bottomMenuSettingsBG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsClick();
                }
            });
        }
        if (bottomMenuPrevious!=null) {
            bottomMenuPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousPage();
                }
            });
        }

        if (bottomMenuNext!=null) {
            bottomMenuNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextPage();
                }
            });
        }

    }


    /**
     * If mode, theme, column count, add-apps setting or time format changed since onCreate, the
     * activity finishes and starts a fresh LauncherActivity so the new layout and theme apply.
     * Otherwise it refreshes names and the grid, registers the package and clock receivers only if
     * missing, runs the daily launcher check and the trial prompt, and shows the buy button only
     * while not activated.
     */
    @Override
    protected void onResume() {
        super.onResume();
          if (currentAppMode.equalsIgnoreCase(getApp().getPreferences().getAppMode()) &&
            currentTheme == getSelectedTheme() &&
                  currentHomeColumnCount == getApp().getPreferences().getHomeColumnsCount()
                  && currentAddAppsOnHomeSettings == getApp().getPreferences().getAddAppsOnHomeSettings()
                  && currentTimeFormat24hrSettings ==getApp().getPreferences().getTimeFormat24hrSettings()){

            DataCache.getUserAppNames(getApp().getPreferences());
            reloadHomeApps();
            setAdapter();
            showNotifications();
            if (appChangesReceiver == null) {
                registerReceiverForAppsChanges();
            }
            if (timetickReceiver == null) {
                registerReceiverForClock();
            }
            setAppLauncher(mContext);
            setTrialStatusPrompt();
            if (buyLicenseMenu!=null) {
                if (getApp().getPreferences().getActivationStatus()) {
                    buyLicenseMenu.setVisibility(View.GONE);
                } else {
                    buyLicenseMenu.setVisibility(View.VISIBLE);
                }
            }

        }else {
            // Update UI
            finish();
            startActivity(new Intent(this,LauncherActivity.class));
        }

    }

    /**
     * Copies each home app's name from the installed entry whose package name matches ignoring
     * case, so names follow the current language, and saves the home apps back when at least one
     * matched. A home app with no installed match keeps its old name.
     */
    private void reloadHomeApps() {
        //// get all setting app names and set ot home apps too
        boolean isReloadRequired = false;
        ArrayList<InfoObject> installedApps  =   DataCache.getInstalledApps(true);
        HashMap<String, InfoObject> apps = DataCache.getHomeApps(getApp().getPreferences());
        if (apps!=null && apps.size()>0) {
            for (String key: apps.keySet()){
                for (InfoObject infoObject: installedApps) {
                    if (infoObject.packagename.equalsIgnoreCase(key)){
                        InfoObject tmp = apps.get(key);
                        tmp.appname = infoObject.appname;
                        apps.put(key,tmp);
                        isReloadRequired =true;
                        break;
                    }

                }
            }
            if (isReloadRequired && apps.size() >0){
                DataCache.setHomeApps(getApp().getPreferences(),apps);
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Back is consumed so it cannot close the home screen; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Asks for storage access only when both read and write are missing; if just one is missing it
     * goes straight to initView. The explanation dialog appears only when a rationale is due for
     * both; its Yes button makes the request, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermissionAndContinue() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(LauncherActivity.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
                Log.e("", "permission denied, show dialog");
            } else {
                ActivityCompat.requestPermissions(LauncherActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        } else {
            initView();
        }
    }

    private boolean checkPermission() {
        return false;
    }


    private static final int PERMISSION_REQUEST_CODE = 200;
    private BroadcastReceiver timetickReceiver;

    /**
     * Shows the getting-started dialog once: the preference is cleared before the dialog opens, so
     * dismissing it without OK still keeps it from returning. OK opens a page named by a string
     * resource.
     */
    private void promptForGettingStartedGuide() {
        if (getApp().getPreferences().getGettingStartedPrompt()) {
            getApp().getPreferences().setGettingStartedPrompt(false);
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getString(R.string.app_name));
            dialog.setMessage(getString(NPFog.d(2140653244)));
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openWebPage(getString(NPFog.d(2140653563)));
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Both OK and cancelling check the trial status again and switch to activation when it is
     * DONE, so closing the expiry message leads to activation either way.
     */
    private void promptForTrialStatus(String message){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.trial_status));
        dialog.setMessage(message);

        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(getApp().getPreferences().getTrialStatus().equalsIgnoreCase("DONE")){
                            startActivity(new Intent(LauncherActivity.this, ActivationActivity.class));
                            finish();
                        }

                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if(getApp().getPreferences().getTrialStatus().equalsIgnoreCase("DONE")){
                    startActivity(new Intent(LauncherActivity.this, ActivationActivity.class));
                    finish();
                }

            }
        });
        dialog.show();
    }

    private void showLogoutPrompt() {
    }


    /**
     * Formats today as yyyy/MM/dd with an English locale, so the stored string uses the same
     * digits whatever the user's language and can be compared with equals.
     */
    public String getCurrentDate(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        String formattedDate = df.format(c.getTime());
       return formattedDate;
    }

    /**
     * Runs its checks at most once per calendar day, keyed on the stored date string. With no
     * stored date it only records today. When the stored day differs from today it shows the
     * launcher alert if this package is not the preferred home app, logs a trial_in_progress event
     * with elapsed hours during an unactivated trial, and records today so later calls that day do
     * nothing.
     */
    public void setAppLauncher(Context cxt) {
        String prefDate = getApp().getPreferences().getDatePrompt();
        if (prefDate == null || prefDate.isEmpty()) {
            setDatePrompt();
        } else {
            // if currentDate != pref date then do all stuff
            String currentDate = getCurrentDate();
            if (currentDate.equals(prefDate)) {
                // no need to do any thing
            } else {
                if (!isMyLauncherDefault(cxt)) {
                    alertLauncher(cxt);
                }
                // now checking for the trial usage
                if(!getApp().getPreferences().getActivationStatus() && getApp().getPreferences().getTrialStatus().equalsIgnoreCase("STARTED")){
                   int hrs =  getTrialElapsedHours();

                    getApp().trackEvent("trial_in_progress",getApp().getPreferences().getDeviceId(),getApp().getDeviceInfo(),"Hrs: "+ String.valueOf(hrs));
                }
                setDatePrompt();
            }
        }
    }
    /**
     * Whole hours since the stored trial start, truncated: 1000*60*60 is 3,600,000 ms, so 90
     * minutes gives 1 and 59 minutes gives 0.
     */
    private int getTrialElapsedHours(){
        long trialStartTime = getApp().getPreferences().getTrialTimePrompt();
        Date currentTime = new Date();
        long diff = currentTime.getTime()  - trialStartTime;
        int hours = (int) (diff / (1000 * 60 * 60));
        return hours;
    }

    /**
     * A STARTED trial is checked against elapsed hours: at 168 hours it becomes DONE and the
     * completion message shows; from 144 hours with one warning already given it warns of 24 hours
     * left; from 120 with no warning yet it warns of 48 hours left. Each warning raises the
     * message count so it shows once; at 150 hours with count 0 the 144 branch is skipped and the
     * 48-hour warning shows, raising the count to 1. A DONE trial goes straight to activation.
     */
    public void setTrialStatusPrompt(){

        if (!getApp().getPreferences().getActivationStatus()) {// only while the user is not activated
            String status = getApp().getPreferences().getTrialStatus();

            if (status.equalsIgnoreCase("STARTED")) {

                String trialEndmessage = "";
                int hours = getTrialElapsedHours();
                int messageCount = getApp().getPreferences().getTrialMessagePrompt();

                if (hours >= 168) {// trail ends
                    trialEndmessage = getString(R.string.trial_completed);// give message to purchase license.
                    getApp().getPreferences().setTrialStatus("DONE");//store variable to check future
                    getApp().trackEvent("trial_ended",getApp().getPreferences().getDeviceId(),getApp().getDeviceInfo(),null);

                } else if (hours >= 144 && messageCount==1) {// 1 days before
                    trialEndmessage = getString(R.string.trial_message).replace("{{hours}}", String.valueOf(24));
                    getApp().getPreferences().setTrialMessagePrompt(messageCount+1);
                } else if (hours >= 120 && messageCount==0) {// 2 days before
                    trialEndmessage = getString(R.string.trial_message).replace("{{hours}}", String.valueOf(48));
                    getApp().getPreferences().setTrialMessagePrompt(messageCount+1);
                }

                if (!trialEndmessage.isEmpty()) {
                    promptForTrialStatus(trialEndmessage);
                }


            } else if (status.equalsIgnoreCase("DONE")) {
                //show the activation screen...
                startActivity(new Intent(LauncherActivity.this, ActivationActivity.class));
                finish();
            }
        }
    }
    /**
     * Records today's date so setAppLauncher skips its checks until the date changes.
     */
    public void setDatePrompt(){
        String currentDate = getCurrentDate();
        getApp().getPreferences().setDatePrompt(currentDate);
    }
    private void callProfileScreen(boolean showNumberInput){

    }

    private BroadcastReceiver appChangesReceiver;
    /**
     * Unregistering can throw IllegalArgumentException if the receiver is already gone. That is
     * caught, and the field is nulled either way. The battery, notification and package receivers
     * go too, so a restarted home screen leaves none behind.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(timetickReceiver!=null) {
            try {
                unregisterReceiver(timetickReceiver);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            timetickReceiver = null;
        }
        mContext.unregisterReceiver(batteryReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificatonReceiver);
        if (appChangesReceiver != null) {
            unregisterReceiver(appChangesReceiver);
            appChangesReceiver = null;
        }


    }
    /**
     * Each package added or removed triggers a fresh scan through getPackageInformation; onResume
     * creates this receiver only when the field is null, so one is registered at a time.
     */
    private void registerReceiverForAppsChanges(){
        appChangesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            getPackageInformation();
            }
        };
        appsStatusListener();
    }

    /**
     * Listens on the local OP_NOTIFICATION_INTENT broadcast. A status of added stores one message
     * per package and ignores further ones while hasNotifications reports that package; any other
     * status counts as a removal and clears the package's messages if it has any. Changes end in
     * setAdapter so the grid is redrawn; broadcasts that change nothing return early without a
     * redraw.
     */
    private void registerForNotifications(){

        if(notificatonReceiver==null) {
            notificatonReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String type = intent.getStringExtra("status");
                    int id = -99;
                    String tag = null;
                    String key = null;
                    String packageName = null;
                    String title = null;
                    String text = null;
                    if (type.equalsIgnoreCase("added")){
                         id = intent.getIntExtra("id",-99);
                         tag = intent.getStringExtra("tag");
                         key = intent.getStringExtra("key");
                         packageName = intent.getStringExtra("package");
                         title = intent.getStringExtra("title");
                         text = intent.getStringExtra("text");

                        if (hasNotifications(packageName)){
                            return ;
                        }
                        NotificationMessage message = new NotificationMessage();
                        message.setNotificationMessage(id,tag,key,packageName,title,text);

                        allNotificationMessages.add(message);

                        Log.i(TAG, message.getMessage());
                    }else {
                         key = intent.getStringExtra("key");
                        packageName = intent.getStringExtra("package");
                        if (!hasNotifications(packageName)){
                            return ;
                        }
                        removeNotifications(packageName);
                    }
                    setAdapter();

                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(notificatonReceiver,
                    new IntentFilter("OP_NOTIFICATION_INTENT"));
        }
    }

    /**
     * Draws the date at once, then redraws on each TIME_TICK, which the system sends once a minute
     * to receivers registered at runtime.
     */
    private void registerReceiverForClock() {
        setDateDisplay();
        timetickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("android.intent.action.TIME_TICK")) {
                    setDateDisplay();
                }
            }
        };
        /*My Time Tick BR*/
        registerReceiver(timetickReceiver,new IntentFilter("android.intent.action.TIME_TICK"));
    }
    /**
     * PACKAGE_ADDED and PACKAGE_REMOVED carry package: data URIs, so the filter needs the package
     * data scheme to match them.
     */
    private void appsStatusListener(){
        IntentFilter iF = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        iF.addAction("android.intent.action.PACKAGE_REMOVED");
        iF.addDataScheme("package");

        this.registerReceiver(appChangesReceiver, iF);
    }


}
