/*
 * Static helpers shared by the app's Robolectric tests. reset clears cached static state through
 * reflection so each test starts empty. waitFor drains the main looper until a condition holds,
 * and preferences returns the app's Preferences object. installLaunchable registers a package
 * whose activity answers the MAIN and LAUNCHER intent, and names turns app entries into their
 * appname values in order.
 */
package com.allarel.onyphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allarel.onyphone.model.InfoObject;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Waiting for the main looper and clearing the app's static caches between tests. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; background threads post to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 300 rounds of idling and 10 ms sleeps, about 3 seconds plus idle time,
        // and the assert then fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Clears what outlives a test: DataCache's maps and the local broadcast receivers. */
    static void reset() throws Exception {
        // Each named field must be a static field of DataCache, because it is set with a null
        // owner.
        for (String name : new String[]{"hiddenApps", "homeApps", "installedApps", "userAppNames"}) {
            clear(DataCache.class, name);
        }
        // Nulling the singleton makes the next getInstance build a new manager with no receivers
        // from earlier tests.
        clear(LocalBroadcastManager.class, "mInstance");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null owner means the field is static, and setting it to null discards the cached
        // value.
        field.set(null, null);
    }

    static Preferences preferences() {
        // Casts the Robolectric application to SilverTabApp to reach its shared Preferences.
        return ((SilverTabApp) RuntimeEnvironment.getApplication()).getPreferences();
    }

    /** Installs an app with a launcher activity. */
    static void installLaunchable(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        // The activity component is named "<package>.Main" and gets a MAIN plus LAUNCHER filter,
        // so launcher queries return it.
        shadowOf(pm).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    /**
     * Keeps the input order and copies each appname, including nulls.
     */
    static List<String> names(List<InfoObject> apps) {
        List<String> names = new ArrayList<>();
        for (InfoObject app : apps) names.add(app.appname);
        return names;
    }
}
