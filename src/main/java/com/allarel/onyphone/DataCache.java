/*
 * Process-wide static store for app lists and settings maps shared between screens. Most fields
 * are simply set and read back as given. The hidden-app, home-app and user-name maps are parsed
 * lazily from Preferences as JSON with Gson on first access, and each setter both caches the map
 * and writes it back as JSON. The installed-app getters build a new list sorted by display name,
 * apply user-chosen names to the cached entries in place, and can leave out hidden packages.
 */
package com.allarel.onyphone;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allarel.onyphone.model.AppNames;
import com.allarel.onyphone.model.InfoObject;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCache {
    private static List<String> appPackages;
    private static List<Map<String, Object>> companions;
    private static HashMap<String, InfoObject> hiddenApps;
    private static HashMap<String, InfoObject> homeApps;
    private static ArrayList<InfoObject> installedApps;
    private static Map<String, Object> parentChildMap;
    private static List<Map<String, Object>> profiles;
    private static List<Map<String, Object>> slots;
    private static HashMap<String, AppNames> userAppNames;
    /**
     * The cached entries themselves are changed, so any other holder of them sees the new names.
     * Example: an entry with an empty originalappname and appname "Mail" first gets
     * originalappname "Mail". A user name "Post" then sets appname to "Post", and once that
     * package leaves userAppNames, appname goes back to "Mail". If the map holds the package with
     * an empty name, appname is left unchanged.
     */
    private static ArrayList<InfoObject> fetchInstalledApps(boolean excludeHidden) {
        ArrayList<InfoObject> appList = new ArrayList<>();
        if (installedApps != null) {
            for (InfoObject infoObject : installedApps) {
                if (infoObject.originalappname.isEmpty()) {
                    infoObject.originalappname = infoObject.appname;
                }
                if (userAppNames != null && userAppNames.containsKey(infoObject.packagename)) {
                    if (!userAppNames.get(infoObject.packagename).appName.isEmpty()) {
                        infoObject.appname = userAppNames.get(infoObject.packagename).appName;
                    }
                } else {
                    infoObject.appname = infoObject.originalappname;
                }

                // Reads the hiddenApps field as it is and does not load it from Preferences, so
                // nothing is filtered until the map has been loaded or set; with excludeHidden
                // false every entry is kept.
                if (hiddenApps == null || !hiddenApps.containsKey(infoObject.packagename) || !excludeHidden) appList.add(infoObject);

            }
            // Sorting uses the display names set above, so renamed apps are placed by their user
            // name. When installedApps is unset, an empty list is returned rather than null.
            if (appList.size() > 0) appList.sort(DataCache.ALPHA_COMPARATOR);

        }

        return appList;
    }

    public static List<String> getAppPackages() {
        return appPackages;
    }

    public static List<Map<String, Object>> getCompanions() {
        return companions;
    }

    /**
     * Parses only on the first call that finds stored JSON; after that the cached map is returned
     * and later changes in Preferences are not read again. Returns null while nothing is stored.
     */
    public static HashMap<String, InfoObject> getHiddenApps(Preferences preferences) {
        if (hiddenApps == null && preferences.getHiddenApps() != null) {
            Gson gson = new Gson();

            Type type = new TypeToken<HashMap<String, InfoObject>>() {
            }.getType();
            hiddenApps = gson.fromJson(preferences.getHiddenApps(), type);
        }

        return hiddenApps;
    }

    /**
     * Same lazy load and caching as getHiddenApps, for the home-screen map.
     */
    public static HashMap<String, InfoObject> getHomeApps(Preferences preferences) {
        if (homeApps == null && preferences.getHomeApps() != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, InfoObject>>() {
            }.getType();
            homeApps = gson.fromJson(preferences.getHomeApps(), type);
        }

        return homeApps;
    }

    public static ArrayList<InfoObject> getInstalledApps() {
        return fetchInstalledApps(false);
    }

    public static ArrayList<InfoObject> getInstalledApps(boolean excludeHidden) {
        return fetchInstalledApps(excludeHidden);
    }

    public static Map<String, Object> getParentChildMap() {
        return parentChildMap;
    }

    public static List<Map<String, Object>> getProfiles() {
        return profiles;
    }

    public static List<Map<String, Object>> getSlots() {
        return slots;
    }

    /**
     * Same lazy load and caching, for the map of user-chosen app names keyed by package.
     */
    public static HashMap<String, AppNames> getUserAppNames(Preferences preferences) {
        if (userAppNames == null && preferences.getUserAppNames() != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, AppNames>>() {
            }.getType();
            userAppNames = gson.fromJson(preferences.getUserAppNames(), type);
        }

        return userAppNames;
    }

    /**
     * Loads the hidden map on demand, so this check works even before any other caller has loaded
     * it.
     */
    public static boolean isAppHidden(Preferences preferences, String packageName) {
        if (hiddenApps == null) getHiddenApps(preferences);

        return hiddenApps != null && hiddenApps.containsKey(packageName);
    }

    public static void setAppPackages(List<String> appPackages) {
        DataCache.appPackages = appPackages;
    }

    public static void setCompanions(List<Map<String, Object>> companions) {
        DataCache.companions = companions;
    }

    /**
     * The caller's map object itself becomes the cache, so later edits to it show up at once in
     * memory but are saved only on the next setter call.
     */
    public static void setHiddenApps(Preferences preferences, HashMap<String, InfoObject> hiddenApps) {
        DataCache.hiddenApps = hiddenApps;
        preferences.saveHiddenApps(new Gson().toJson(hiddenApps));
    }

    public static void setHomeApps(Preferences preferences, HashMap<String, InfoObject> homeApps) {
        DataCache.homeApps = homeApps;
        preferences.saveHomeApps(new Gson().toJson(homeApps));
    }

    /**
     * Stores the list itself; fetchInstalledApps later changes names on these same entries.
     */
    public static void setInstalledApps(ArrayList<InfoObject> installedApps) {
        DataCache.installedApps = installedApps;
    }

    public static void setParentChildMap(Map<String, Object> parentChildMap) {
        DataCache.parentChildMap = parentChildMap;
    }

    public static void setProfiles(List<Map<String, Object>> profiles) {
        DataCache.profiles = profiles;
    }

    public static void setSlots(List<Map<String, Object>> slots) {
        DataCache.slots = slots;
    }

    public static void setUserAppNames(Preferences preferences, HashMap<String, AppNames> userAppNames) {
        DataCache.userAppNames = userAppNames;
        preferences.saveUserAppNames(new Gson().toJson(userAppNames));
    }

    /**
     * Collator.getInstance uses the default locale when the class is first loaded, so the order
     * follows that locale's rules for names instead of raw character codes.
     */
    public static final Comparator<InfoObject> ALPHA_COMPARATOR = new Comparator<InfoObject>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(InfoObject a, InfoObject b) {
            return this.sCollator.compare(a.appname, b.appname);
        }
    };




}
