/*
 * Shows the installed apps in a three-column grid, with a search box that filters them as the user
 * types. onCreate applies the selected theme, binds the views through ButterKnife, hooks a text
 * watcher to the adapter's filter, builds the grid through setAdapter, and registers a local
 * receiver. Each broadcast with action OP_PACKAGE_RELOAD_INTENT runs setAdapter again, so the list
 * reloads from DataCache, and onDestroy unregisters that receiver. Tapping an app plays a click
 * and opens it through openApp.
 */
package com.allarel.onyphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.allarel.onyphone.adapter.AllAppsAdapter;
import com.allarel.onyphone.model.InfoObject;
import com.allarel.onyphone.utils.GridSpacingItemDecoration;

import java.util.ArrayList;

import np.NPFog;

public class AllAppsActivity extends BaseActivity implements AllAppsAdapter.OnClickListener, AllAppsAdapter.OnOpenApp {

    RecyclerView rvApp;

    EditText searchText;

    private ArrayList<InfoObject> allApps;

    AllAppsAdapter appAdapter;

    @Override
    public void sendAppInfo(String appName, Boolean force) {

    }

    /**
     * Bound by the view binder to a click, it plays the click sound before leaving the screen.
     */
    void back()
    {
        playClick();
        onBackPressed();
    }

    private MediaPlayer mediaPlayer;
    private BroadcastReceiver appChangesReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(getSelectedTheme());
        setContentView(NPFog.d(2139670419));
        getWindow().setStatusBarColor(getResources().getColor(getSelectedThemeDarkColor(), getTheme()));
        // Binding must follow setContentView so that searchText and rvApp exist before the
        // listener and setAdapter below use them.
        ButterKnife.bind(this);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("JORDAN SEARCH", s.toString());
                // Filters with the full current text on every change, and relies on appAdapter
                // having been created by the setAdapter call further down.
                appAdapter.getFilter().filter(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setAdapter();

        // The null check keeps a single receiver instance, which is the same object that onDestroy
        // unregisters.
        if (appChangesReceiver == null) {
            appChangesReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    setAdapter();
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(appChangesReceiver,
                new IntentFilter("OP_PACKAGE_RELOAD_INTENT"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appChangesReceiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void setAdapter() {
        allApps = DataCache.getInstalledApps(true);

        // The first call builds the layout manager, spacing and adapter once. Later calls, from
        // the reload broadcast, only hand the fresh list to updateAdapter, so the spacing
        // decoration is not added a second time.
        if (appAdapter == null) {
            GridLayoutManager layoutManager =
                    new GridLayoutManager(getApplicationContext(), 3, GridLayoutManager.VERTICAL, false);

            // One density-independent pixel, rounded to whole pixels: a density of 2.75 gives
            // Math.round(2.75) = 3 px between grid cells.
            int spacingInPixels = Math.round(1 * getResources().getDisplayMetrics().density);
            rvApp.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, false));
            rvApp.setLayoutManager(layoutManager);
            appAdapter = new AllAppsAdapter(allApps, this, getApp().getPreferences());

            rvApp.setAdapter(appAdapter);
        } else {
            appAdapter.updateAdapter(allApps);
        }
    }

    @Override
    public void openApp(String packageName) {
        playClick();
        openApplication(packageName);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
