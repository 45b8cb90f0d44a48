/*
 * Lists apps so the user can add them to or remove them from the home screen, rename, hide,
 * reorder or uninstall them; the mode comes from the INTENT_EDITAPPS_MODE extra and defaults to
 * ADD2HOME. setAdapter builds filteredApps for the current mode and hands it to an EditAppAdapter.
 * The adapter reports row actions back through sendAppInfo, which updates the home, hidden or
 * user-name maps that DataCache keeps in preferences. In ARRANGE mode a row tap only records the
 * selected index, and the up and down cards then call arrangeHomeApps to swap that app's sequence
 * with its neighbour's. A local OP_PACKAGE_RELOAD_INTENT broadcast rebuilds the list; it is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.allarel.onyphone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.allarel.onyphone.adapter.EditAppAdapter;
import com.allarel.onyphone.model.AppNames;
import com.allarel.onyphone.model.InfoObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the adapter's click callback, so every row action on this screen arrives in
 * sendAppInfo.
 */
public class EditAppActivity extends BaseActivity implements EditAppAdapter.OnClickListener {

    RecyclerView rvApp;
    TextView title;

    /**
     * Compared case-insensitively against ADD2HOME, RENAME, HIDE, ARRANGE and UNINSTALL; any other
     * value gets the plain edit layout and an empty list from setAdapter.
     */
    private String mode;
    EditAppAdapter appAdapter;
    /**
     * -99 means no row is picked; otherwise it is an index into filteredApps, set by ARRANGE taps
     * and moved by arrangeHomeApps.
     */
    private int currentSelectionIndex = -99;
    private BroadcastReceiver appChangesReceiver;
    /**
     * The list the adapter currently shows; it is replaced as a whole, so adapter positions index
     * into the newest instance.
     */
    ArrayList<InfoObject> filteredApps;

    void back() {
        playClick();
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mode = "ADD2HOME";
        if (getIntent().hasExtra("INTENT_EDITAPPS_MODE")) {
            mode = getIntent().getStringExtra("INTENT_EDITAPPS_MODE");
        }
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(getSelectedTheme());
        // Only the ARRANGE layout has the up and down cards, so their listeners are attached only
        // in this branch.
        if (mode.equalsIgnoreCase("ARRANGE")) {
            setContentView(R.layout.activity_arrange_apps);
            currentSelectionIndex = -99;
            final CardView cardUp = findViewById(R.id.cardUp);
            final CardView cardDown = findViewById(R.id.cardDown);
            cardUp.setOnClickListener(v -> {
                playClick();
                arrangeHomeApps(true);
            });
            cardDown.setOnClickListener(v -> {
                playClick();
                arrangeHomeApps(false);
            });
        }
        else {
            setContentView(R.layout.activity_edit_apps);
        }

        getWindow().setStatusBarColor(getResources().getColor(getSelectedThemeDarkColor(), getTheme()));
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout, and setAdapter must follow binding because it uses rvApp and title.
        ButterKnife.bind(this);
        setAdapter();


        if (appChangesReceiver == null) {
            appChangesReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The rebuilt list may hold other rows, so an earlier ARRANGE pick and its
                    // highlight are dropped.
                    currentSelectionIndex = -99;
                    // Clears the added flag on each row of the list about to be replaced, before
                    // setAdapter fetches a new one.
                    for (InfoObject io : filteredApps) io.setAdded(false);
                    setAdapter();
                }
            };
        }
        // Only broadcasts sent within this app through LocalBroadcastManager with this exact
        // action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(appChangesReceiver, new IntentFilter("OP_PACKAGE_RELOAD_INTENT"));
    }


    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appChangesReceiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Moves the selected home app one step up or down by swapping sequence values with its
     * neighbour. For example, with 5 rows and row 2 selected, up swaps with row 1 and the
     * selection becomes 1; up at row 0 or down at row 4 leaves the name empty, so nothing changes.
     */
    private void arrangeHomeApps(boolean isUp) {
        if (currentSelectionIndex == -99) {
            showToast(getString(R.string.edit_apps_toast_no_selection));
        } else {
            String oldSelectedPackageName = filteredApps.get(currentSelectionIndex).packagename;
            String newSelectedPackageName = "";
            if (isUp && currentSelectionIndex > 0) {
                newSelectedPackageName = filteredApps.get(currentSelectionIndex - 1).packagename;
                currentSelectionIndex = currentSelectionIndex - 1;
            }
            else if (!isUp && currentSelectionIndex < filteredApps.size() - 1) {
                newSelectedPackageName = filteredApps.get(currentSelectionIndex + 1).packagename;
                currentSelectionIndex = currentSelectionIndex + 1;
            }
            // An empty name means the selection was already at the edge in the requested
            // direction.
            if (!newSelectedPackageName.isEmpty()) {
                // The map is read again from preferences, so the swap applies to the stored
                // objects, which are then saved.
                HashMap<String, InfoObject> homeApps = DataCache.getHomeApps(getApp().getPreferences());
                //Swap the sequences
                InfoObject appOld = homeApps.get(oldSelectedPackageName);
                InfoObject appNew = homeApps.get(newSelectedPackageName);
                // Both apps are looked up by package name in the home map; the swap exchanges
                // their sequence numbers, not their list positions.
                long tmpSequence = appNew.sequence;
                appNew.setSequence(appOld.sequence);
                appOld.setSequence(tmpSequence);

                homeApps.put(oldSelectedPackageName, appOld);
                homeApps.put(newSelectedPackageName, appNew);

                // The list is rebuilt with the same hidden and launchable filter as setAdapter,
                // then sorted, so the swapped sequences decide the new order.
                // currentSelectionIndex has already been moved by one to follow the selected app.
                filteredApps = new ArrayList<>();
                for (InfoObject appInfo : homeApps.values()) {
                    if (DataCache.isAppHidden(getApp().getPreferences(), appInfo.packagename) == false &&
                            getLaunchIntentForPackage(appInfo.packagename) == true) {
                        filteredApps.add(appInfo);
                    }
                }
                if (filteredApps.size() > 0) {
                    Collections.sort(filteredApps, SEQ_COMPARATOR);
                }
                if (appAdapter != null) {
                    appAdapter.updateAdapter(filteredApps);
                }
                // Saves the map only after the adapter has been given the new order.
                DataCache.setHomeApps(getApp().getPreferences(), homeApps);
            }
        }
    }

    /**
     * Builds filteredApps for the current mode and shows it. The first call creates the adapter
     * and layout manager; later calls, from the reload receiver or after a rename, only pass the
     * new list to the existing adapter. The title is set only when the title view was bound.
     */
    private void setAdapter() {
        filteredApps = new ArrayList<>();
        if (mode.equalsIgnoreCase("ADD2HOME")) {
            if (title != null) {
                title.setText(getString(R.string.edit_apps_toolbar_add));
            }
            // ADD2HOME and RENAME call getInstalledApps(true), while HIDE and UNINSTALL call it
            // with no argument.
            ArrayList<InfoObject> installedApps = DataCache.getInstalledApps(true);
            filteredApps = installedApps;
        }
        else if (mode.equalsIgnoreCase("RENAME")) {
            if (title != null) {
                title.setText(getString(R.string.edit_apps_toolbar_rename));
            }
            ArrayList<InfoObject> installedApps = DataCache.getInstalledApps(true);
            filteredApps = installedApps;
        }
        else if (mode.equalsIgnoreCase("HIDE")) {
            if (title != null) {
                title.setText(getString(R.string.edit_apps_toolbar_hide));
            }
            ArrayList<InfoObject> installedApps = DataCache.getInstalledApps();
            filteredApps = installedApps;
        }
        else if (mode.equalsIgnoreCase("ARRANGE")) {
            if (title != null) {
                title.setText(getString(R.string.edit_apps_toolbar_arrange));
            }
            HashMap<String, InfoObject> homeApps = DataCache.getHomeApps(getApp().getPreferences());
            // With no stored home apps the ARRANGE list stays empty.
            if (homeApps != null && homeApps.size() > 0) {
                for (InfoObject appInfo : homeApps.values()) {
                    if (DataCache.isAppHidden(getApp().getPreferences(), appInfo.packagename) == false &&
                            getLaunchIntentForPackage(appInfo.packagename) == true) {
                        filteredApps.add(appInfo);
                    }
                }
                if (filteredApps.size() > 0) {
                    Collections.sort(filteredApps, SEQ_COMPARATOR);
                }
            }
        }
        else if (mode.equalsIgnoreCase("UNINSTALL")) {
            if (title != null) {
                title.setText(getString(R.string.edit_apps_toolbar_uninstall));
            }
            ArrayList<InfoObject> installedApps = DataCache.getInstalledApps();
            for(int index = 0; index < installedApps.size(); index++) {
                // UNINSTALL lists only apps whose isSystemApp flag is false.
                if (installedApps.get(index).isSystemApp == false) {
                    filteredApps.add(installedApps.get(index));
                }
            }
        }

        if (appAdapter == null) {
            appAdapter = new EditAppAdapter(filteredApps, this, mode, getApp().getPreferences());
            rvApp.setAdapter(appAdapter);
            rvApp.setLayoutManager(new LinearLayoutManager(this));
        } else {
            appAdapter.updateAdapter(filteredApps);
        }

    }

    @Override
    public void sendAppInfo(String action, String name,  Boolean value, int position, String actionDescription) {
        playClick();
        if (action.equalsIgnoreCase("ADD2HOME")) {
            ArrayList<InfoObject> installedApps = DataCache.getInstalledApps();
            HashMap<String, InfoObject> homeApps = DataCache.getHomeApps(getApp().getPreferences());
            if (homeApps == null) {
                homeApps = new HashMap<>();
            }
            // Adding copies the matching installed-app object into the home map and stamps the
            // current time in milliseconds as its sequence.
            if (value == true) {
                if (homeApps.containsKey(name)) {
                    //Already on the home screen
                    return;
                }
                boolean found = false;
                for (InfoObject info : installedApps) {
                    if (info.packagename.equalsIgnoreCase(name)) {
                        info.setSequence((new Date()).getTime());
                        homeApps.put(name, info);
                        found = true;
                        break;
                    }
                }
                // A package name that is not among the installed apps leaves the map unsaved.
                if (!found) {
                    return;
                }
            }
            else {
                if (homeApps.containsKey(name) == false) {
                    //Not on the home screen
                    return;
                }
                homeApps.remove(name);
            }
            DataCache.setHomeApps(getApp().getPreferences(), homeApps);
        }
        else if (action.equalsIgnoreCase("UNINSTALL")) {
            // The screen closes first, then the system is asked to uninstall the package named by
            // the package: URI.
            finish();
            Uri uri = Uri.parse("package:" + name);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            startActivity(intent);
        }
        else if (action.equalsIgnoreCase("RENAME")) {
            renameAppName(name);
        }
        else if (action.equalsIgnoreCase("HIDE")) {
            ArrayList<InfoObject> installedApps = DataCache.getInstalledApps();
            HashMap<String, InfoObject> hiddenApps = DataCache.getHiddenApps(getApp().getPreferences());
            if (hiddenApps == null) {
                hiddenApps = new HashMap<>();
            }
            if (value == true) {
                if (hiddenApps.containsKey(name)) {
                    //Already hidden
                    return;
                }
                boolean found = false;
                for (InfoObject info : installedApps) {
                    if (info.packagename.equalsIgnoreCase(name)) {
                        hiddenApps.put(name, info);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return;
                }
            }
            else {
                // Removing a name that is not in the map changes nothing, but the map is still
                // saved.
                hiddenApps.remove(name);
            }
            DataCache.setHiddenApps(getApp().getPreferences(), hiddenApps);
        }
        else if (action.equalsIgnoreCase("ARRANGE")) {
            // A tap only records the selection; moving happens through the up and down cards.
            currentSelectionIndex = position;
        }
    }

    /**
     * Opens a rename dialog for one package, showing its original name and an input field
     * prefilled with its current name.
     */
    public void renameAppName(String packageName) {
        final View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_rename_app, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);

        final TextInputLayout userInput = promptsView.findViewById(R.id.input_new_name);
        final TextView tvOld = promptsView.findViewById(R.id.tvOldName);

        // The dash placeholders remain when the package is not among the installed apps.
        String oldAppName = "-";
        String newAppName = "-";
        String originalAppName = "-";
        ArrayList<InfoObject> installedApps = DataCache.getInstalledApps();
        if (installedApps != null) {
            for(InfoObject info : installedApps) {
                if (info.packagename.equalsIgnoreCase(packageName)) {
                    originalAppName = info.originalappname;
                    oldAppName = info.appname;
                    newAppName = info.appname;
                    break;
                }
            }
        }
        // When the current name still equals the original, ignoring case, the field starts empty.
        // Saving an empty field removes any custom name in setNewAppName.
        if (originalAppName.isEmpty() == false && oldAppName.equalsIgnoreCase(originalAppName)) {
            newAppName = "";
        }
        tvOld.setText(originalAppName);
        userInput.getEditText().setText(newAppName);

        // The dialog cannot be dismissed by back or an outside tap; only its two buttons close it.
        builder
            .setCancelable(false)
            .setPositiveButton(getString(R.string.edit_apps_button_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            String newAppName = userInput.getEditText().getText().toString();
                            // The text is passed on exactly as entered, so an empty field clears
                            // the custom name.
                            setNewAppName(packageName, newAppName);
                        }
                    }).setNegativeButton(getString(R.string.edit_apps_button_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Stores or clears a custom name for a package. Empty text removes the package's entry, but
     * only when a map exists. Other text updates the existing AppNames object or adds a new one,
     * creating the map if needed. The map is saved, the list rebuilt and a toast shown only when
     * doSet was set.
     */
    private void setNewAppName(String packageName, String newAppName) {
        HashMap<String, AppNames> appNameHashMap = DataCache.getUserAppNames(getApp().getPreferences());
        boolean doSet = false;
        if (newAppName.isEmpty()) {
            if (appNameHashMap != null) {
                appNameHashMap.remove(packageName);
                doSet = true;
            }
        }
        else {
            if (appNameHashMap != null && appNameHashMap.containsKey(packageName)) {
                AppNames ob = appNameHashMap.get(packageName);
                // The object is changed in place inside the map, and that map is what gets saved.
                ob.appName = newAppName;
                doSet = true;
            }
            else {
                if (appNameHashMap == null) {
                    appNameHashMap = new HashMap<String, AppNames>();
                }
                AppNames ob = new AppNames();
                ob.appName = newAppName;
                appNameHashMap.put(packageName,ob);
                doSet = true;
            }
        }
        if (doSet) {
            DataCache.setUserAppNames(getApp().getPreferences(), appNameHashMap);
            setAdapter();
            showToast(getString(R.string.edit_apps_toast_name_added));
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
