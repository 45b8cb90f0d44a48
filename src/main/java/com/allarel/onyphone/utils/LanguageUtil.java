/*
 * Returns the given context unchanged; compatCode is not read, so no locale is applied.
 */
package com.allarel.onyphone.utils;

import android.content.Context;

public class LanguageUtil {

    public static Context changeApplicationLanguage(Context context, String compatCode) {
        return context;
    }

}
