/*
 * Settings screen that flips stored preferences when their rows are tapped. onCreate applies the
 * chosen theme and layout, binds the back button through ButterKnife, then calls setInitialValues.
 * setInitialValues looks up each row and its toggle icon, paints every icon from the current
 * preference and attaches a click listener to each row. Most row handlers play a click, invert one
 * preference, swap that row's icon and show a toast. The app-mode row instead asks for
 * confirmation in a dialog and then reruns setInitialValues, because the mode also decides which
 * rows are enabled and which icon set two of them use.
 */
package com.allarel.onyphone;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import np.NPFog;

public class ConfigurationActivity extends BaseActivity {

    /**
     * Rows (LinearLayout) and their toggle icons (ImageView) are assigned in setInitialValues, not
     * by ButterKnife, so they stay null until onCreate has run it.
     */
    ImageView optionAddApps;
    LinearLayout optionAddAppsSettings;
    ImageView optionAppMode;
    LinearLayout optionAppModeItem;
    ImageView optionClickSound;
    LinearLayout optionClickSoundSettings;
    ImageView optionHomeColumn;
    LinearLayout optionHomeColumnItem;
    ImageView optionTimeFormat;
    LinearLayout optionTimeFormatSettings;
    Button btnActivation;

    /**
     * Finishing after starting ActivationActivity takes this screen off the back stack, so going
     * back from activation does not return here.
     */
    private void onClickActivationScreen()
    {
        playClick();
        startActivity(new Intent(ConfigurationActivity.this, ActivationActivity.class));
        finish();
    }

    /**
     * Every two-state handler uses the same pair of drawable ids: the first NPFog.d value after
     * switching off, the second after switching on. Because setInitialValues disables this row in
     * AIR mode, and a disabled view does not dispatch clicks, this handler only runs outside AIR
     * mode.
     */
    private void onClickAddAppsSettings()
    {
        playClick();
        if(getApp().getPreferences().getAddAppsOnHomeSettings())
        {
            getApp().getPreferences().setAddAppsOnHomeSettings(false);
            optionAddApps.setImageDrawable(getDrawable(NPFog.d(2139997868)));
        }
        else
        {
            getApp().getPreferences().setAddAppsOnHomeSettings(true);
            optionAddApps.setImageDrawable(getDrawable(NPFog.d(2139997866)));
        }
        showToast(getString(NPFog.d(2140653207)));
    }
    /**
     * Reads the mode once and picks the dialog message from it; nothing changes unless the
     * positive button is pressed, and the negative button only dismisses.
     */
    private void onClickAppMode()
    {
        playClick();
        String appMode = getApp().getPreferences().getAppMode();
        String message;

        // The match ignores case, so a stored "air" also counts as AIR mode.
        if (appMode.equalsIgnoreCase("AIR")) {
            message = getString(NPFog.d(2140653485));
        } else {
            message = getString(NPFog.d(2140653211));
        }

        // Create the dialog
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(NPFog.d(2140653514)))
                .setMessage(message)
                .setPositiveButton(getString(NPFog.d(2140653236)), (dialogInterface, which) -> {
                    playClick();
                    dialogInterface.dismiss();

                    // Uses the value read when the dialog was built, not a fresh read. Any value
                    // that is not AIR becomes AIR, so "POWER" or an unknown string both switch to
                    // AIR, while "air" switches to "POWER".
                    if(appMode.equalsIgnoreCase("AIR"))
                    {
                        getApp().getPreferences().setAppMode("POWER");
                    }
                    else
                    {
                        getApp().getPreferences().setAppMode("AIR");
                    }
                    // A full rerun is needed because the mode decides which rows are enabled and
                    // whether two icons use the purple or plain drawables; the single-row handlers
                    // only swap one icon.
                    setInitialValues();
                    showToast(getString(NPFog.d(2140653207)));
                })
                .setNegativeButton(getString(NPFog.d(2140653435)), (dialogInterface, which) -> {
                    playClick();
                    dialogInterface.dismiss();  // Close dialog on negative button
                })
                .create();

        dialog.show();  // Show the AlertDialog

    }

    /**
     * Only a stored count of exactly 2 counts as the off state: 2 becomes 3, while 3, or any other
     * value such as 5, becomes 2. This row is also disabled in AIR mode.
     */
    private void onClickHomeColumn()
    {
        playClick();
        if(getApp().getPreferences().getHomeColumnsCount()==2)
        {
            getApp().getPreferences().setHomeColumnsCount(3);
            optionHomeColumn.setImageDrawable(getDrawable(NPFog.d(2139997866)));
        }
        else
        {
            getApp().getPreferences().setHomeColumnsCount(2);
            optionHomeColumn.setImageDrawable(getDrawable(NPFog.d(2139997868)));
        }
        showToast(getString(NPFog.d(2140653207)));
    }

    /**
     * Inverts the click-sound flag; the playClick call above happens before the flag changes, so
     * it follows the old setting.
     */
    private void onClickPressSoundSettings()
    {
        playClick();
        if(getApp().getPreferences().getClickSoundSettings())
        {
            getApp().getPreferences().setClickSoundSettings(false);
            optionClickSound.setImageDrawable(getDrawable(NPFog.d(2139997868)));
        }
        else
        {
            getApp().getPreferences().setClickSoundSettings(true);
            optionClickSound.setImageDrawable(getDrawable(NPFog.d(2139997866)));
        }
        showToast(getString(NPFog.d(2140653207)));
    }

    /**
     * Inverts the 24-hour time flag and swaps the icon to match the new value.
     */
    private void onClickTimeFormatSettings()
    {
        playClick();
        if(getApp().getPreferences().getTimeFormat24hrSettings())
        {
            getApp().getPreferences().setTimeFormat24hrSettings(false);
            optionTimeFormat.setImageDrawable(getDrawable(NPFog.d(2139997868)));
        }
        else
        {
            getApp().getPreferences().setTimeFormat24hrSettings(true);
            optionTimeFormat.setImageDrawable(getDrawable(NPFog.d(2139997866)));
        }
        showToast(getString(NPFog.d(2140653207)));
    }

    /**
     * Must run after setContentView, because every lookup goes through findViewById on the
     * inflated layout. It is safe to run again: the views are looked up anew, every icon and
     * enabled state is repainted from preferences, and each setOnClickListener call replaces the
     * earlier listener rather than adding a second one.
     */
    private void setInitialValues()
    {
        optionAppModeItem = findViewById(NPFog.d(2140128788));
        optionHomeColumnItem = findViewById(NPFog.d(2140128785));
        optionClickSoundSettings = findViewById(NPFog.d(2140128787));
        optionAddAppsSettings = findViewById(NPFog.d(2140128790));
        optionTimeFormatSettings = findViewById(NPFog.d(2140128812));

        optionAppMode = findViewById(NPFog.d(2140128406));
        optionHomeColumn = findViewById(NPFog.d(2140128404));
        optionClickSound = findViewById(NPFog.d(2140128407));
        optionAddApps = findViewById(NPFog.d(2140128409));
        optionTimeFormat = findViewById(NPFog.d(2140128405));
        btnActivation = findViewById(NPFog.d(2140129051));

        // The activation button is visible only while getActivationStatus is false.
        if(getApp().getPreferences().getActivationStatus())
        {
            btnActivation.setVisibility(View.GONE);
        }
        else
        {
            btnActivation.setVisibility(View.VISIBLE);
        }


        String appMode = getApp().getPreferences().getAppMode();
        // In AIR mode the home-column and add-apps rows are disabled and their icons use the
        // purple drawables; in any other mode the rows are enabled and the plain drawables are
        // used.
        if(appMode.equalsIgnoreCase("AIR"))
        {
            optionAppMode.setImageDrawable(getDrawable(R.drawable.outline_toggle_on_24));

            optionHomeColumnItem.setEnabled(false);
            optionAddAppsSettings.setEnabled(false);
        }
        else
        {
            optionAppMode.setImageDrawable(getDrawable(R.drawable.outline_toggle_off_24));
            optionHomeColumnItem.setEnabled(true);
            optionAddAppsSettings.setEnabled(true);
        }

        // Uses the same rule as onClickHomeColumn: only a count of 2 shows the off icon.
        if(getApp().getPreferences().getHomeColumnsCount()==2)
        {
            if(appMode.equalsIgnoreCase("AIR"))
                optionHomeColumn.setImageDrawable(getDrawable(R.drawable.outline_toggle_off_purple_24));
            else
                optionHomeColumn.setImageDrawable(getDrawable(R.drawable.outline_toggle_off_24));
        }
        else
        {
            if(appMode.equalsIgnoreCase("AIR"))
                optionHomeColumn.setImageDrawable(getDrawable(R.drawable.outline_toggle_on_purple_24));
            else
                optionHomeColumn.setImageDrawable(getDrawable(R.drawable.outline_toggle_on_24));
        }

        if(getApp().getPreferences().getClickSoundSettings())
        {
            optionClickSound.setImageDrawable(getDrawable(R.drawable.outline_toggle_on_24));
        }
        else
        {
            optionClickSound.setImageDrawable(getDrawable(R.drawable.outline_toggle_off_24));
        }
        if(getApp().getPreferences().getAddAppsOnHomeSettings())
        {
            if(appMode.equalsIgnoreCase("AIR"))
                optionAddApps.setImageDrawable(getDrawable(R.drawable.outline_toggle_on_purple_24));
            else
                optionAddApps.setImageDrawable(getDrawable(R.drawable.outline_toggle_on_24));
        }
        else
        {
            if(appMode.equalsIgnoreCase("AIR"))
                optionAddApps.setImageDrawable(getDrawable(R.drawable.outline_toggle_off_purple_24));
            else
                optionAddApps.setImageDrawable(getDrawable(R.drawable.outline_toggle_off_24));
        }
        if(getApp().getPreferences().getTimeFormat24hrSettings())
        {
            optionTimeFormat.setImageDrawable(getDrawable(R.drawable.outline_toggle_on_24));
        }
        else
        {
            optionTimeFormat.setImageDrawable(getDrawable(R.drawable.outline_toggle_off_24));
        }

        // Each anonymous listener only forwards to its private handler, so the behaviour of a row
        // lives in its onClick method.
        optionAppModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAppMode();
            }
        });

        optionHomeColumnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickHomeColumn();
            }
        });

        optionClickSoundSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPressSoundSettings();
            }
        });

        optionAddAppsSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAddAppsSettings();
            }
        });

        optionTimeFormatSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickTimeFormatSettings();
            }
        });

        btnActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickActivationScreen();
            }
        });

    }

    /**
     * Short-length toast tied to this activity, shown after each change to a setting.
     */
    private void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Bound to btnBack by the generated ViewBinder; plays the click sound before the normal back
     * handling closes the screen.
     */
    void back(){
        playClick();
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the theme BEFORE setContentView()
        setTheme(getSelectedTheme());

        // Now set the layout
        setContentView(NPFog.d(2139670417));

        // The status bar colour is resolved against the current theme, so this step must come
        // after setTheme to pick up the selected theme's dark colour.
        getWindow().setStatusBarColor(getResources().getColor(getSelectedThemeDarkColor(), getTheme()));
        // Binding must follow setContentView so that the btnBack view already exists for the
        // binder to find.
        ButterKnife.bind(this);

        setInitialValues();
    }
}
