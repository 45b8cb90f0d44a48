/*
 * Typed getters and setters over the app's default SharedPreferences, one pair per stored setting.
 * Each getter supplies its own default when the key has never been written, and each setter writes
 * with apply, so the new value can be read at once while the disk write finishes in the
 * background. Each key string is written out twice, once in the getter and once in the setter, so
 * renaming it in one place only makes stored values unreadable. Screens and tests that build their
 * own Preferences still read and write the same default file.
 */
package com.allarel.onyphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences. The language key is the one that
 * BaseActivity.attachBaseContext reads directly.
 */
public class Preferences {

    /**
     * Every Preferences created for the same app uses the same default preferences file, so
     * changes made through one instance show in the others.
     */
    private final SharedPreferences pref;

    public Preferences(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each helper opens its own editor and applies it, so each setting is saved as its own
     * separate commit.
     */
    private void putString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public boolean getActivationStatus() {
        // A fresh install counts as not activated until a setter stores true.
        return pref.getBoolean("ACTIVATION_STATUS", false);
    }

    public void setActivationStatus(boolean activated) {
        putBoolean("ACTIVATION_STATUS", activated);
    }

    public boolean getAddAppsOnHomeSettings() {
        // Defaults to true, so the option is on until the user turns it off.
        return pref.getBoolean("ADD_APPS_ON_HOME", true);
    }

    public void setAddAppsOnHomeSettings(boolean show) {
        putBoolean("ADD_APPS_ON_HOME", show);
    }

    /**
     * POWER or AIR.
     */
    public String getAppMode() {
        return pref.getString("APP_MODE", "POWER");
    }

    public void setAppMode(String mode) {
        putString("APP_MODE", mode);
    }

    public boolean getClickSoundSettings() {
        return pref.getBoolean("CLICK_SOUND", false);
    }

    public void setClickSoundSettings(boolean play) {
        putBoolean("CLICK_SOUND", play);
    }

    public String getCurrentTheme() {
        // A fresh install starts with OP_BLUE_THEME.
        return pref.getString("CURRENT_THEME", "OP_BLUE_THEME");
    }

    public void setCurrentTheme(String theme) {
        putString("CURRENT_THEME", theme);
    }

    /**
     * The day (yyyy/MM/dd) of the last default-launcher check.
     */
    public String getDatePrompt() {
        return pref.getString("DATE_PROMPT", "");
    }

    public void setDatePrompt(String date) {
        putString("DATE_PROMPT", date);
    }

    public boolean getDefaultAppsAdded() {
        return pref.getBoolean("DEFAULT_APPS_ADDED", false);
    }

    public void setDefaultAppsAdded(boolean added) {
        putBoolean("DEFAULT_APPS_ADDED", added);
    }

    public String getDeviceId() {
        return pref.getString("DEVICE_ID", "");
    }

    public void setDeviceId(String deviceId) {
        putString("DEVICE_ID", deviceId);
    }

    public String getDeviceName() {
        return pref.getString("DEVICE_NAME", "");
    }

    public boolean getGettingStartedPrompt() {
        return pref.getBoolean("GETTING_STARTED_PROMPT", false);
    }

    public void setGettingStartedPrompt(boolean prompt) {
        putBoolean("GETTING_STARTED_PROMPT", prompt);
    }

    /**
     * The JSON strings behind DataCache's maps, null until first saved.
     */
    public String getHiddenApps() {
        // Defaults to null rather than an empty JSON text, so callers can tell a list that was
        // never saved from one that was saved empty.
        return pref.getString("HIDDEN_APPS", null);
    }

    public void saveHiddenApps(String json) {
        putString("HIDDEN_APPS", json);
    }

    public String getHomeApps() {
        return pref.getString("HOME_APPS", null);
    }

    public void saveHomeApps(String json) {
        putString("HOME_APPS", json);
    }

    public String getUserAppNames() {
        return pref.getString("USER_APP_NAMES", null);
    }

    public void saveUserAppNames(String json) {
        putString("USER_APP_NAMES", json);
    }

    public int getHomeColumnsCount() {
        // The home grid has two columns until the user picks another count.
        return pref.getInt("HOME_COLUMNS", 2);
    }

    public void setHomeColumnsCount(int columns) {
        putInt("HOME_COLUMNS", columns);
    }

    public String getOnyverseAnimationChangePrompt() {
        return pref.getString("ONYVERSE_CHANGE_DATE", "");
    }

    public void setOnyverseAnimationChangePrompt(String date) {
        putString("ONYVERSE_CHANGE_DATE", date);
    }

    public String getOnyverseCurrentAnimation() {
        return pref.getString("ONYVERSE_ANIMATION", "");
    }

    public void setOnyverseCurrentAnimation(String animation) {
        putString("ONYVERSE_ANIMATION", animation);
    }

    public String getOnyverseCurrentText() {
        return pref.getString("ONYVERSE_TEXT", "");
    }

    public void setOnyverseCurrentText(String text) {
        putString("ONYVERSE_TEXT", text);
    }

    public boolean getTimeFormat24hrSettings() {
        return pref.getBoolean("TIME_FORMAT_24HR", false);
    }

    public void setTimeFormat24hrSettings(boolean is24Hour) {
        putBoolean("TIME_FORMAT_24HR", is24Hour);
    }

    /**
     * How many trial warnings have been shown.
     */
    public int getTrialMessagePrompt() {
        // Starts at 0 before any warning has been shown.
        return pref.getInt("TRIAL_MESSAGE_COUNT", 0);
    }

    public void setTrialMessagePrompt(int count) {
        putInt("TRIAL_MESSAGE_COUNT", count);
    }

    /**
     * PENDING, STARTED or DONE.
     */
    public String getTrialStatus() {
        // A fresh install has a pending trial, so the trial has not started yet.
        return pref.getString("TRIAL_STATUS", "PENDING");
    }

    public void setTrialStatus(String status) {
        putString("TRIAL_STATUS", status);
    }

    /**
     * When the trial started, in milliseconds since the epoch.
     */
    public long getTrialTimePrompt() {
        // A value of 0 means no start time has been stored. The key holds a long, so reading it as
        // another type throws ClassCastException.
        return pref.getLong("TRIAL_START_TIME", 0);
    }

    public void setTrialTimePrompt(long startTime) {
        // There is no long helper, so the editor is used directly here, with the same apply
        // behaviour as the helpers.
        pref.edit().putLong("TRIAL_START_TIME", startTime).apply();
    }

    public String getUserLanguage() {
        // Defaults to "en". BaseActivity reads this key on its own, so any change to the key or
        // its default must be made there too.
        return pref.getString("USER_LANGUAGE", "en");
    }

    public void setUserLanguage(String language) {
        putString("USER_LANGUAGE", language);
    }

    public boolean getVirtualHomeButtonStatus() {
        return pref.getBoolean("VIRTUAL_HOME_BUTTON", false);
    }

    public void setVirtualHomeButtonStatus(boolean on) {
        putBoolean("VIRTUAL_HOME_BUTTON", on);
    }
}
