/*
 * Robolectric tests for SettingsActivity and its quick settings and other-settings fragments, plus
 * the SettingsAirActivity tray and the AssistiveTouchService floating button. setUp clears the
 * static caches, puts screen brightness at 100 and registers camera "0" so the torch can work. The
 * helpers click a view and drain the main looper, read the action of the next started activity,
 * and read which drawable a border ImageView was built from. The tests use that drawable,
 * border_on or border_off, to tell whether a tile is on. The tests cover several paths: tile
 * clicks and state broadcasts, brightness and volume steps, the permission path, theme and screen
 * links, and the floating-button service lifecycle.
 */
package com.allarel.onyphone;

import static com.allarel.onyphone.TestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allarel.onyphone.service.AssistiveTouchService;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The Robolectric application, used for system services, broadcasts, strings and the content
     * resolver.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Static caches and the LocalBroadcastManager singleton outlive a test, so they are
        // cleared before each one.
        TestSupport.reset();
        // A baseline of 100 keeps the ±10 steps below well inside the brightness range, giving 110
        // after one step up and 90 after two steps down.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // The host's camera, for the torch.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Drains the main looper after the click so posted work, such as fragment changes, toggles and
     * dialogs, has finished before asserting.
     */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call takes the next intent off the shadow's queue, so repeated calls return successive
     * starts, and the call fails if nothing was started.
     */
    private static String nextAction(SettingsActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getAction();
    }

    /**
     * The resource id the tile's foreground drawable was created from, which is
     * R.drawable.border_on or border_off.
     */
    private static int border(SettingsActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getForeground()).getCreatedFromResId();
    }

    @Test
    public void quickSettingsTilesOpenScreensAndFollowStates() {
        SettingsActivity activity = start();
        // The quick settings fragment is the one shown first in setting_container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.setting_container) instanceof QuickSettingsFragment);

        click(activity.findViewById(R.id.wifi));
        assertEquals(Settings.Panel.ACTION_WIFI, nextAction(activity));
        click(activity.findViewById(R.id.bluetooth));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextAction(activity));
        click(activity.findViewById(R.id.flightMode));
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextAction(activity));
        click(activity.findViewById(R.id.donotdisturb));
        assertEquals("android.settings.ZEN_MODE_PRIORITY_SETTINGS", nextAction(activity));

        // The torch starts off; one click must switch on camera "0" and turn the torch border on.
        assertEquals(R.drawable.border_off, border(activity, R.id.torch_border));
        click(activity.findViewById(R.id.torch));
        assertTrue(shadowOf(activity.mCameraManager).getTorchMode("0"));
        assertEquals(R.drawable.border_on, border(activity, R.id.torch_border));

        // Each state broadcast below says "on", and the looper is idled once so all four tiles
        // update before their borders are checked.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.wifi_border, R.id.bluetooth_border, R.id.flightMode_border, R.id.donotdisturb_border}) {
            assertEquals(R.drawable.border_on, border(activity, id));
        }
        // Disabling Wi-Fi afterwards turns only the wifi border back off, which shows the tiles
        // follow broadcasts in both directions.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.border_off, border(activity, R.id.wifi_border));
    }

    @Test
    public void brightnessAndVolumeButtonsSetTheSystem() throws Exception {
        // Music volume starts at 0 so the lower bound can be tested.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        SettingsActivity activity = start();
        int brightness = brightness();

        click(activity.findViewById(R.id.brightness_up));
        // One step up adds 10, and the two steps down that follow leave a net change of -10.
        assertEquals(brightness + 10, brightness());
        click(activity.findViewById(R.id.brightness_down));
        click(activity.findViewById(R.id.brightness_down));
        assertEquals(brightness - 10, brightness());

        click(activity.findViewById(R.id.volume_down));
        // A step down at volume 0 stays at 0 rather than going negative.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(activity.findViewById(R.id.volume_up));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Forty steps are more than the stream's maximum, so the volume must stop at
        // getStreamMaxVolume.
        for (int i = 0; i < 40; i++) activity.findViewById(R.id.volume_up).performClick();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // After a drag the buttons step on from the slider.
        ((SeekBar) activity.findViewById(R.id.volume_control)).setProgress(5);
        click(activity.findViewById(R.id.volume_up));
        // The slider set to 5 plus one step gives 6, so the volume slider value maps directly to
        // the stream volume.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) activity.findViewById(R.id.brightness_control)).setProgress(157);
        click(activity.findViewById(R.id.brightness_up));
        // With the brightness slider at 157, one step up reads back as 160, not 167.
        assertEquals(160, brightness());

        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // With WRITE_SETTINGS denied, the step leaves brightness at 160 and instead shows a dialog
        // with the screen_rationale message.
        click(activity.findViewById(R.id.brightness_up));
        assertEquals(160, brightness());
        assertEquals(app.getString(R.string.screen_rationale),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Throws if the setting is missing, but setUp always writes it first.
     */
    private int brightness() throws Settings.SettingNotFoundException {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    /**
     * Selects the third tab (index 2) and drains the looper so the fragment transaction commits
     * before the container is read.
     */
    private OtherSettingsFragment openOtherTab(SettingsActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        return (OtherSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.setting_container);
    }

    @Test
    public void otherSettingsTabStoresThemeAndOpensScreens() {
        SettingsActivity activity = start();
        OtherSettingsFragment other = openOtherTab(activity);
        View view = other.getView();
        // The version row joins a fixed label with the device id, and that id is 36 characters
        // long.
        assertEquals("ONY v1.3.4 ~ " + preferences().getDeviceId(),
                ((TextView) view.findViewById(R.id.ot_app_version)).getText().toString());
        assertEquals(36, preferences().getDeviceId().length());
        // Only the tail of the storage text is fixed; the percentage before it depends on the
        // host.
        assertTrue(((TextView) view.findViewById(R.id.ot_storage_size)).getText().toString()
                .endsWith("%) " + app.getString(R.string.storage)));

        assertEquals(View.INVISIBLE, view.findViewById(R.id.ot_theme_selection).getVisibility());
        click(view.findViewById(R.id.ot_theme));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ot_theme_selection).getVisibility());
        click(view.findViewById(R.id.ot_language));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ot_language_selection).getVisibility());

        // Registers an activity that handles https VIEW intents, so the about row has a browser to
        // open the tutorial link in.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        click(view.findViewById(R.id.ot_about));
        assertEquals(app.getString(R.string.os_tutorial_url), shadowOf(activity).getNextStartedActivity().getDataString());
        click(view.findViewById(R.id.ot_enlish_p));
        // The language row starts the system LanguageSettings class by explicit component, not by
        // an action.
        assertEquals("com.android.settings.LanguageSettings",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(view.findViewById(R.id.ot_change_home));
        assertEquals(Settings.ACTION_HOME_SETTINGS, nextAction(activity));
        click(view.findViewById(R.id.ot_display));
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, nextAction(activity));
        click(view.findViewById(R.id.ot_phone_apps));
        assertEquals(Settings.ACTION_SETTINGS, nextAction(activity));

        // Blue is the theme already in use, so choosing it only shows the already-selected toast.
        click(view.findViewById(R.id.ot_blue));
        assertEquals(app.getString(R.string.oy_already_selected_message), ShadowToast.getTextOfLatestToast());
        // The toast count is taken first to prove that choosing green adds no toast while it
        // stores OP_GREEN_THEME and destroys the activity.
        int toasts = ShadowToast.shownToastCount();
        click(view.findViewById(R.id.ot_green));
        assertEquals("OP_GREEN_THEME", preferences().getCurrentTheme());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void virtualHomeButtonSwitchesTheFloatingButton() {
        SettingsActivity activity = start();
        View view = openOtherTab(activity).getView();
        TextView state = view.findViewById(R.id.ot_virtual_home_text);
        // While the floating button is off, the label reads turn_off.
        assertEquals(app.getString(R.string.turn_off), state.getText().toString());

        click(view.findViewById(R.id.ot_virtual_home));
        // This first prompt is an appcompat AlertDialog, so it is read through ShadowDialog and
        // cast, because ShadowAlertDialog would not return it.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Without overlay permission the neutral button sends the user to the overlay permission
        // screen and the stored status stays false.
        click(ask.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextAction(activity));
        assertFalse(preferences().getVirtualHomeButtonStatus());

        // Once overlays are allowed, the positive button stores true, changes the label and starts
        // AssistiveTouchService.
        ShadowSettings.setCanDrawOverlays(true);
        click(view.findViewById(R.id.ot_virtual_home));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(preferences().getVirtualHomeButtonStatus());
        assertEquals(app.getString(R.string.turn_on), state.getText().toString());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AssistiveTouchService.class.getName(), started.getComponent().getClassName());

        // The service is built from the very intent the activity sent, and create() alone must set
        // the static isRunning flag and add the button window.
        ServiceController<AssistiveTouchService> service = Robolectric.buildService(AssistiveTouchService.class, started).create();
        assertTrue(AssistiveTouchService.isRunning);
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        Button floating = homeButton(windows);
        assertEquals(app.getString(R.string.home), floating.getText().toString());
        // Tapping the floating Home button starts LauncherActivity.
        click(floating);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Toggling again with the positive button stores false, restores the label and stops the
        // service; destroy then clears isRunning and removes the window.
        click(view.findViewById(R.id.ot_virtual_home));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(preferences().getVirtualHomeButtonStatus());
        assertEquals(app.getString(R.string.turn_off), state.getText().toString());
        assertEquals(AssistiveTouchService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(AssistiveTouchService.isRunning);
        assertNull(homeButton(windows));
    }

    @Test
    public void quickSettingsOpenWithoutBluetoothOrCamera() {
        // Without Bluetooth or a camera the screens must still open, with both tiles left off and
        // the tray's cameraId null.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).removeCamera("0");
        SettingsActivity activity = start();
        assertEquals(R.drawable.border_off, border(activity, R.id.bluetooth_border));
        click(activity.findViewById(R.id.torch));
        assertEquals(R.drawable.border_off, border(activity, R.id.torch_border));
        assertNull(Robolectric.buildActivity(SettingsAirActivity.class).setup().get().cameraId);
    }

    @Test
    public void closedScreensStopFollowingTheTorch() throws Exception {
        // Both screens are destroyed before the torch changes, so neither may still record the
        // torch state afterwards.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ActivityController<SettingsAirActivity> tray = Robolectric.buildActivity(SettingsAirActivity.class).setup();
        settings.pause().stop().destroy();
        tray.pause().stop().destroy();
        ((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).setTorchMode("0", true);
        // Delivers any queued torch callbacks before the flags are read.
        ShadowLooper.idleMainLooper();
        assertFalse(settings.get().currentTorchState);
        assertFalse(tray.get().currentTorchState);
    }

    /**
     * Returns the first Button among the views added to the WindowManager, or null if there is
     * none, which means the floating button is gone.
     */
    private static Button homeButton(WindowManager windows) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof Button) return (Button) view;
        }
        return null;
    }

    @Test
    public void airTrayStepsAndOpensSettingsOnThirdTap() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 3 so both a step down (to 2) and a step back up (to 3) can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        SettingsAirActivity tray = Robolectric.buildActivity(SettingsAirActivity.class).setup().get();
        int brightness = brightness();
        click(tray.findViewById(R.id.img_bright_up));
        assertEquals(brightness + 10, brightness());
        click(tray.findViewById(R.id.img_bright_down));
        assertEquals(brightness, brightness());
        click(tray.findViewById(R.id.img_vol_down));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(tray.findViewById(R.id.img_vol_up));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) tray.findViewById(R.id.sb_volume)).setProgress(7);
        click(tray.findViewById(R.id.img_vol_up));
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) tray.findViewById(R.id.sb_brightness)).setProgress(157);
        click(tray.findViewById(R.id.img_bright_down));
        assertEquals(140, brightness());

        View settings = tray.findViewById(R.id.img_settings);
        // The first tap only shows a toast asking for 3 taps, the second starts nothing, and the
        // third opens SettingsActivity and finishes the tray.
        click(settings);
        assertEquals(app.getString(R.string.tap) + " 3 " + app.getString(R.string.times), ShadowToast.getTextOfLatestToast());
        click(settings);
        assertNull(shadowOf(tray).getNextStartedActivity());
        click(settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(tray).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tray.isFinishing());

        // Both the close icon and the back container finish a fresh tray.
        SettingsAirActivity closing = Robolectric.buildActivity(SettingsAirActivity.class).setup().get();
        click(closing.findViewById(R.id.img_close));
        assertTrue(closing.isFinishing());
        SettingsAirActivity back = Robolectric.buildActivity(SettingsAirActivity.class).setup().get();
        click(back.findViewById(R.id.settings_back_container));
        assertTrue(back.isFinishing());
    }
}
