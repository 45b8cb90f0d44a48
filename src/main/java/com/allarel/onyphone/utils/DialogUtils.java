/*
 * Builds and shows AlertDialogs whose title and message are wrapped in a span using the
 * OpenSans-Regular asset font. Each convenience overload first stores its Context in the static
 * context field, because setTypeFace reads that field to load the font. It then forwards to the
 * ten-argument show, which links button clicks to an optional ActionListner and applies the cancel
 * defaults. The ten-argument show therefore relies on an overload having set context beforehand.
 */
package com.allarel.onyphone.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;

import androidx.appcompat.app.AlertDialog;

import com.allarel.onyphone.R;

public class DialogUtils {

    private static final String POSITIVE_TEXT = "Ok";
    private static final String NEGATIVE_TEXT = "Cancel";

    /**
     * Read by setTypeFace and overwritten by every convenience overload, so it holds the last
     * Context passed in.
     */
    private static Context context;


    /**
     * Defaults used by the ten-argument show when the matching Boolean argument is null.
     */
    private static final boolean IS_CANCELED_ON_TOUCH_OUTSIDE = true;
    private static final boolean IS_DISMISSABLE = true;

    /**
     * Spans the whole text, from 0 to its length, with flags 0; the typeface comes from the static
     * context, so that field must be set first.
     */
    private static CharSequence setTypeFace(CharSequence title) {
        SpannableString spannableString = new SpannableString(title);
        Typeface typeface = TypefaceLoader.get(context, "OpenSans-Regular.ttf");
        spannableString.setSpan(new CustomTypefaceSpan(typeface), 0, title.length(), 0);
        return spannableString;
    }

    /**
     * Title and icon are added only when non-null, the message always passes through setTypeFace,
     * and each button is added only when its label is non-null.
     */
    public static void show(Context context, Integer icon, CharSequence message, CharSequence title, CharSequence positiveMessage, CharSequence negativeMessage, Boolean isCancelable, Boolean isCanceledOnTouchOutside, Integer theme, final ActionListner actionListner) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        if (title != null) {
            builder.setTitle(setTypeFace(title));
        }

        builder.setMessage(setTypeFace(message));

        if (icon != null) {
            builder.setIcon(icon);
        }

        if (positiveMessage != null) {
            builder.setPositiveButton(positiveMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is optional; with none, pressing the button only dismisses the
                    // dialog.
                    if (actionListner != null) {
                        actionListner.onPositiveAction();
                    }
                }
            });
        }

        if (negativeMessage != null) {
            builder.setNegativeButton(negativeMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (actionListner != null) {
                        actionListner.onNegativeAction();
                    }
                }
            });
        }

        // Cancel behaviour is set on the created dialog, before show, with null arguments falling
        // back to true.
        AlertDialog dialog = builder.create();

        if (isCancelable != null) {
            dialog.setCancelable(isCancelable);
        } else {
            dialog.setCancelable(IS_DISMISSABLE);
        }

        if (isCanceledOnTouchOutside != null) {
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        } else {
            dialog.setCanceledOnTouchOutside(IS_CANCELED_ON_TOUCH_OUTSIDE);
        }

        dialog.show();
    }

    public static void show(Context context, String title) {
        DialogUtils.context = context;
        // The single string becomes the message, not the title, with one Ok button and no
        // listener.
        show(context, null, setTypeFace(title), null, POSITIVE_TEXT, null, null, null, null, null);
    }

    public static void show(Context context, String title, String message) {
        DialogUtils.context = context;
        show(context, null, setTypeFace(message), setTypeFace(title), POSITIVE_TEXT, null, null, null, null, null);
    }

    public static void show(Context context, String title, String message, ActionListner actionListner) {
        DialogUtils.context = context;
        // A two-button confirmation with fixed Ok and Cancel labels; the listener receives
        // whichever button is pressed.
        show(context, null, setTypeFace(message), setTypeFace(title), setTypeFace(POSITIVE_TEXT), setTypeFace(NEGATIVE_TEXT), null, null, null, actionListner);
    }

    public static void show(Context context, String title, String message, String positiveMessage, ActionListner actionListner) {
        DialogUtils.context = context;
        show(context, null, setTypeFace(message), setTypeFace(title), setTypeFace(positiveMessage), null, null, null, null, actionListner);
    }

    public static void show(Context context, String title, String message, String positiveMessage, String negativeMessage,ActionListner actionListner) {
        DialogUtils.context = context;
        // Labels are passed unstyled here; the ten-argument show still styles the title and
        // message, but the buttons keep the default font.
        show(context, null, message, title, positiveMessage, negativeMessage, null, null, null, actionListner);
    }

    public static void show(Context context, String title, String message, String positiveMessage, String negativeMessage, boolean isCancelable, boolean isCanceledOnTouchOutside,ActionListner actionListner) {
        DialogUtils.context = context;
        show(context, null, message, title, positiveMessage, negativeMessage, isCancelable, isCanceledOnTouchOutside, null, actionListner);
    }

    public static void show(Context context, String title, String message, String positiveMessage, boolean isCancelable, boolean isCanceledOnTouchOutside,ActionListner actionListner) {
        DialogUtils.context = context;
        show(context, null, message, title, positiveMessage, null, isCancelable, isCanceledOnTouchOutside, null, actionListner);
    }


    /**
     * Button callback; onNegativeAction can only fire on dialogs that were given a negative label.
     */
    public interface ActionListner {

        void onPositiveAction();

        void onNegativeAction();

    }

}
