/*
 * Turns system state changes into one in-app signal and hosts the settings pages. Four broadcast
 * receivers (Wi-Fi, Bluetooth, airplane mode and Do Not Disturb) and a camera torch callback map a
 * change to "ON" or "OFF". They then send a local "OP_STATE_INTENT" broadcast whose "type" and
 * "status" extras name the source and the state. The torch callback is registered in onCreate,
 * while the receivers are created and registered lazily in onResume and unregistered in onDestroy,
 * so they keep running while the activity is paused. Settings pages are fragments swapped into
 * R.id.setting_container, by the tab bar when the layout has one.
 */
package com.allarel.onyphone;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.google.android.gms.activity;
import com.google.android.material.tabs.TabLayout;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class SettingsActivity extends BaseActivity {

    /**
     * Filled by the view binder from the optional R.id.tabs view, so it is null when the layout
     * has none.
     */
    TabLayout tabs;
    /**
     * Each receiver field stays null until onResume registers it, and null is how onResume and
     * onDestroy tell whether that receiver is registered.
     */
    private BroadcastReceiver wifiStateReceiver ;
    private BroadcastReceiver bluetoothStateReceiver ;
    private BroadcastReceiver airPlaneModeReceiver ;
    private BroadcastReceiver doNotDisturbModeReceiver ;
    WifiManager wifiManager  ;
    /**
     * Written by torchCallback for cameraId only: isTorchModeAvailable goes false on an
     * unavailable report and back to true on the next mode change.
     */
    boolean currentTorchState = false;
    boolean isTorchModeAvailable = true;
    /**
     * The first id from the camera list, or null when no id could be read.
     */
    String cameraId ;
    CameraManager mCameraManager;
    CameraManager.TorchCallback torchCallback ;
    public AudioManager mAudioManager;
    // on below line we are creating a method for a file size.
    public static String humanReadableByteCount(long bytes) {
        // Magnitudes below 1000 are printed as whole bytes, for example 512 gives "512 B" and -999
        // gives "-999 B".
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        // The iterator starts on 'k', so a value that never enters the loop is shown in kilo
        // units, for example 1500 gives "1.5 kB".
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // Each pass drops three decimal digits and moves one unit letter on. The bound 999950
        // instead of 1000000 sends values that would round to "1000.0" into the next unit. For
        // example, 999949 stays as "999.9 kB", while 999950 becomes 999 and prints "1.0 MB", and
        // 1500000 becomes 1500 and prints "1.5 MB".
        while (bytes <= -999950 || bytes >= 999950) {
            bytes /= 1000;
            ci.next();
        }
        // The last division by 1000.0 turns the remaining three digits into the one printed
        // decimal, and String.format uses the default locale, so the decimal separator follows the
        // device.
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }

    /**
     * Creates and registers the Bluetooth receiver. It is called only from onResume while the
     * field is null.
     */
    private void registerForBluetoothState(){
        bluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("RISHI", "BT RCVR");
                final String action = intent.getAction();

                if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                    String status = "";
                    // Only the settled STATE_OFF and STATE_ON are mapped. Turning-on, turning-off
                    // and the ERROR default leave status empty, so no broadcast is sent for them.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch(state){
                        case BluetoothAdapter.STATE_OFF:
                            status = "OFF";
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.d("RISHI", "BLUETOOTH ON");
                            status = "ON";
                            break;
                    }
                    if (!status.isEmpty()){
                        Intent stateIntent = new Intent("OP_STATE_INTENT");
                        stateIntent.putExtra("type", "BT");
                        stateIntent.putExtra("status", status);
                        // Only receivers registered with LocalBroadcastManager for
                        // "OP_STATE_INTENT" in this process receive this intent.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stateIntent);
                    }

                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered on the activity context, which is why onDestroy unregisters
        // it.
        registerReceiver(bluetoothStateReceiver, filter);
    }

    private void registerForDoNotDisturbState(){
        doNotDisturbModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("RISHI", "DND RCVR");
                final String action = intent.getAction();

                if(action.equals(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)){
                    // The state is read from NotificationManager when the broadcast arrives. Each
                    // branch calls getCurrentInterruptionFilter again, and a value matching none
                    // of the five constants leaves status empty, so nothing is sent.
                    String status = "";
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Every known filter except "all interruptions" counts as Do Not Disturb ON
                    if (notificationManager.getCurrentInterruptionFilter() ==
                            NotificationListenerService.INTERRUPTION_FILTER_ALARMS) {
                        Log.d("RISHI", "Do not Disturb ON");
                        status = "ON";
                    } else if (notificationManager.getCurrentInterruptionFilter() ==
                            NotificationListenerService.INTERRUPTION_FILTER_NONE) {
                        Log.d("RISHI", "Do not Disturb ON");
                        status = "ON";
                    }  else if (notificationManager.getCurrentInterruptionFilter() ==
                            NotificationListenerService.INTERRUPTION_FILTER_ALL) {
                        Log.d("RISHI", "Do not Disturb OFF");
                        status = "OFF";
                    } else if (notificationManager.getCurrentInterruptionFilter() ==
                            NotificationListenerService.INTERRUPTION_FILTER_PRIORITY) {
                        Log.d("RISHI", "Do not Disturb ON");
                        status = "ON";
                    } else  if (notificationManager.getCurrentInterruptionFilter() ==
                            NotificationListenerService.INTERRUPTION_FILTER_UNKNOWN) {
                        Log.d("RISHI", "Do not Disturb ON");
                        status = "ON";
                    }
                    if (!status.isEmpty()){
                        Intent stateIntent = new Intent("OP_STATE_INTENT");
                        stateIntent.putExtra("type", "DND");
                        stateIntent.putExtra("status", status);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stateIntent);
                    }
                }
            }
        };

        IntentFilter filter  = new IntentFilter();
        filter.addAction(android.app.NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
        registerReceiver(doNotDisturbModeReceiver, filter);
    }

    private void registerForFlightModeState(){
        airPlaneModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("RISHI", "FLIGHT RCVR");
                String status = "";
                // The "state" extra is true when airplane mode turned on, and a missing extra
                // reads as false and is reported as OFF. status is always set here, so every
                // delivery is broadcast.
                boolean state = intent.getBooleanExtra("state", false);
                if(state) {
                    status = "ON";
                    Log.d("RISHI", "Airplane Mode ON");
                } else {
                    status = "OFF";
                    Log.d("RISHI", "Airplane Mode OFF");
                }
                if (!status.isEmpty()) {
                    Intent stateIntent = new Intent("OP_STATE_INTENT");
                    stateIntent.putExtra("type", "FLIGHT");
                    stateIntent.putExtra("status", status);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stateIntent);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        registerReceiver(airPlaneModeReceiver, filter);
    }

    private void registerForWiFiState(){
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("RISHI", "WIFI RCVR");
                String status = "";
                // Only ENABLED and DISABLED are reported. ENABLING, DISABLING and the UNKNOWN
                // default leave status empty and are dropped.
                final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch(state){
                    case WifiManager.WIFI_STATE_ENABLED:
                        status = "ON";
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        status = "OFF";
                        break;
                }
                if (!status.isEmpty()) {
                    Intent stateIntent = new Intent("OP_STATE_INTENT");
                    stateIntent.putExtra("type", "WIFI");
                    stateIntent.putExtra("status", status);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stateIntent);
                }
            }


        };
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity.onCreate(this);
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it, and the
        // status bar takes the theme's dark color.
        setTheme(getSelectedTheme());
        setContentView(R.layout.activity_settings);
        getWindow().setStatusBarColor(getResources().getColor(getSelectedThemeDarkColor(), getTheme()));
        // Must follow setContentView, because binding looks up tabs and the back control in the
        // inflated layout, and tabs is used below.
        ButterKnife.bind(this);
        this.mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
       // Initialize Wifi Manager
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Initialise Torch Manager
        mCameraManager  = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        // Only the first camera is tracked. If access fails or there is no camera, cameraId stays
        // null and the callbacks below never match it, so currentTorchState and
        // isTorchModeAvailable keep their defaults.
        try {
            cameraId = mCameraManager.getCameraIdList()[0];
        } catch (CameraAccessException | ArrayIndexOutOfBoundsException e) {

        }
        torchCallback = new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // Remember the torch state of our camera and broadcast the change. A change also
                // means the torch is available again.
                if (cameraId.equals(SettingsActivity.this.cameraId)) {
                    SettingsActivity.this.currentTorchState = enabled;
                    SettingsActivity.this.isTorchModeAvailable = true;
                }
                // The broadcast is sent for every camera's change, not only cameraId, and carries
                // the enabled flag as reported.
                Intent stateIntent = new Intent("OP_STATE_INTENT");
                stateIntent.putExtra("type", "TORCH");
                if (enabled) {
                    stateIntent.putExtra("status", "ON");
                }else{
                    stateIntent.putExtra("status", "OFF");
                }
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stateIntent);
                super.onTorchModeChanged(cameraId, enabled);

            }

            @Override
            public void onTorchModeUnavailable(String cameraId) {
                // Only unavailability of cameraId is recorded. Nothing is broadcast for it.
                if (cameraId.equals(SettingsActivity.this.cameraId)) {
                    SettingsActivity.this.isTorchModeAvailable = false;
                }
                super.onTorchModeUnavailable(cameraId);
            }
        };
        // A null handler delivers callbacks on the calling thread's looper, here the main thread.
        // The callback is unregistered in onBackPressed and in onDestroy.
        mCameraManager.registerTorchCallback(torchCallback, null);

        // The quick settings page is shown first, the same page that tab position 0 selects.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.setting_container, new QuickSettingsFragment());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
        // The tab bar is optional in the layout
        if(tabs != null) {
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                public void onTabSelected(TabLayout.Tab tab) {
                    SettingsActivity.this.playClick();
                    Fragment selectedFragment = null;
                    // Positions 0, 1 and 2 map to the quick, apps and other pages. Each selection
                    // builds a new fragment instance instead of reusing one.
                    switch (tab.getPosition()) {
                        case 0:
                            selectedFragment = new QuickSettingsFragment();
                            break;
                        case 1:
                            selectedFragment = new AppsSettingsFragment();
                            break;
                        case 2:
                            selectedFragment = new OtherSettingsFragment();
                            break;
                    }
                    FragmentManager fragmentManager = SettingsActivity.this.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.setting_container, selectedFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                }

                // Unselecting or reselecting a tab changes nothing, so reselecting does not
                // rebuild the page.
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
        calculateStorageVolumes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A receiver is unregistered only if onResume created it.
        if(wifiStateReceiver != null)
            unregisterReceiver(wifiStateReceiver);
        if(bluetoothStateReceiver != null)
            unregisterReceiver(bluetoothStateReceiver);
        if(airPlaneModeReceiver != null)
            unregisterReceiver(airPlaneModeReceiver);
        if(doNotDisturbModeReceiver != null)
            unregisterReceiver(doNotDisturbModeReceiver);
        // The torch callback is unregistered here as well, covering exits that do not pass through
        // onBackPressed.
        mCameraManager.unregisterTorchCallback(torchCallback);
    }

    @Override
    public void onBackPressed() {
        // Stops torch updates before leaving, so no further TORCH broadcasts are sent while the
        // activity finishes.
        mCameraManager.unregisterTorchCallback(torchCallback);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks make each registration happen once per activity instance, so later
        // resumes add no duplicate receivers.
        if(wifiStateReceiver == null)
            registerForWiFiState();
        if(bluetoothStateReceiver == null)
            registerForBluetoothState();
        if(airPlaneModeReceiver == null)
            registerForFlightModeState();
        if(doNotDisturbModeReceiver == null)
            registerForDoNotDisturbState();
    }

    /**
     * The view binder wires this to the back_settings view. It calls playClick, then
     * onBackPressed, which also unregisters the torch callback.
     */
    public void onClickBack() {
        playClick();
        onBackPressed();
    }

}
