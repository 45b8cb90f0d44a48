/*
 * Thin helpers around InputMethodManager for the soft keyboard and around Resources for colors and
 * drawables.
 */
package com.allarel.onyphone.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtils {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the window token of a view attached to the window; flag 0 adds no extra
        // conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText mEdittext, Context context) {
        InputMethodManager mgr = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
        mgr.showSoftInput(mEdittext, InputMethodManager.SHOW_FORCED);
    }

    public static void setTextColor(TextView view, int colorId) {
        // The getColor and getDrawable overloads taking a Theme need API 23 and 21 respectively;
        // passing null resolves the resource without theme attributes.
        view.setTextColor(view.getResources().getColor(colorId,null));
    }

    public static int getColor(int colorId, Context context) {
        return context.getResources().getColor(colorId,null);
    }

    public static void setBgColor(View view, int colorId) {
        view.setBackgroundColor(view.getResources().getColor(colorId,null));
    }

    public static Drawable getDrawable(int drawableId, Context context) {
        return context.getResources().getDrawable(drawableId,null);
    }

}
