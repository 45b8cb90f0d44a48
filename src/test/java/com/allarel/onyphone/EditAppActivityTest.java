/*
 * Robolectric tests of EditAppActivity in each mode, chosen by the INTENT_EDITAPPS_MODE extra.
 * They check the title each mode shows, which apps each mode lists, that the screen stops
 * reloading after it closes, and the effect of each sendAppInfo call. sendAppInfo is called
 * directly, as a row would call it, and both the in-memory DataCache maps and the JSON stored in
 * preferences are checked. setUp resets TestSupport, so the static DataCache contents from one
 * test don't leak into the next.
 */
package com.allarel.onyphone;

import static com.allarel.onyphone.TestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allarel.onyphone.model.InfoObject;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditAppActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static Intent mode(String mode) {
        // The extra key and the mode strings must match the ones the activity reads.
        return new Intent(RuntimeEnvironment.getApplication(), EditAppActivity.class).putExtra("INTENT_EDITAPPS_MODE", mode);
    }

    /** Created but not shown: the list's rows stop at a hidden reference. */
    private static EditAppActivity create(String mode) {
        return Robolectric.buildActivity(EditAppActivity.class, mode(mode)).create().get();
    }

    private static InfoObject app(String packageName, String name, long sequence) {
        InfoObject app = new InfoObject();
        app.packagename = packageName;
        app.appname = name;
        app.sequence = sequence;
        return app;
    }

    /**
     * Reads the current name from the installed-apps cache, and returns null when the package
     * isn't there.
     */
    private static String appName(String packageName) {
        for (InfoObject app : DataCache.getInstalledApps()) {
            if (app.packagename.equals(packageName)) return app.appname;
        }
        return null;
    }

    @Test
    public void eachModeOpensWithItsTitle() {
        String[][] modes = {{"ADD2HOME", "edit_apps_toolbar_add"}, {"RENAME", "edit_apps_toolbar_rename"},
                {"HIDE", "edit_apps_toolbar_hide"}, {"ARRANGE", "edit_apps_toolbar_arrange"},
                {"UNINSTALL", "edit_apps_toolbar_uninstall"}};
        for (String[] mode : modes) {
            EditAppActivity activity = Robolectric.buildActivity(EditAppActivity.class, mode(mode[0])).setup().get();
            // The title resource is looked up by name, so each pair ties a mode to the string it
            // must show.
            int title = activity.getResources().getIdentifier(mode[1], "string", activity.getPackageName());
            assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        }
        EditAppActivity arrange = Robolectric.buildActivity(EditAppActivity.class, mode("ARRANGE")).setup().get();
        // Pressing down in ARRANGE with no app picked only shows the no-selection toast.
        arrange.findViewById(R.id.cardDown).performClick();
        assertEquals(arrange.getString(R.string.edit_apps_toast_no_selection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsLeaveOutHiddenOrSystemAppsByMode() {
        ArrayList<InfoObject> installed = new ArrayList<>();
        InfoObject settings = app("com.android.settings", "Settings", -1);
        settings.isSystemApp = true;
        installed.add(settings);
        installed.add(app("com.example.notes", "Notes", -1));
        installed.add(app("com.example.maps", "Maps", -1));
        DataCache.setInstalledApps(installed);
        HashMap<String, InfoObject> hidden = new HashMap<>();
        hidden.put("com.example.maps", installed.get(2));
        DataCache.setHiddenApps(preferences(), hidden);

        // Maps is hidden and Settings is a system app. ADD2HOME and RENAME leave out Maps, HIDE
        // lists all three, and UNINSTALL leaves out Settings. Each list comes out in name order,
        // even though the apps were installed as Settings, Notes, Maps.
        assertEquals(List.of("Notes", "Settings"), TestSupport.names(create("ADD2HOME").filteredApps));
        assertEquals(List.of("Notes", "Settings"), TestSupport.names(create("RENAME").filteredApps));
        assertEquals(List.of("Maps", "Notes", "Settings"), TestSupport.names(create("HIDE").filteredApps));
        assertEquals(List.of("Maps", "Notes"), TestSupport.names(create("UNINSTALL").filteredApps));
    }

    @Test
    public void closedScreenNoLongerReloads() {
        ActivityController<EditAppActivity> controller = Robolectric.buildActivity(EditAppActivity.class, mode("HIDE")).create();
        EditAppActivity closed = controller.get();
        ArrayList<InfoObject> shown = closed.filteredApps;
        controller.destroy();
        // The reload broadcast is sent after destroy. The list is still the same object, which
        // shows the screen's receiver is gone.
        LocalBroadcastManager.getInstance(closed).sendBroadcast(new Intent("OP_PACKAGE_RELOAD_INTENT"));
        ShadowLooper.idleMainLooper();
        assertSame(shown, closed.filteredApps);
    }

    @Test
    public void handlersStoreHomeHiddenRenamedAndUninstall() {
        ArrayList<InfoObject> installed = new ArrayList<>();
        installed.add(app("com.example.notes", "Notes", -1));
        installed.add(app("com.example.maps", "Maps", -1));
        DataCache.setInstalledApps(installed);
        EditAppActivity activity = create("ADD2HOME");

        // Adding gives the app a home sequence above 0 and writes the home JSON in the same call.
        // Passing false removes the app from both.
        activity.sendAppInfo("ADD2HOME", "com.example.notes", true, 0, null);
        assertTrue(DataCache.getHomeApps(preferences()).get("com.example.notes").sequence > 0);
        assertTrue(preferences().getHomeApps().contains("com.example.notes"));
        activity.sendAppInfo("ADD2HOME", "com.example.notes", false, 0, null);
        assertFalse(preferences().getHomeApps().contains("com.example.notes"));

        // Hiding works the same way, using the hidden map and the hidden-apps JSON.
        activity.sendAppInfo("HIDE", "com.example.maps", true, 1, null);
        assertTrue(DataCache.isAppHidden(preferences(), "com.example.maps"));
        assertTrue(preferences().getHiddenApps().contains("com.example.maps"));
        activity.sendAppInfo("HIDE", "com.example.maps", false, 1, null);
        assertFalse(preferences().getHiddenApps().contains("com.example.maps"));

        // A new name is stored in the user names map and also replaces the label in the installed
        // cache. An empty name removes the entry and puts back the original label, "Notes".
        rename(activity, "My notes");
        assertEquals("My notes", DataCache.getUserAppNames(preferences()).get("com.example.notes").appName);
        assertEquals("My notes", appName("com.example.notes"));
        assertEquals(activity.getString(R.string.edit_apps_toast_name_added), ShadowToast.getTextOfLatestToast());
        rename(activity, "");
        assertFalse(preferences().getUserAppNames().contains("com.example.notes"));
        assertEquals("Notes", appName("com.example.notes"));

        // UNINSTALL starts ACTION_DELETE with a package: URI and then closes the screen.
        activity.sendAppInfo("UNINSTALL", "com.example.maps", null, 1, null);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.maps", uninstall.getDataString());
        assertTrue(activity.isFinishing());
    }

    private static void rename(EditAppActivity activity, String name) {
        activity.sendAppInfo("RENAME", "com.example.notes", null, 0, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog shows the app's current name before a new one is typed.
        assertEquals("Notes", ((TextView) dialog.findViewById(R.id.tvOldName)).getText().toString());
        ((TextInputLayout) dialog.findViewById(R.id.input_new_name)).getEditText().setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void arrangeMovesThePickedHomeApp() throws Exception {
        TestSupport.installLaunchable("com.example.notes", "Notes");
        TestSupport.installLaunchable("com.example.maps", "Maps");
        HashMap<String, InfoObject> home = new HashMap<>();
        home.put("com.example.notes", app("com.example.notes", "Notes", 100));
        home.put("com.example.maps", app("com.example.maps", "Maps", 200));
        DataCache.setHomeApps(preferences(), home);
        EditAppActivity activity = create("ARRANGE");

        // Picking Maps, sequence 200, and pressing up swaps its sequence with Notes, so Maps gets
        // 100 and Notes gets 200.
        activity.sendAppInfo("ARRANGE", "com.example.maps", null, 1, "");
        activity.findViewById(R.id.cardUp).performClick();
        assertEquals(100, DataCache.getHomeApps(preferences()).get("com.example.maps").sequence);
        assertEquals(200, DataCache.getHomeApps(preferences()).get("com.example.notes").sequence);
        // The reset clears the in-memory cache, so the next read is parsed from the stored JSON,
        // which proves the swap was saved.
        TestSupport.reset();
        // Read back from the stored JSON.
        assertEquals(100, DataCache.getHomeApps(preferences()).get("com.example.maps").sequence);
        // Maps now has the lowest sequence, so up leaves it at 100. Down swaps it back to 200.
        // With an app picked, none of these moves shows a toast.
        activity.findViewById(R.id.cardUp).performClick();
        assertEquals(100, DataCache.getHomeApps(preferences()).get("com.example.maps").sequence);
        activity.findViewById(R.id.cardDown).performClick();
        assertEquals(200, DataCache.getHomeApps(preferences()).get("com.example.maps").sequence);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
