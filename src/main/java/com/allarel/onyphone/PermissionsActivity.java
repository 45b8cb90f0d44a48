/*
 * Shows one option row for each setup item the app needs: reading contacts, placing calls,
 * notification access, drawing over other apps and writing system settings. Each row is hidden
 * once its item is granted. setup checks all five items and shows the all-okay view only when none
 * is missing; it runs in onCreate and again in onResume, so coming back from a system screen
 * refreshes the rows. Tapping a row either asks for a runtime permission with request code 112 or
 * 113, whose answer arrives in onRequestPermissionsResult, or hands off to a system screen. The
 * rows must be looked up before setup runs, since it touches every one of them.
 */
package com.allarel.onyphone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import np.NPFog;

public class PermissionsActivity extends BaseActivity {


    private static final int REQUEST                = NPFog.d(8767486);
    private static final int REQUEST_CALL           = NPFog.d(8767487);


    LinearLayout optionContacts;
    LinearLayout optionCall;
    LinearLayout optionVirtualHome;
    LinearLayout optionNotifications;
    LinearLayout optionSystemSettings;
    LinearLayout allOkay;




    /**
     * Reached from the bound back view; runs playClick and then onBackPressed.
     */
    void back(){
        playClick();
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views take the selected
        // theme.
        setTheme(getSelectedTheme());
        setContentView(NPFog.d(2139670443));
        getWindow().setStatusBarColor(getResources().getColor(getSelectedThemeDarkColor(), getTheme()));

        // Binding must follow setContentView because the generated binder looks up the back view
        // in the inflated layout, and findRequiredView fails when the view is absent.
        ButterKnife.bind(this);

        // These rows are looked up by hand rather than by the binder, and each must exist in the
        // layout: the listeners below and setup use them without null checks.
        optionContacts      = findViewById(NPFog.d(2140128784));
        optionCall          = findViewById(NPFog.d(2140128786));
        optionVirtualHome   = findViewById(NPFog.d(2140128813));
        optionNotifications = findViewById(NPFog.d(2140128814));
        optionSystemSettings= findViewById(NPFog.d(2140128789));
        allOkay      = findViewById(NPFog.d(2140128791));


        optionContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickContacts();
            }
        });
        optionCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCall();
            }
        });
        optionVirtualHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickVirtualHome();
            }
        });
        optionNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNotifications();
            }
        });
        optionSystemSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSystemSettings();
            }
        });

        setup();

    }

    /**
     * Returns false at the first permission that is not granted and true otherwise. A null
     * context, a null array or an empty list also yields true. Example: READ_CONTACTS granted and
     * CALL_PHONE denied returns false on the second entry.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 112) {
            if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                optionContacts.setVisibility(View.VISIBLE);
            }
            else {
                optionContacts.setVisibility(View.INVISIBLE);
            }
        }
        if (requestCode == 113) {
            if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                optionCall.setVisibility(View.VISIBLE);
            }
            else {
                optionCall.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay, notification and system-write grants are changed on other screens and send
        // no result here, so the check is repeated on every return.
        setup();
    }

    /**
     * Each failing check clears isAllOkay, and each passing one hides its row with GONE. setup
     * never makes a row visible again. Example: contacts and calls granted but overlay denied
     * hides those two rows and leaves allOkay invisible.
     */
    void setup(){
        boolean isAllOkay = true;
        String[] readContacts = {Manifest.permission.READ_CONTACTS};
        String[] callPhone = {Manifest.permission.CALL_PHONE};
        if (!hasPermissions(this, readContacts)) {
            isAllOkay =false;

        } else {
            optionContacts.setVisibility(View.GONE);
        }
        if (!hasPermissions(this, callPhone)) {
            isAllOkay =false;

        } else {
            optionCall.setVisibility(View.GONE);
        }

        if (!isNotificationServiceEnabled()) {
            isAllOkay =false;

        } else {
            optionNotifications.setVisibility(View.GONE);
        }

        // Overlay drawing and system writing cannot be asked for through requestPermissions; the
        // user switches them on in the screens opened by the row taps.
        if (!Settings.canDrawOverlays(this)) {
            isAllOkay =false;

        } else {
            optionVirtualHome.setVisibility(View.GONE);

        }

        if (!Settings.System.canWrite(this)) {
            isAllOkay =false;

        } else {
            optionSystemSettings.setVisibility(View.GONE);

        }

        if (isAllOkay) {
            allOkay.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE, not GONE, so the all-okay view keeps its place in the layout.
            allOkay.setVisibility(View.INVISIBLE);

        }
    }

    private void requestContactPermission() {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS },112);
    }

    private void requestCallPermission() {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE },113);
    }

    void onClickContacts(){
        playClick();
        // The request goes out only while the permission is missing, so a tap on a granted item
        // just plays the click.
        if (!hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            requestContactPermission();
        }
    }
    void onClickCall(){
        playClick();
        if (!hasPermissions(this, Manifest.permission.CALL_PHONE)) {
            requestCallPermission();
        }
    }
    void onClickNotifications(){
        playClick();
        // startActivity throws when no activity handles the intent, for example on a device
        // without this settings screen; the catch shows a toast instead of letting the activity
        // crash.
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
        } catch (Exception ex) {
            showToast(getString(NPFog.d(2140653567)));
        }
    }
    void onClickVirtualHome(){
        playClick();
        try {
            // The package URI, "package:" followed by this app's package name, opens the overlay
            // page for this app rather than the list of all apps.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(String.format("package:%s", getPackageName()))));
        } catch (Exception ex) {
            showToast(getString(NPFog.d(2140653567)));
        }
     }
    void onClickSystemSettings(){
        playClick();
        askForSettingsPermission();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
