/*
 * Shared base for the launcher's screens: it applies the saved language, theme colours and
 * system-bar style, and offers helpers for opening apps, the dialer and web pages, and for playing
 * a click sound. It also seeds the home screen with default apps on first setup and keeps a
 * per-activity list of active notifications read from NotificationService. Storage usage is
 * computed on a background thread. onCreate must run before the other helpers, because it sets the
 * app reference and the notification list that most methods read. Most settings come through
 * getApp().getPreferences(), and app lists come from DataCache.
 */
package com.allarel.onyphone;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.allarel.onyphone.model.InfoObject;
import com.allarel.onyphone.model.NotificationMessage;
import com.allarel.onyphone.service.AssistiveTouchService;
import com.allarel.onyphone.service.NotificationService;
import com.allarel.onyphone.utils.LanguageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance. Each onCreate overwrites it with the application
     * context.
     */
    private static Context context;

    private String TAG = "BaseActivity";
    private SilverTabApp app;

    private boolean showClock = false;
    public MediaPlayer mediaPlayer;
    private boolean registerBroadcasters = false;
    /**
     * Holds at most one message per package, because getAllNotifications skips packages already
     * present. It is created in onCreate and trimmed by removeNotifications.
     */
    public ArrayList<NotificationMessage> allNotificationMessages;

    String[] enMonths = new String[]{"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    String[] cnMonths = new String[]{"一月", "二月", "三月", "四月", "五月", "六月", "七月",
            "八月", "九月", "十月", "十一月", "十二月"};

    String[] myMonths = new String[]{"Januari", "Februari", "Mac", "April", "Mei", "Jun", "Julai", "Ogos", "September", "Oktober", "November", "Disember"};
    String[] tmMonths = new String[]{"ஜனவரி", "பிப்ரவரி", "மார்ச்", "ஏப்ரல்", "மே", "ஜூன்", "ஜூலை", "ஆகஸ்ட்", "செப்டம்பர்", "\u0b85\u0b95\u0bcd\u0b9f\u0bc7\u0bbe\u0baa\u0bb0\u0bcd", "நவம்பர்", "டிசம்பர்"};

    /**
     * Weekday tables start on Monday, and each month table has twelve entries starting with
     * January.
     */
    String[] enWeekDays = new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    String[] cnWeekDays = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "天"};
    String[] myWeekDays = new String[]{"Isnin", "Selasa", "Rabu", "Khamis", "Jumaat", "Sabtu", "Ahad"};
    String[] tmWeekDays = new String[]{"திங்கட்கிழமை", "செவ்வாய்க்கிழமை", "புதன்கிழமை", "வியாழக்கிழமை", "வெள்ளிக்கிழமை", "சனிக்கிழமை", "ஞாயிற்றுக்கிழமை"};

    // Bound by BaseActivity$$ViewBinder
    TextView dateTv;

    TextView timeTv;
    private String toHours;

    /**
     * An empty string means no storage figure has been computed yet. The worker thread in
     * calculateStorageVolumes replaces it with a formatted status or with a dash marker.
     */
    private String storageStatus = "";
    private AlertDialog dialog;
    /**
     * Orders apps by ascending sequence. addPackagesToHome assigns increasing sequences, so seeded
     * home apps sort in the order of the default list.
     */
    public static final Comparator<InfoObject> SEQ_COMPARATOR = new Comparator<InfoObject>() {
        public int compare(InfoObject a, InfoObject b) {
            return Long.compare(a.sequence, b.sequence);
        }
    };

    /**
     * The saved language must be applied before super.attachBaseContext, so that the activity's
     * resources resolve in that locale. If no language has been saved, English is used.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(newBase);
        String lang = pref.getString("USER_LANGUAGE", "en");

        super.attachBaseContext(LanguageUtil.changeApplicationLanguage(newBase, lang));
    }

    private String formatStorage(long bytes) {
        return Formatter.formatShortFileSize(this, bytes);
    }

    /**
     * This only seeds the home screen when the saved home map is empty or missing, so user choices
     * are never overwritten. The flag at the end is still set whenever installed apps exist, even
     * if nothing was seeded.
     */
    public void addPackagesToHome(ArrayList<String> defaultApps) {

        ArrayList<InfoObject> alApps = DataCache.getInstalledApps();

        if (alApps.size() > 0) {
            HashMap<String, InfoObject> homeApps = DataCache.getHomeApps(getApp().getPreferences());
            if (homeApps == null) {
                homeApps = new HashMap<String, InfoObject>();
            }

            if (homeApps.size() == 0) {
                // Sequences start at the current time in milliseconds and rise by one for each
                // matched app. For example, with a start of 1000, three matched defaults get 1000,
                // 1001 and 1002, in list order.
                long defId = new Date().getTime();
                for (int i = 0; i < defaultApps.size(); i++) {
                    String packName = defaultApps.get(i);

                    // Skips a package that already appears earlier in the default list.
                    if (!homeApps.containsKey(packName)) {

                        for (InfoObject app : alApps) {
                            if (app.packagename.equalsIgnoreCase(packName)) {
                                app.setSequence(defId);
                                homeApps.put(packName, app);
                                defId++;
                                break;
                            }
                        }
                    }
                }

                // Saves only when at least one default package was found among the installed apps.
                if (homeApps.size() > 0) {
                    DataCache.setHomeApps(getApp().getPreferences(), homeApps);
                }
            }
            getApp().getPreferences().setDefaultAppsAdded(true);
        }
    }

    /**
     * Writing system settings needs a grant that can only be made in the system settings screen.
     * The dialog explains why before sending the user to this package's page there.
     */
    public void askForSettingsPermission() {
        boolean settingsCanWrite = Settings.System.canWrite(this);
        if (!settingsCanWrite) {
            // If do not have write settings permission then open the Can modify system settings panel.

            final AlertDialog askdialog = new AlertDialog.Builder(this).create();
            askdialog.setTitle(getString(R.string.screen_control));
            askdialog.setMessage(getString(R.string.screen_rationale));
            askdialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    .setData(Uri.parse("package:" + getPackageName()))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
            askdialog.show();
        }

    }

    /**
     * Runs on a new thread and only writes storageStatus, so callers read the result later through
     * showStorageVolumes.
     */
    public void calculateStorageVolumes() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    StorageStatsManager manager = (StorageStatsManager) getSystemService(STORAGE_STATS_SERVICE);
                    if (manager != null) {
                        // The free share is rounded to the nearest whole percent by adding 0.5
                        // before the int cast. For example, 32 GB free of 128 GB gives 25.0 + 0.5,
                        // which becomes 25; 16 GB free of 128 GB gives 12.5 + 0.5, which becomes
                        // 13.
                        int scale = (int)(manager.getFreeBytes(StorageManager.UUID_DEFAULT) * 100.0/manager.getTotalBytes(StorageManager.UUID_DEFAULT) + 0.5);
                        storageStatus = formatStorage(manager.getFreeBytes(StorageManager.UUID_DEFAULT)) + " (" + scale + "%) " + getString(R.string.storage);
                    } else {
                        storageStatus = "---";

                    }

                } catch (Exception e) {
                    // Any failure leaves a two-dash marker, while a missing service leaves three
                    // dashes, so the two cases can be told apart.
                    storageStatus = "--";
                }
            }
        }).start();
    }

    private void checkUsagePeriod(boolean fromStment) {

    }

    /**
     * The number goes to the in-app dialer as the PHONE_NUMBER extra rather than to the system
     * dialer.
     */
    public void dialPhoneNumber(String phoneNumber) {
        try {
            Intent intent = new Intent(this, DialerActivity.class);
            intent.putExtra("PHONE_NUMBER", phoneNumber);
            startActivity(intent);

        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getAllNotifications() {
        final NotificationService nService = NotificationService.get();
        StatusBarNotification[] arr = null;

        int id;
        String tag;
        String key;
        String pkgname;

        Log.i(TAG, "Active Notifications: ");
        if (nService != null) {

            arr = nService.getActiveNotifications();

            for (StatusBarNotification sbn : arr) {

                id = sbn.getId();
                tag = sbn.getTag();
                key = sbn.getKey();
                pkgname = sbn.getPackageName();
                Bundle extras = sbn.getNotification().extras;
                // A missing title is stored as null, but missing text becomes an empty string.
                String notTitle = extras.getCharSequence(Notification.EXTRA_TITLE) != null ? extras.getCharSequence(Notification.EXTRA_TITLE).toString() : null;

                String notificationText = extras.getCharSequence(Notification.EXTRA_TEXT) != null ? extras.getCharSequence(Notification.EXTRA_TEXT).toString() : "";

                NotificationMessage msg = new NotificationMessage();
                msg.setNotificationMessage(id, tag, key, pkgname, notTitle, notificationText);

                // Only the first notification seen per package is kept. Later ones from the same
                // package are dropped, both in this pass and in later calls.
                if (!hasNotifications(pkgname)) {
                    allNotificationMessages.add(msg);

                    Log.i(TAG, "Adding " + String.valueOf(msg.getId()) + " : " + msg.getTag() + " > " + msg.getMessage());
                    printAllNotifications();

                }


            }

        }
    }

    public SilverTabApp getApp() {
        return app;
    }

    /**
     * The three built-in pseudo-packages get bundled icons. For any other package the system icon
     * is used, and the default icon is kept if the package is not installed.
     */
    public Drawable getApplicationIcon(String packageName) {
        Drawable appIcon = getDrawable(R.drawable.default_app_icon);

        if (packageName.equalsIgnoreCase("ony.phone.app")) {
            appIcon = getDrawable(R.drawable.sil_phone_app_icon);
        } else if (packageName.equalsIgnoreCase("ony.phone.photo.contact")) {
            appIcon = getDrawable(R.drawable.sil_phone_photo_contact_icon);
        } else if (packageName.equalsIgnoreCase("ony.phone.onyverse")) {
            appIcon = getDrawable(R.drawable.sil_phone_onyverse_icon);
        } else {
            try {
                PackageManager pm = getPackageManager();
                appIcon = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return appIcon;
    }

    /**
     * Builds the default home list: the three built-in entries, then whichever app handles image
     * capture, then two named apps if they can be launched. The list order becomes the home order
     * through the sequence numbers set in addPackagesToHome.
     */
    public void getDefaultAppsAndAdd2Home() {
        ArrayList<String> defaultApps = new ArrayList<String>();

        defaultApps.add("ony.phone.app");
        defaultApps.add("ony.phone.photo.contact");
        defaultApps.add("ony.phone.onyverse");

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ComponentName na = intent.resolveActivity(getPackageManager());
            if (na != null && na.getPackageName() != null && !na.getPackageName().isEmpty()) {
                defaultApps.add(na.getPackageName());
            }
        } catch (Exception e) {
            // A failure here only omits the camera entry; the remaining defaults are still added.
            Log.d("SAM ADD DEFAULT", "error getting camera");
        }

        if (getLaunchIntentForPackage("com.whatsapp")) {
            defaultApps.add("com.whatsapp");
        }

        if (getLaunchIntentForPackage("com.google.android.youtube")) {
            defaultApps.add("com.google.android.youtube");
        }


        addPackagesToHome(defaultApps);
    }

    /**
     * Returns the cached app name for the package when it is present and non-empty. Otherwise,
     * including for a null or empty package, it returns the given string resource.
     */
    public String getDisplayNameForPackage(String pkgName, int resourceId) {
        if (pkgName == null || pkgName.isEmpty()) {
            return getString(resourceId);
        }

        DataCache.getUserAppNames(getApp().getPreferences());
        ArrayList<InfoObject> allApps = DataCache.getInstalledApps(true);
        if (allApps != null) {
            for (InfoObject io : allApps) {
                if (pkgName.equalsIgnoreCase(io.packagename)) {
                    if (io.appname != null && !io.appname.isEmpty()) {
                        return io.appname;
                    }
                }
            }
        }

        return getString(resourceId);
    }

    /**
     * Reports whether a package can be launched. The three built-in pseudo-packages always count
     * as launchable because openApplication opens them as in-app activities.
     */
    public boolean getLaunchIntentForPackage(String packageName) {
        if (packageName.equalsIgnoreCase("ony.phone.app")) {
            return true;
        }

        if (packageName.equalsIgnoreCase("ony.phone.photo.contact")) {
            return true;
        }

        if (packageName.equalsIgnoreCase("ony.phone.onyverse")) {
            return true;
        }

        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);

        return (intent != null);

    }

    /**
     * Maps the saved theme key to a style resource. An unknown key falls back to BlueTheme.
     */
    public int getSelectedTheme() {
        String theme = getApp().getPreferences().getCurrentTheme();
        int selTheme;
        switch (theme) {
            case "OP_BABYBLUE_THEME":
                selTheme = R.style.BabyBlueTheme;
                break;
            case "OP_BLUE_THEME":
                selTheme = R.style.BlueTheme;
                break;
            case "OP_BLUSHPINK_THEME":
                selTheme = R.style.BlushPinkTheme;
                break;
            case "OP_CREAM_THEME":
                selTheme = R.style.CreamTheme;
                break;
            case "OP_GREEN_THEME":
                selTheme = R.style.GreenTheme;
                break;
            case "OP_GREY_THEME":
                selTheme = R.style.GreyTheme;
                break;
            case "OP_MONO_THEME":
                selTheme = R.style.MonoTheme;
                break;
            case "OP_PINK_THEME":
                selTheme = R.style.PinkTheme;
                break;
            case "OP_ROYALBLUE_THEME":
                selTheme = R.style.RoyalBlueTheme;
                break;
            case "OP_YELLOW_THEME":
                selTheme = R.style.YellowTheme;
                break;
            default:
                selTheme = R.style.BlueTheme;
                break;
        }

        return selTheme;
    }

    /**
     * Maps the saved theme key to that theme's dark colour resource. Unlike getSelectedTheme, an
     * unknown key falls back to green_dark.
     */
    public int getSelectedThemeDarkColor() {
        String theme = getApp().getPreferences().getCurrentTheme();
        int selTheme;
        switch (theme) {
            case "OP_BABYBLUE_THEME":
                selTheme = R.color.baby_blue_dark;
                break;
            case "OP_BLUE_THEME":
                selTheme = R.color.blue_dark;
                break;
            case "OP_BLUSHPINK_THEME":
                selTheme = R.color.blush_pink_dark;
                break;
            case "OP_CREAM_THEME":
                selTheme = R.color.cream_dark;
                break;
            case "OP_GREEN_THEME":
                selTheme = R.color.green_dark;
                break;
            case "OP_GREY_THEME":
                selTheme = R.color.grey_dark;
                break;
            case "OP_MONO_THEME":
                selTheme = R.color.mono_dark;
                break;
            case "OP_PINK_THEME":
                selTheme = R.color.pink_dark;
                break;
            case "OP_ROYALBLUE_THEME":
                selTheme = R.color.royal_blue_dark;
                break;
            case "OP_YELLOW_THEME":
                selTheme = R.color.yellow_dark;
                break;
            default:
                selTheme = R.color.green_dark;
                break;
        }

        return selTheme;
    }

    /**
     * Compares package names ignoring case and stops at the first match.
     */
    public boolean hasNotifications(String packageName) {
        boolean hasNotify = false;
        for (NotificationMessage msg : allNotificationMessages) {
            if (msg.getPackageName().equalsIgnoreCase(packageName)) {
                hasNotify = true;
                break;
            }
        }
        return hasNotify;
    }

    /**
     * Colours the status bar from the theme and picks dark or light bar icons to suit it. In AIR
     * mode it also hides the navigation bar, which a swipe can bring back for a moment.
     */
    public void hideSystemUI() {
        WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (insetsController == null) {
            return;
        }

        int selectedColour = ContextCompat.getColor(this, getSelectedThemeDarkColor());

        // A luminance above 0.5 counts as a light background, so the bars get dark icons to stay
        // readable.
        boolean isLight = ColorUtils.calculateLuminance(selectedColour) > 0.5;


        getWindow().setStatusBarColor(selectedColour);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);



        if (getApp().getPreferences().getAppMode().equalsIgnoreCase("AIR")) {
            insetsController.setAppearanceLightStatusBars(isLight);
            insetsController.setAppearanceLightNavigationBars(isLight);

            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            insetsController.hide(WindowInsetsCompat.Type.navigationBars());
            insetsController.show(WindowInsetsCompat.Type.statusBars());

        } else {

            insetsController.setAppearanceLightStatusBars(isLight);
            insetsController.setAppearanceLightNavigationBars(isLight);

            insetsController.show(WindowInsetsCompat.Type.systemBars());
            getWindow().setNavigationBarColor(selectedColour);
        }
    }

    /**
     * The secure setting holds flattened component names separated by colons. The method returns
     * true as soon as one of them belongs to this package, and returns false on any exception or
     * an empty setting.
     */
    public boolean isNotificationServiceEnabled() {
        try {
            String pkgName = getPackageName();
            final String flat = Settings.Secure.getString(getContentResolver(),
                    "enabled_notification_listeners");
            if (flat != null && !flat.isEmpty()) {
                final String[] names = flat.split(":");
                for (String name : names) {
                    final ComponentName cn = ComponentName.unflattenFromString(name);
                    if (getPackageName().equals(cn.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {

        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // app must be set before getSelectedThemeDarkColor and hideSystemUI run, because both read
        // preferences through getApp().
        app = (SilverTabApp) getApplication();
        context = getApplicationContext();
        // Created only once per instance, so getAllNotifications and removeNotifications can
        // assume a non-null list.
        if (allNotificationMessages == null) {
            allNotificationMessages = new ArrayList<NotificationMessage>();
        }

        getWindow().setStatusBarColor(getResources().getColor(getSelectedThemeDarkColor(), getTheme()));
        hideSystemUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Theme and bar styling are applied again on every resume, so a theme or mode changed on
        // another screen takes effect when the user returns.
        getWindow().setStatusBarColor(getResources().getColor(getSelectedThemeDarkColor(), getTheme()));
        hideSystemUI();
    }

    /**
     * The three built-in pseudo-packages open in-app activities, and everything else uses the
     * system launch intent. Any exception while starting the activity shows the not-installed
     * toast.
     */
    public void openApplication(String appPackage) {
        try {

            if (appPackage.equalsIgnoreCase("ony.phone.app")) {
                startActivity(new Intent(this, DialerActivity.class));
            } else if (appPackage.equalsIgnoreCase("ony.phone.photo.contact")) {
                startActivity(new Intent(this, QuickDialActivity.class));
            } else if (appPackage.equalsIgnoreCase("ony.phone.onyverse")) {
                startActivity(new Intent(this, OnyverseActivity.class));
            } else {
                startActivity(getPackageManager().getLaunchIntentForPackage(appPackage));
            }

        } catch (Exception ex) {
            Toast.makeText(BaseActivity.this, getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Starts the browser only when some activity can handle the URI; otherwise nothing
        // happens.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * The player is created once on the first click and then reused until onDestroy releases it.
     */
    public void playClick() {
        boolean playSound = getApp().getPreferences().getClickSoundSettings();
        // Nothing plays and no player is created while click sounds are turned off.
        if (playSound == true) {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.knock_1);
            }
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Setting the field to null after release means a later playClick would create a fresh
            // player rather than reuse the released one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void printAllNotifications() {
        for (int i = 0; i < allNotificationMessages.size(); i++) {
            NotificationMessage msg = allNotificationMessages.get(i);
            Log.i(TAG, "Printing " + String.valueOf(msg.getId()) + " : " + msg.getTag() + " > " + msg.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void removeNotifications(String packageName) {
        if (isNotificationServiceEnabled()) {

            Log.i(TAG, "Removing notifications for " + packageName);

            Iterator<NotificationMessage> iterator = allNotificationMessages.iterator();
            ArrayList<String> keysToRemove = new ArrayList();
            while (iterator.hasNext()) {
                NotificationMessage message = iterator.next();
                if (message.getPackageName().equalsIgnoreCase(packageName)) {
                    Log.i(TAG, "Deleting " + String.valueOf(message.getId()) + " : " + message.getTag() + " > " + message.getKey());
                    keysToRemove.add(message.getKey());
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the list is being walked.
                    iterator.remove();
                }
            }

            NotificationService nSer = NotificationService.get();
            // If the service instance is gone, the local entries are still removed but the system
            // notifications stay.
            if (nSer != null) {
                nSer.cancelNotifications(keysToRemove.toArray(new String[0]));
            }
        }
    }

    /**
     * Runs only when both views were bound, since layouts without them leave the fields null. Both
     * formats use the first configured locale.
     */
    public void setDateDisplay() {
        if (dateTv != null && timeTv != null) {

            SimpleDateFormat sdfdate = new SimpleDateFormat("EEEE, d MMMM", getResources().getConfiguration().getLocales().get(0));

            // The 12-hour pattern shows 14:05 as 02:05 PM, while the 24-hour setting gives 14:05.
            String timeFormat = "hh:mm a";

            boolean is24HourFormat = getApp().getPreferences().getTimeFormat24hrSettings();
            if (is24HourFormat == true) {
                timeFormat = "HH:mm";
            }
            SimpleDateFormat sdftime = new SimpleDateFormat(timeFormat, getResources().getConfiguration().getLocales().get(0));
            dateTv.setText(sdfdate.format(new Date()));
            timeTv.setText(sdftime.format(new Date()));
        }
    }

    public void showNotifications() {
        if (isNotificationServiceEnabled()) {
            Log.i(TAG, "Notification enabled -- trying to fetch it");
            getAllNotifications();
        }
    }

    /**
     * Returns whatever storageStatus holds right now. On the first call this starts the background
     * calculation and returns the value it has at that moment, so the computed figure is only seen
     * by a later call.
     */
    public String showStorageVolumes() {
        if (!storageStatus.isEmpty()) {
            return storageStatus;
        } else {
            calculateStorageVolumes();
            return storageStatus;
        }
    }

    /**
     * Brings the assistive-touch service in line with the saved setting, starting or stopping it
     * only when its running flag disagrees with that setting.
     */
    public void stopStartAssistiveTouch() {
        if (getApp().getPreferences().getVirtualHomeButtonStatus() == true) {
            if (AssistiveTouchService.isRunning == false) {
                // The intent is kept on the application object so that a later call, possibly from
                // another activity, can stop the same service.
                getApp().setAssistiveTouchServiceIntent(new Intent(this, AssistiveTouchService.class));
                startService(getApp().getAssistiveTouchServiceIntent());
            }

        } else {
            if (AssistiveTouchService.isRunning == true) {
                stopService(getApp().getAssistiveTouchServiceIntent());
                getApp().setAssistiveTouchServiceIntent(null);
            }
        }
    }

}
