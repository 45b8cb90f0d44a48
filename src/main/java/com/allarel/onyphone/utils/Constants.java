/*
 * Holds shared keys, the supported language enum and timing values; each int is computed once at
 * class load by passing its literal through NPFog.d.
 */
package com.allarel.onyphone.utils;

import np.NPFog;

public class Constants {
    public static final String PDF_VIEWER_URL = "PDF_VIEWER_URL";
    public static final String WEB_VIEWER_URL = "WEB_VIEWER_URL";

    public enum AppLanguage{English,Chinese,Malay,Tamil}

    public static final int ANIMATION_CHANGE_DURATION = NPFog.d(8767410);

    public static final int TRIAL_DURATION = NPFog.d(8767270);
    public static final int TRIAL_FINAL_PROMPT = NPFog.d(8767262);
    public static final int TRIAL_FIRST_PROMPT = NPFog.d(8767478);

}
