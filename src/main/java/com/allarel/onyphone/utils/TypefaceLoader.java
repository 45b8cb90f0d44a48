/*
 * Loads font files from the app's assets once per path and keeps them in a static map for reuse.
 */
package com.allarel.onyphone.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceLoader {
    private static final String TAG = TypefaceLoader.class.getSimpleName();
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String assetPath) {
        // The check, load and store all run under the map's lock, so two threads cannot create the
        // same font twice.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(c.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    // Failures are not cached, so a bad path is retried on every call and returns
                    // null each time.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
