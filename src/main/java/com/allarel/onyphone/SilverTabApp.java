/*
 * Application that builds the shared Preferences in onCreate, before any activity runs, so
 * getPreferences is ready for every screen. It also has small helpers for a device description,
 * network state, dialer presence and version name. It keeps the virtual home button service's
 * intent in memory only, so the intent is lost when the process ends.
 */
package com.allarel.onyphone;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * The application: one Preferences for every screen, device facts, and the intent of the running
 * virtual home button service.
 */
public class SilverTabApp extends Application {

    private static final String TAG = "SilverTabApp";
    private Preferences preferences;
    private Intent assistiveTouchServiceIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new Preferences(this);
    }

    public Preferences getPreferences() {
        return preferences;
    }

    /**
     * Records a usage event in the log.
     */
    public void trackEvent(String event, String deviceId, String deviceInfo, String detail) {
        // The event only goes to the local log at info level. It is not sent anywhere.
        Log.i(TAG, event + " | " + deviceId + " | " + deviceInfo + " | " + detail);
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // There is no active network, for example in airplane mode, when the manager returns null,
        // and that counts as offline.
        return network != null && network.isConnected();
    }

    /**
     * Whether any app can dial a number.
     */
    public boolean checkForDialerApp() {
        // resolveActivity returns null when no installed activity handles ACTION_DIAL for a tel:
        // URI.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")).resolveActivity(getPackageManager()) != null;
    }

    public String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public Intent getAssistiveTouchServiceIntent() {
        return assistiveTouchServiceIntent;
    }

    public void setAssistiveTouchServiceIntent(Intent intent) {
        // This is a plain field with no persistence, so only code in this process sees it.
        assistiveTouchServiceIntent = intent;
    }
}
