/*
 * Stand-in for a start-up hook of Google Play services' that SettingsActivity calls first. No
 * served package holds it; this one does nothing, so the settings screen starts as it would
 * without the hook.
 */
package com.google.android.gms;

import android.content.Context;

public class activity {
    public static void onCreate(Context context) {
    }
}
