/*
 * Shows a settings screen whose taps open system settings screens, launch this app's activities,
 * switch the stored colour theme, toggle the virtual home button, and fade a theme panel and a
 * language panel in and out. The host must be a SettingsActivity: onAttach casts and caches it,
 * and most actions read or write its app preferences or call its helpers. onViewCreated binds the
 * views, registers listeners, hides both panels and fills the storage and version labels. onResume
 * re-syncs the virtual home label. onViewCreated must run first, because it sets virtualHomeText.
 */
package com.allarel.onyphone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.util.UUID;

import np.NPFog;

/**
 * A simple {@link Fragment} subclass.
 */
public class OtherSettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Cached in onAttach and used to build intents and dialogs and to check the overlay
     * permission.
     */
    private Context mContext;
    /**
     * Set by a cast in onAttach, so attaching this fragment to any other activity type throws
     * ClassCastException there.
     */
    private SettingsActivity activity;

    /**
     * Starts INVISIBLE in onViewCreated and is toggled only by setThemePanel.
     */
    private ConstraintLayout themePanel;
    private ConstraintLayout languagePanel;
    /**
     * Assigned in onViewCreated; onResume and the virtual home dialog write to it, so both rely on
     * onViewCreated having run first.
     */
    private TextView virtualHomeText;

    public OtherSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Hands the tutorial URL string resource to the host's openWebPage.
     */
    private void onClickOpenAbout() {
        playClick();
        activity.openWebPage(getString(R.string.os_tutorial_url));
    }

    private void onClickPermissions() {
        playClick();
        // An explicit intent to an activity of this app, so unlike the system-settings actions it
        // has no ActivityNotFoundException fallback.
        startActivity(new Intent(mContext, PermissionsActivity.class));
    }

    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreateView and onViewCreated, so mContext and activity are set
        // before any view setup or click handling uses them.
        super.onAttach(context);
        mContext = context;
        activity = (SettingsActivity) getActivity();
    }

    /**
     * Opens the system LanguageSettings activity by explicit package and class name; on a device
     * without it, startActivity throws ActivityNotFoundException and a long toast is shown
     * instead.
     */
    public void onChangeLanguageClick(String lang) {
        playClick();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.android.settings", "com.android.settings.LanguageSettings");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, getString(R.string.screen_not_available) + " " + getString(R.string.exit_message), Toast.LENGTH_LONG).show();
        }
    }

    public void onChangeThemeClick(int id) {
        playClick();

        // Read before the switch so the comparison after it can tell whether the tap changed
        // anything.
        String oldTheme = activity.getApp().getPreferences().getCurrentTheme();

        // Maps the tapped swatch id to a stored theme key. For example, tapping ot_green while the
        // key is OP_BLUE_THEME stores OP_GREEN_THEME, the keys differ and the activity is
        // recreated; tapping it again stores the same key and only the toast appears. An id with
        // no case leaves the preference untouched, which also ends in the toast.
        switch (id) {
            case R.id.ot_cream:
                activity.getApp().getPreferences().setCurrentTheme("OP_CREAM_THEME");
                break;
            case R.id.ot_green:
                activity.getApp().getPreferences().setCurrentTheme("OP_GREEN_THEME");
                break;
            case R.id.ot_pink:
                activity.getApp().getPreferences().setCurrentTheme("OP_PINK_THEME");
                break;
            case R.id.ot_blue:
                activity.getApp().getPreferences().setCurrentTheme("OP_BLUE_THEME");
                break;
            case R.id.ot_yellow:
                activity.getApp().getPreferences().setCurrentTheme("OP_YELLOW_THEME");
                break;
            case R.id.ot_grey:
                activity.getApp().getPreferences().setCurrentTheme("OP_GREY_THEME");
                break;
            case R.id.ot_bluebaby:
                activity.getApp().getPreferences().setCurrentTheme("OP_BABYBLUE_THEME");
                break;
            case R.id.ot_blushpink:
                activity.getApp().getPreferences().setCurrentTheme("OP_BLUSHPINK_THEME");
                break;
            case R.id.ot_royalblue:
                activity.getApp().getPreferences().setCurrentTheme("OP_ROYALBLUE_THEME");
                break;
        }

        // recreate the app if theme is updated
        if (!oldTheme.equalsIgnoreCase(activity.getApp().getPreferences().getCurrentTheme()))
            activity.recreate();
        else
            Toast.makeText(activity, getString(R.string.oy_already_selected_message), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ot_configure:
                onClickConfigure();
                break;
            case R.id.ot_change_home:
                onClickChangeHome();
                break;
            case R.id.ot_display:
                onDisplayClick();
                break;
            case R.id.ot_phone_apps:
                onClickAndroidSetting();
                break;
            case R.id.ot_about:
                onClickOpenAbout();
                break;
            case R.id.ot_permissions:
                onClickPermissions();
                break;
            case R.id.ot_enlish_p:
                onChangeLanguageClick("en");
                break;
            case R.id.ot_chinese:
                onChangeLanguageClick("zh");
                break;
            case R.id.ot_cream:
                onChangeThemeClick(R.id.ot_cream);
                break;
            case R.id.ot_green:
                onChangeThemeClick(R.id.ot_green);
                break;
            case R.id.ot_pink:
                onChangeThemeClick(R.id.ot_pink);
                break;
            case R.id.ot_blue:
                onChangeThemeClick(R.id.ot_blue);
                break;
            case R.id.ot_yellow:
                onChangeThemeClick(R.id.ot_yellow);
                break;
            case R.id.ot_grey:
                onChangeThemeClick(R.id.ot_grey);
                break;
            case R.id.ot_bluebaby:
                onChangeThemeClick(R.id.ot_bluebaby);
                break;
            case R.id.ot_blushpink:
                onChangeThemeClick(R.id.ot_blushpink);
                break;
            case R.id.ot_royalblue:
                onChangeThemeClick(R.id.ot_royalblue);
                break;
            case R.id.ot_virtual_home:
                onClickVirtualHome();
                break;
        }
    }

    /**
     * Opens the top-level system settings screen; its failure toast omits the exit message that
     * the other settings actions add.
     */
    public void onClickAndroidSetting() {
        playClick();
        try {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, getString(R.string.screen_not_available), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the system screen for choosing the default home app.
     */
    public void onClickChangeHome() {
        playClick();
        try {
            startActivity(new Intent(android.provider.Settings.ACTION_HOME_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, getString(R.string.screen_not_available) + " " + getString(R.string.exit_message), Toast.LENGTH_LONG).show();
        }

    }

    public void onClickConfigure() {
        startActivity(new Intent(mContext, ConfigurationActivity.class));
    }

    /**
     * Works in two steps. Without the overlay permission, it shows a dialog whose button sends the
     * user to the system permission screen. With the permission, it shows a confirm dialog that
     * flips the stored virtual home status.
     */
    public void onClickVirtualHome() {
        playClick();

        if (!Settings.canDrawOverlays(mContext)) {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
            alertDialog.setTitle(getString(R.string.alert));
            alertDialog.setMessage(getString(R.string.allow_permission_message));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    (dialog, which) -> {
                        dialog.dismiss();
                        // The "package:<name>" URI scopes the overlay permission screen to this
                        // app only.
                        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).setData(Uri.parse(String.format("package:%s", mContext.getPackageName()))));
                    });
            alertDialog.show();
        } else {
            // The message describes the action a confirm will take, so a currently enabled button
            // gets the turn-off wording.
            String message = activity.getApp().getPreferences().getVirtualHomeButtonStatus() ?
                    getString(R.string.turn_off_virtual_home_button) : getString(R.string.turn_on_virtual_home_button);

            new android.app.AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.oy_remember_recents_title))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.oy_remember_recents_action), (dialog, which) -> {
                        dialog.dismiss();
                        // The status is read again when the button is tapped rather than reused
                        // from when the message was built. The label is then set to match the new
                        // state.
                        if (activity.getApp().getPreferences().getVirtualHomeButtonStatus()) {
                            activity.getApp().getPreferences().setVirtualHomeButtonStatus(false);
                            virtualHomeText.setText(getString(R.string.turn_off));
                        } else {
                            activity.getApp().getPreferences().setVirtualHomeButtonStatus(true);
                            virtualHomeText.setText(getString(R.string.turn_on));
                        }
                        // Lets the host apply the newly stored status.
                        activity.stopStartAssistiveTouch();
                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_other_settings, container, false);
    }

    /**
     * Opens the system display settings, falling back to a toast like the other settings actions.
     */
    public void onDisplayClick() {
        playClick();
        try {
            startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, getString(R.string.screen_not_available) + " " + getString(R.string.exit_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The permission may have been revoked while the user was away, so the stored status is
        // forced off. Granting the permission does not switch the button on by itself.
        if (!Settings.canDrawOverlays(mContext))
            activity.getApp().getPreferences().setVirtualHomeButtonStatus(false);

        if (activity.getApp().getPreferences().getVirtualHomeButtonStatus())
            virtualHomeText.setText(getString(R.string.turn_on));
        else
            virtualHomeText.setText(getString(R.string.turn_off));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // getView returns the view built by onCreateView, the same one passed in here; the check
        // guards the whole setup.
        if (getView() != null) {

            final ImageView about = getView().findViewById(R.id.ot_about);
            final ImageView androidSettings = getView().findViewById(R.id.ot_phone_apps);
            final ImageView chooseLanguage = getView().findViewById(R.id.ot_change_language);
            final ImageView configure = getView().findViewById(R.id.ot_configure);
            virtualHomeText = getView().findViewById(R.id.ot_virtual_home_text);
            final ImageView virtualHomeKey = getView().findViewById(R.id.ot_virtual_home);
            final ImageView changeTheme = getView().findViewById(R.id.ot_change_theme);
            final ImageView permissions = getView().findViewById(R.id.ot_permissions);
            final ImageView display = getView().findViewById(R.id.ot_display);
            final ImageView homeScreen = getView().findViewById(R.id.ot_change_home);
            final Button themeMenu = getView().findViewById(R.id.ot_theme);
            final Button changeEnglish = getView().findViewById(R.id.ot_enlish_p);
            final Button changeChinese = getView().findViewById(R.id.ot_chinese);
            final Button changeLanguage = getView().findViewById(R.id.ot_language);

            final ImageView green = getView().findViewById(R.id.ot_green);
            final ImageView grey = getView().findViewById(R.id.ot_grey);
            final ImageView cream = getView().findViewById(R.id.ot_cream);
            final ImageView yellow = getView().findViewById(R.id.ot_yellow);
            final ImageView pink = getView().findViewById(R.id.ot_pink);
            final ImageView blue = getView().findViewById(R.id.ot_blue);
            final ImageView bluebaby = getView().findViewById(R.id.ot_bluebaby);
            final ImageView blushPink = getView().findViewById(R.id.ot_blushpink);
            final ImageView royalblue = getView().findViewById(R.id.ot_royalblue);

            final TextView storageList = getView().findViewById(R.id.ot_storage_size);
            themePanel = getView().findViewById(R.id.ot_theme_selection);
            languagePanel = getView().findViewById(R.id.ot_language_selection);

            // Both panels start hidden, so the first tap on either opener takes the fade-in
            // branch.
            themePanel.setVisibility(View.INVISIBLE);
            languagePanel.setVisibility(View.INVISIBLE);

            // Each null check lets the layout omit that control without crashing; a missing view
            // just gets no listener.
            if (green != null)
                green.setOnClickListener(this);

            if (grey != null)
                grey.setOnClickListener(this);

            if (cream != null)
                cream.setOnClickListener(this);

            if (yellow != null)
                yellow.setOnClickListener(this);

            if (pink != null)
                pink.setOnClickListener(this);

            if (blue != null)
                blue.setOnClickListener(this);

            if (bluebaby != null)
                bluebaby.setOnClickListener(this);

            if (blushPink != null)
                blushPink.setOnClickListener(this);

            if (royalblue != null)
                royalblue.setOnClickListener(this);

            if (permissions != null) {
                permissions.setOnClickListener(this);
            }

            if (about != null) {
                about.setOnClickListener(this);
            }

            if (configure != null) {
                configure.setOnClickListener(this);
            }

            if (display != null) {
                display.setOnClickListener(this);
            }

            if (homeScreen != null) {
                homeScreen.setOnClickListener(this);
            }

            if (androidSettings != null) {
                androidSettings.setOnClickListener(this);
            }

            if (virtualHomeKey != null) {
                virtualHomeKey.setOnClickListener(this);
            }

            // Same permission-to-status sync as onResume, so the label is correct on first display
            // too.
            if (!Settings.canDrawOverlays(mContext))
                activity.getApp().getPreferences().setVirtualHomeButtonStatus(false);

            if (activity.getApp().getPreferences().getVirtualHomeButtonStatus())
                virtualHomeText.setText(getString(R.string.turn_on));
            else
                virtualHomeText.setText(getString(R.string.turn_off));

            if (changeEnglish != null) {
                changeEnglish.setOnClickListener(this);
            }

            if (changeChinese != null) {
                changeChinese.setOnClickListener(this);
            }

            // The theme icon and the theme button both toggle the same panel through their own
            // listeners.
            if (changeTheme != null) {
                changeTheme.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setThemePanel();
                    }
                });
            }

            if (themeMenu != null) {
                themeMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setThemePanel();
                    }
                });
            }

            // The language icon opens the system language screen directly, while the language
            // button below only toggles the panel.
            if (chooseLanguage != null) {
                chooseLanguage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChangeLanguageClick("en");
                    }
                });
            }

            if (changeLanguage != null) {
                changeLanguage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setLanguagePanel();
                    }
                });
            }

            if (storageList != null) {
                // A placeholder shows until the posted runnable runs on the main looper after the
                // current work, which replaces it with the host's storage volume text. It still
                // runs on the main thread.
                storageList.setText("-");

                Handler handler = new Handler(activity.getMainLooper());
                handler.post(() -> storageList.setText(activity.showStorageVolumes()));
            }

            TextView appVersion = getView().findViewById(R.id.ot_app_version);
            if (appVersion != null) {

                // The label is a fixed prefix plus the version name, then " ~ " and the device id.
                String appVersionText = "ONY v" + activity.getApp().getAppVersionName();
                String deviceId = activity.getApp().getPreferences().getDeviceId();
                // A null or empty stored id is replaced by a random UUID and saved, so every later
                // view shows the same id.
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = UUID.randomUUID().toString();
                    activity.getApp().getPreferences().setDeviceId(deviceId);
                }

                appVersionText += " ~ " + deviceId;
                appVersion.setText(appVersionText);
            }
        }

    }


    /**
     * Sound playback is delegated to the host.
     */
    void playClick() {
        activity.playClick();
    }

    /**
     * Toggles the panel with a 500 ms fade. Hiding fades alpha to 0 and only sets INVISIBLE when
     * the animation ends. Showing makes it visible at alpha 0 and then fades it to 1.
     * translationY(0) keeps the panel in place.
     */
    public void setLanguagePanel() {
        playClick();
        if (languagePanel.getVisibility() == View.VISIBLE) {
            languagePanel.animate()
                    .translationY(0)
                    .setDuration(500)
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            languagePanel.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            languagePanel.setVisibility(View.VISIBLE);
            languagePanel.setAlpha(0.0f);
            languagePanel.animate()
                    .setDuration(500)
                    .translationY(0)
                    .alpha(1.0f)
                    .setListener(null);
        }
    }

    /**
     * Same fade toggle as setLanguagePanel, applied to the theme panel, including clearing the
     * listener on fade-in.
     */
    public void setThemePanel() {
        playClick();
        if (themePanel.getVisibility() == View.VISIBLE) {
            themePanel.animate()
                    .translationY(0)
                    .setDuration(500)
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            themePanel.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            themePanel.setVisibility(View.VISIBLE);
            themePanel.setAlpha(0.0f);
            themePanel.animate()
                    .setDuration(500)
                    .translationY(0)
                    .alpha(1.0f)
                    .setListener(null);
        }
    }
}
