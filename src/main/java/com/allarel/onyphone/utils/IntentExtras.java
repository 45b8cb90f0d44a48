/*
 * Holds the intent extra key INTENT_EDITAPPS_MODE, whose value equals its name.
 */
package com.allarel.onyphone.utils;

public class IntentExtras {
    public static final String INTENT_EDITAPPS_MODE = "INTENT_EDITAPPS_MODE";
}
