/*
 * Looks up a localized string by mapping a known string resource id to a base resource name,
 * adding a language suffix, and resolving that name back to an id at runtime through
 * Resources.getIdentifier. Only the fourteen ids in the first switch are mapped, and any other id
 * yields null.
 */
package com.allarel.onyphone.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.allarel.onyphone.R;

public class AppLanguageHelper {
    public static String getString(Constants.AppLanguage appLanguage, int mRes, Context context) {

        String mAttribute = null;

        // Maps the id to its base name; for example R.string.cancel with Tamil becomes cancel_tm,
        // which must exist as a separate string resource.
        switch (mRes) {
            case R.string.admins_only:
                mAttribute = "admins_only";
                break;
            case R.string.app_not_exist:
                mAttribute = "app_not_exist";
                break;
            case R.string.apps:
                mAttribute = "apps";
                break;
            case R.string.back:
                mAttribute = "back";
                break;
            case R.string.cancel:
                mAttribute = "cancel";
                break;
            case R.string.confirm_logout:
                mAttribute = "confirm_logout";
                break;
            case R.string.folders:
                mAttribute = "folders";
                break;
            case R.string.home:
                mAttribute = "home";
                break;
            case R.string.are_your_sure_logout:
                mAttribute = "are_your_sure_logout";
                break;
            case R.string.no:
                mAttribute = "no";
                break;
            case R.string.ok:
                mAttribute = "ok";
                break;
            case R.string.user_error:
                mAttribute = "user_error";
                break;
            case R.string.user_not_found:
                mAttribute = "user_not_found";
                break;
            case R.string.yes:
                mAttribute = "yes";
                break;
        }

        // An id outside the switch leaves mAttribute null, so the method returns null before
        // touching resources.
        if (TextUtils.isEmpty(mAttribute))
            return mAttribute;

        // English adds _en, Tamil _tm, Malay _ml and Chinese _cn. A null appLanguage throws
        // NullPointerException when the switch runs.
        switch (appLanguage) {
            case English:
                mAttribute += "_en";
                break;
            case Tamil:
                mAttribute += "_tm";
                break;
            case Malay:
                mAttribute += "_ml";
                break;
            case Chinese:
                mAttribute += "_cn";
                break;
        }

        Resources resources = context.getResources();
        // getIdentifier returns 0 when no string has that name, and getString(0) then throws
        // Resources.NotFoundException, so each base name needs all four suffixed variants.
        int id = resources.getIdentifier(mAttribute, "string", context.getPackageName());
        return context.getString(id);

    }
}
