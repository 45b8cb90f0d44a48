/*
 * Shows an indeterminate ProgressDialog using ProgressDialogTheme and a custom spinner drawable,
 * then dismisses it later; callers keep the returned dialog and pass it to stopProgressDialog.
 */
package com.allarel.onyphone.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allarel.onyphone.R;

public class ProgressDialogUtils {

    /**
     * Unlike DialogUtils, these defaults are false, so back presses and outside taps do not close
     * the dialog unless a caller passes true.
     */
    private static final boolean IS_CANCELABLE = false;
    private static final boolean IS_CANCELED_ON_TOUCH_OUTSIDE = false;

    public static ProgressDialog show(Context context) {
        return show(context, null, null);
    }

    public static ProgressDialog show(Context context, Boolean isCancelable, Boolean isCanceledOnTouchOutside) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);

        if (isCancelable != null) {
            progressDialog.setCancelable(isCancelable);
        } else {
            progressDialog.setCancelable(IS_CANCELABLE);
        }

        if (isCanceledOnTouchOutside != null) {
            progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        } else {
            progressDialog.setCanceledOnTouchOutside(IS_CANCELED_ON_TOUCH_OUTSIDE);
        }

        progressDialog.setIndeterminate(true);
        Drawable d = ViewUtils.getDrawable(R.drawable.drawable_progress, context);
        progressDialog.setIndeterminateDrawable(d);
        progressDialog.show();

        return progressDialog;
    }

    public static boolean stopProgressDialog(ProgressDialog progressDialog) {

        // Returns true whenever a showing dialog was asked to dismiss, even if dismiss threw;
        // returns false for null or an already hidden dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;

    }


}
