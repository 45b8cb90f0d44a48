/*
 * Robolectric tests of LauncherActivity. They cover the clock and battery receivers, menus shaped
 * by mode and activation, the first app scan and the default home apps, refreshing app names after
 * a language change, rescanning when a package is added, the trial countdown dialogs, the daily
 * default-launcher reminder, notification tracking, and cleanup of receivers once the screen is
 * destroyed. Background scans are awaited with TestSupport.waitFor, and posted UI work is run by
 * idling the main looper.
 */
package com.allarel.onyphone;

import static com.allarel.onyphone.TestSupport.preferences;
import static com.allarel.onyphone.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allarel.onyphone.model.InfoObject;
import com.allarel.onyphone.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Kept as a long so offsets such as 169 * HOUR, subtracted from currentTimeMillis, stay in
     * long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Tiles stop at a hidden reference: most tests run with no home app stored.
        preferences().setDefaultAppsAdded(true);
    }

    private static ActivityController<LauncherActivity> launch() {
        // The intent uses the HOME category, as the system does when the home key is pressed.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        return Robolectric.buildActivity(LauncherActivity.class, home).setup();
    }

    private LauncherActivity start() {
        return launch().get();
    }

    @Test
    public void homeScreenShowsClockBatteryButtonsAndSettings() {
        LauncherActivity activity = start();
        TextView time = activity.findViewById(R.id.timetv);
        // With the default 12-hour setting, the clock shows two-digit hours and minutes followed
        // by AM or PM.
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
        assertFalse(((TextView) activity.findViewById(R.id.datetv)).getText().toString().isEmpty());
        // The clock text is cleared so the check after TIME_TICK proves the receiver wrote it
        // again.
        time.setText("");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));

        // A level of 57 on a scale of 100 gives the text "57%", progress 57 and a battery drawable
        // level of 5. CHARGING shows the charging icon, and FULL hides it with GONE.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        RuntimeEnvironment.getApplication().sendBroadcast(battery);
        ShadowLooper.idleMainLooper();
        assertEquals("57%", ((TextView) activity.findViewById(R.id.txtBatteryIndicator)).getText().toString());
        assertEquals(57, ((ProgressBar) activity.findViewById(R.id.circularProgressbar)).getProgress());
        assertEquals(5, ((ImageView) activity.findViewById(R.id.batteryView)).getDrawable().getLevel());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chargingView).getVisibility());
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL);
        RuntimeEnvironment.getApplication().sendBroadcast(battery);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.chargingView).getVisibility());

        // The app is not activated and add-apps defaults to on, so both menus show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buyLicenseMenu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addAppsMenu).getVisibility());
        activity.findViewById(R.id.settingImage).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The back key is consumed, and the home screen doesn't finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void airModeAndSettingsShapeTheHomeScreen() {
        // AIR mode uses a layout that has bottomMenuNext and sends the settings icon to
        // SettingsAirActivity. The 24-hour setting drops AM/PM. Activation hides the buy menu, and
        // the add-apps setting hides its menu.
        preferences().setAppMode("AIR");
        preferences().setTimeFormat24hrSettings(true);
        preferences().setActivationStatus(true);
        preferences().setAddAppsOnHomeSettings(false);
        LauncherActivity activity = start();
        assertNotNull(activity.findViewById(R.id.bottomMenuNext));
        assertTrue(((TextView) activity.findViewById(R.id.timetv)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(View.GONE, activity.findViewById(R.id.buyLicenseMenu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.addAppsMenu).getVisibility());
        activity.findViewById(R.id.settingImage).performClick();
        assertEquals(SettingsAirActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstScanCachesSortedAppsAndStoresDefaultHomeApps() throws Exception {
        // Clearing the flag makes the launcher add its default home apps after scanning. Camera is
        // the only app given an IMAGE_CAPTURE filter.
        preferences().setDefaultAppsAdded(false);
        TestSupport.installLaunchable("com.example.notes", "Notes");
        TestSupport.installLaunchable("com.whatsapp", "WhatsApp");
        TestSupport.installLaunchable("com.example.camera", "Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.camera", "com.example.camera.Main"), capture);
        // Created only: a visible home screen would bind the stored tiles.
        Robolectric.buildActivity(LauncherActivity.class).create();
        // The scan runs off the main thread and sets this flag when it finishes.
        waitFor(() -> preferences().getDefaultAppsAdded());

        List<String> names = TestSupport.names(DataCache.getInstalledApps());
        // The cache holds built-in entries such as Phone, Quick Dial and Onyverse next to the
        // installed apps.
        assertTrue(names.containsAll(List.of("Phone", "Quick Dial", "Onyverse", "Notes", "Camera", "WhatsApp")));
        List<String> sorted = new ArrayList<>(names);
        // The scanned list must already be in Collator order for the default locale.
        sorted.sort(Collator.getInstance());
        assertEquals(sorted, names);

        List<InfoObject> home = new ArrayList<>(DataCache.getHomeApps(preferences()).values());
        home.sort(BaseActivity.SEQ_COMPARATOR);
        List<String> packages = new ArrayList<>();
        for (InfoObject app : home) packages.add(app.packagename);
        // Ordered by sequence, the defaults are the three built-ins followed by the camera app and
        // WhatsApp. Notes is never added.
        assertEquals(List.of("ony.phone.app", "ony.phone.photo.contact", "ony.phone.onyverse",
                "com.example.camera", "com.whatsapp"), packages);
    }

    @Test
    public void changedLanguageIsStoredAndHomeAppNamesRefreshed() throws Exception {
        TestSupport.installLaunchable("com.example.notes", "Notes");
        // A stale stored name, together with the zh language, lets the test see both being
        // replaced once the launcher starts.
        InfoObject notes = new InfoObject();
        notes.packagename = "com.example.notes";
        notes.appname = "Old name";
        HashMap<String, InfoObject> home = new HashMap<>();
        home.put(notes.packagename, notes);
        DataCache.setHomeApps(preferences(), home);
        preferences().setUserLanguage("zh");
        Robolectric.buildActivity(LauncherActivity.class).create();
        waitFor(() -> "en".equals(preferences().getUserLanguage()));
        // The home entry takes the installed label, and the change is also written to the stored
        // JSON.
        assertEquals("Notes", DataCache.getHomeApps(preferences()).get("com.example.notes").appname);
        assertTrue(preferences().getHomeApps().contains("\"Notes\""));
    }

    @Test
    public void addedPackageRescans() throws Exception {
        start();
        // The first scan is awaited so that the rescan triggered by PACKAGE_ADDED can be seen on
        // its own.
        waitFor(() -> !DataCache.getInstalledApps().isEmpty());
        TestSupport.installLaunchable("com.example.maps", "Maps");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        waitFor(() -> TestSupport.names(DataCache.getInstalledApps()).contains("Maps"));
    }

    @Test
    public void trialWarnsTwiceThenEnds() {
        preferences().setTrialStatus("STARTED");
        // After 121 hours, the first warning says 48 hours and sets the count to 1. Starting again
        // at the same point shows nothing, because that warning has already been counted.
        preferences().setTrialTimePrompt(System.currentTimeMillis() - 121 * HOUR);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.trial_message).replace("{{hours}}", "48"),
                shadowOf(dialog).getMessage().toString());
        assertEquals(1, preferences().getTrialMessagePrompt());
        // Clearing the recorded dialogs lets the null check show that no new dialog appeared.
        ShadowAlertDialog.reset();
        start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // After 145 hours, the second warning mentions 24 and the count becomes 2.
        preferences().setTrialTimePrompt(System.currentTimeMillis() - 145 * HOUR);
        start();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("24"));
        assertEquals(2, preferences().getTrialMessagePrompt());

        // After 169 hours, the trial ends. The status becomes DONE, the completed message shows,
        // and its neutral button opens ActivationActivity.
        preferences().setTrialTimePrompt(System.currentTimeMillis() - 169 * HOUR);
        LauncherActivity ending = start();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ending.getString(R.string.trial_completed), shadowOf(dialog).getMessage().toString());
        assertEquals("DONE", preferences().getTrialStatus());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivationActivity.class.getName(),
                shadowOf(ending).getNextStartedActivity().getComponent().getClassName());

        // With the trial DONE and no activation, the launcher sends the user to ActivationActivity
        // and finishes itself.
        LauncherActivity done = start();
        assertEquals(ActivationActivity.class.getName(),
                shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }

    @Test
    public void activatedUserGetsNoTrialPrompt() {
        // An activated user whose trial is DONE gets no dialog and keeps the home screen.
        preferences().setActivationStatus(true);
        preferences().setTrialStatus("DONE");
        LauncherActivity activity = start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void defaultLauncherReminderOncePerDay() {
        // A stored date that differs from today makes the reminder show, and today's date is then
        // stored.
        preferences().setDatePrompt("2000/01/01");
        LauncherActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.default_launcher_not_set_alert), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getCurrentDate(), preferences().getDatePrompt());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens home settings, and the negative button shows a toast
        // explaining how to get there through settings.
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.open_default_launcher_via_settings), ShadowToast.getTextOfLatestToast());

        ShadowAlertDialog.reset();
        // A second start on the same day shows no reminder.
        start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notificationsAreKeptOncePerPackageAndDroppedWhenRemoved() {
        ComponentName listener = new ComponentName(RuntimeEnvironment.getApplication(), NotificationService.class);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", listener.flattenToString());
        LauncherActivity activity = start();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();

        // Two notifications from one package, with ids 1 and 2, are kept as a single entry for
        // that package. Removing id 1 drops the entry even though id 2 was also posted.
        service.onNotificationPosted(notification(1));
        service.onNotificationPosted(notification(2));
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.allNotificationMessages.size());
        assertEquals("com.example.chat", activity.allNotificationMessages.get(0).getPackageName());
        assertEquals("Hello", activity.allNotificationMessages.get(0).getText());
        assertTrue(activity.checkNotifications("com.example.chat"));

        service.onNotificationRemoved(notification(1));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.allNotificationMessages.isEmpty());
    }

    @Test
    public void closedHomeScreenLeavesNoReceiverBehind() {
        ActivityController<LauncherActivity> controller = launch();
        LauncherActivity closed = controller.get();
        controller.pause().stop().destroy();
        // No receiver whose class name begins with LauncherActivity's name, including its inner
        // classes, is still registered with the application after destroy.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver().getClass().getName().startsWith(LauncherActivity.class.getName()));
        }
        // A local notification broadcast sent after destroy reaches no receiver, so the list stays
        // empty.
        LocalBroadcastManager.getInstance(closed).sendBroadcast(new Intent("OP_NOTIFICATION_INTENT")
                .putExtra("status", "added").putExtra("package", "com.example.chat").putExtra("title", "Ann").putExtra("text", "Hello"));
        ShadowLooper.idleMainLooper();
        assertTrue(closed.allNotificationMessages.isEmpty());
    }

    private static StatusBarNotification notification(int id) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle("Ann").setContentText("Hello").build();
        // Each notification comes from the same package and user, and they differ only by id.
        return new StatusBarNotification("com.example.chat", "com.example.chat", id, null, 0, 0,
                notification, Process.myUserHandle(), null, 0);
    }
}
