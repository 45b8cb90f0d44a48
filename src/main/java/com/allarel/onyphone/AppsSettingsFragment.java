/*
 * Offers app-management shortcuts whose image buttons and card are wired to handlers in
 * onViewCreated. Each of the five editing handlers plays the host's click sound and starts
 * EditAppActivity with an INTENT_EDITAPPS_MODE extra of ARRANGE, ADD2HOME, UNINSTALL, RENAME or
 * HIDE. The all-apps handler starts AllAppsActivity with VIEW instead. The card looks up a package
 * whose name comes from a string resource and launches it if it is installed, otherwise it shows a
 * long toast. onAttach must run before any click, since it stores the context and the
 * SettingsActivity host that the handlers and playClick use.
 */
package com.allarel.onyphone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import np.NPFog;

public class AppsSettingsFragment extends Fragment {

    private Context mContext;
    private SettingsActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(NPFog.d(2139670448), container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The cast assumes the fragment is hosted by SettingsActivity; any other host throws
        // ClassCastException here.
        activity = (SettingsActivity) getActivity();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onArrangeAppsClick() {
        playClick();
        Intent intent = new Intent(mContext, EditAppActivity.class);
        // The five EditAppActivity handlers differ only in this mode string, and allAppsClick uses
        // the same key.
        intent.putExtra("INTENT_EDITAPPS_MODE", "ARRANGE");
        startActivity(intent);
    }

    public void onAdd2HomeClick() {
        playClick();
        Intent intent = new Intent(mContext, EditAppActivity.class);
        intent.putExtra("INTENT_EDITAPPS_MODE", "ADD2HOME");
        startActivity(intent);
    }

    public void onUninstallClick() {
        playClick();
        Intent intent = new Intent(mContext, EditAppActivity.class);
        intent.putExtra("INTENT_EDITAPPS_MODE", "UNINSTALL");
        startActivity(intent);
    }

    public void allAppsClick() {
        playClick();
        Intent intent = new Intent(mContext, AllAppsActivity.class);
        // Uses the same extra key as the editing handlers, with VIEW as its value, but targets
        // AllAppsActivity.
        intent.putExtra("INTENT_EDITAPPS_MODE", "VIEW");
        startActivity(intent);
    }

    public void renameAppClick() {
        playClick();
        Intent intent = new Intent(mContext, EditAppActivity.class);
        intent.putExtra("INTENT_EDITAPPS_MODE", "RENAME");
        startActivity(intent);
    }

    public void hideAppClick() {
        playClick();
        Intent intent = new Intent(mContext, EditAppActivity.class);
        intent.putExtra("INTENT_EDITAPPS_MODE", "HIDE");
        startActivity(intent);
    }

    public void openGooglePlayStore() {
        playClick();
        String SILVER_AMPS_ACCESS_PACKAGE = getString(NPFog.d(2140653213));

        // getApplicationInfo throws NameNotFoundException when the package is absent; the catch
        // then leaves this false, and the name comparison only confirms the returned record.
        boolean isAppInstalled = false;
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(SILVER_AMPS_ACCESS_PACKAGE, 0);
            if (info.packageName.equals(SILVER_AMPS_ACCESS_PACKAGE))
                isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (isAppInstalled) {
            startActivity(mContext.getPackageManager().getLaunchIntentForPackage(SILVER_AMPS_ACCESS_PACKAGE));
        } else {
            // Long toast with a message from a string resource, shown when the package lookup did
            // not find the app.
            Toast.makeText(mContext, getString(NPFog.d(2140653212)), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getView() returns the view just built by onCreateView, and each lookup below is
        // null-checked, so a layout lacking one of these ids leaves that control unwired instead
        // of failing.
        if (getView() != null) {
            ImageView imgArrangeApp = getView().findViewById(NPFog.d(2140128518));
            ImageView imgAdd2Home = getView().findViewById(NPFog.d(2140128737));
            ImageView imgDeleteApp = getView().findViewById(NPFog.d(2140128573));
            ImageView imgAllApps = getView().findViewById(NPFog.d(2140128524));
            ImageView imgRenameApp = getView().findViewById(NPFog.d(2140128555));
            ImageView imgHideApp = getView().findViewById(NPFog.d(2140128532));
            CardView cd_google_play = getView().findViewById(NPFog.d(2140128557));

            // Each listener only forwards to its public handler method, so the same actions can
            // also be invoked directly, without a click.
            if (imgArrangeApp != null) {
                imgArrangeApp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onArrangeAppsClick();
                    }
                });
            }

            if (imgAdd2Home != null) {
                imgAdd2Home.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onAdd2HomeClick();
                    }
                });
            }

            if (imgDeleteApp != null) {
                imgDeleteApp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onUninstallClick();
                    }
                });
            }

            if (imgAllApps != null) {
                imgAllApps.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        allAppsClick();
                    }
                });
            }

            if (imgRenameApp != null) {
                imgRenameApp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        renameAppClick();
                    }
                });
            }

            if (imgHideApp != null) {
                imgHideApp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideAppClick();
                    }
                });
            }

            // The card launches the external package instead of opening an editing mode.
            if (cd_google_play != null) {
                cd_google_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openGooglePlayStore();
                    }
                });
            }
        }
    }

    /**
     * Delegates to the host activity stored in onAttach, so it needs the fragment to be attached
     * first.
     */
    void playClick() {
        activity.playClick();
    }
}
