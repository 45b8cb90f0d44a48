/*
 * Checks that both DialogUtils.show overloads put the title in the dialog's title view and the
 * message in its message view.
 */
package com.allarel.onyphone;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.allarel.onyphone.utils.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private static void assertShown(String title, String message) {
        // The latest dialog is cast to the androidx AlertDialog, whose title view uses the
        // appcompat alertTitle id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void titleAndMessageKeepTheirPlaces() {
        // Creating the activity, without resuming it, is enough to host the dialogs.
        EditAppActivity activity = Robolectric.buildActivity(EditAppActivity.class).create().get();
        DialogUtils.show(activity, "Storage", "Almost full");
        assertShown("Storage", "Almost full");
        DialogUtils.show(activity, "Delete", "Remove the app?", "Yes", "No", null);
        assertShown("Delete", "Remove the app?");
    }
}
