/*
 * Builds, on a background thread, the list of installed apps that have a launcher entry, excluding
 * this app, then adds a caller-supplied list and sorts everything by label. doInBackground returns
 * DataCache's list unchanged when it is non-null and no reload was requested, and scans the
 * package manager otherwise. The scanned list is only returned, not stored back into the cache
 * here.
 */
package com.allarel.onyphone;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.allarel.onyphone.model.InfoObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PackageInformation extends AsyncTask<Void, Void, ArrayList<InfoObject>> {
    /**
     * Compares appname with the default locale's Collator, so labels sort by that language's rules
     * rather than by raw char codes.
     */
    public static final Comparator<InfoObject> ALPHA_COMPARATOR = new Comparator<InfoObject>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(InfoObject object1, InfoObject object2) {
            return sCollator
                    .compare(object1.appname, object2.appname);
        }
    };
    /**
     * This app's own package, skipped during the scan so it never lists itself.
     */
    private final String packageName;
    private final PackageManager packageManager;
    /**
     * When true, forces a fresh scan even if the cache already holds data.
     */
    private Boolean reload = false;
    private ArrayList<InfoObject> onyApps;

    public PackageInformation(Context context, Boolean reload, ArrayList<InfoObject> onyApps) {
        packageName = context.getPackageName();
        packageManager = context.getPackageManager();
        this.reload = reload;
        this.onyApps = onyApps;
    }

    // Return only applications that are launched by user. Excludes applications with no launcher
    // intent.
    private ArrayList<InfoObject> checkForLaunchIntent(List<ApplicationInfo> list) {

        ArrayList<InfoObject> appList = new ArrayList<InfoObject>();

        for (ApplicationInfo info : list) {
            try {
                // getLaunchIntentForPackage returns null for packages without a launcher entry,
                // which are skipped. An exception for one app is logged and only that app is
                // dropped.
                if (null != packageManager.getLaunchIntentForPackage(info.packageName) && !info.packageName.equals(packageName)) {

                    InfoObject infoObject = new InfoObject();
                    infoObject.appname = info.loadLabel(packageManager).toString();
                    infoObject.packagename = info.packageName;

                    // update whether app is system app or not.
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        infoObject.isSystemApp = true;

                    appList.add(infoObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // add ONY Apps to allapps
        if (onyApps.size() > 0)
            appList.addAll(onyApps);

        // Sorting after the merge places the supplied entries alphabetically among the scanned
        // ones.
        if (appList.size() > 0)
            Collections.sort(appList, ALPHA_COMPARATOR);

        return appList;
    }

    @Override
    protected ArrayList<InfoObject> doInBackground(Void... params) {
        // The cache is used when it is non-null and no reload was requested; otherwise
        // getInstalledApplications(0) runs with no extra flags and the result is filtered.
        ArrayList<InfoObject> data = DataCache.getInstalledApps();
        if (data != null && !reload) {
            Log.d("JORDAN ", "All Apps Cache Hit");
        } else {
            if (reload) {
                Log.d("JORDAN ", "All Apps Cache Reloaded");
            } else {
                Log.d("JORDAN ", "All Apps Cache Miss");
            }
            List<ApplicationInfo> packages = packageManager
                    .getInstalledApplications(0);
            data = checkForLaunchIntent(packages);
        }

        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<InfoObject> result) {
        super.onPostExecute(result);
    }

}
