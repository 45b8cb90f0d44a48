/*
 * Robolectric tests of ActivationActivity. They cover the trial button label for each stored trial
 * status, switching between the login and purchase panels, starting a trial, checking a licence
 * key, and buying when no store is present. TestSupport.preferences() reads the same store the
 * activity writes, so each test can seed the state before start() and check it afterwards.
 */
package com.allarel.onyphone;

import static com.allarel.onyphone.TestSupport.preferences;
import static com.allarel.onyphone.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import licenceserver.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    private ActivationActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher intent opens the screen as a phone would. setup runs the activity through
        // create, start, resume and visible.
        return Robolectric.buildActivity(ActivationActivity.class, launch).setup().get();
    }

    private void click(ActivationActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs work posted by the click, such as toasts and started
        // activities, before the test makes its checks.
        ShadowLooper.idleMainLooper();
    }

    private String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void screenLabelsTrialByStatusAndSwapsPanels() {
        ActivationActivity activity = start();
        // Billing with no store answers (unavailable) during onCreate, which enables the button.
        assertTrue(activity.findViewById(R.id.button_buy).isEnabled());
        Button trial = activity.findViewById(R.id.button_trial);
        assertEquals(activity.getString(R.string.text_trial_available), trial.getText().toString());

        // The login link shows the login panel and hides the purchase layout as INVISIBLE rather
        // than GONE. The purchase link reverses both.
        click(activity, R.id.txtLogin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errLogin).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.purchaseLayout).getVisibility());
        click(activity, R.id.txtPurchase);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.errLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.purchaseLayout).getVisibility());

        // Each start() builds a new activity, which reads the trial status while it is created.
        preferences().setTrialStatus("STARTED");
        assertEquals(start().getString(R.string.text_trial_started),
                ((Button) start().findViewById(R.id.button_trial)).getText().toString());
        preferences().setTrialStatus("DONE");
        assertEquals(activity.getString(R.string.text_trial_ended),
                ((Button) start().findViewById(R.id.button_trial)).getText().toString());
    }

    @Test
    public void trialButtonStartsTrialAndOpensLauncher() {
        ActivationActivity activity = start();
        long before = System.currentTimeMillis();
        click(activity, R.id.button_trial);
        assertEquals("STARTED", preferences().getTrialStatus());
        // The stored start time comes from the clock at the moment of the click, so it can't be
        // earlier than before.
        assertTrue(preferences().getTrialTimePrompt() >= before);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Pressing the trial button again while a trial is STARTED goes straight to the launcher
        // once more.
        ActivationActivity again = start();
        click(again, R.id.button_trial);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        preferences().setTrialStatus("DONE");
        ActivationActivity ended = start();
        click(ended, R.id.button_trial);
        // Once the trial is DONE, the button opens the system home settings instead, and the
        // screen stays open.
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(ended).getNextStartedActivity().getAction());
        assertFalse(ended.isFinishing());
    }

    @Test
    public void licenceKeyIsCheckedThenRefusedByTheServer() throws Exception {
        ActivationActivity activity = start();
        TextInputLayout deviceName = activity.findViewById(R.id.deviceName);
        TextInputLayout licenceKey = activity.findViewById(R.id.licSecret);

        // The device name is checked first and the licence key second. Each failed check gives a
        // toast and an error on its field.
        click(activity, R.id.button_login);
        assertEquals(activity.getString(R.string.err_empty_device_name), lastToast());
        assertTrue(deviceName.isErrorEnabled());

        deviceName.getEditText().setText("Kitchen phone");
        click(activity, R.id.button_login);
        assertEquals(activity.getString(R.string.err_empty_email), lastToast());
        assertTrue(licenceKey.isErrorEnabled());

        licenceKey.getEditText().setText("KEY-123");
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, isConnected returns false, so the connection error appears
        // before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(activity, R.id.button_login);
        assertEquals(activity.getString(R.string.err_not_connected), lastToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored, and a local licence server listens on the port taken from
        // portal_base_uri so the request reaches it.
        HttpServer server = LicenceServer.start(Uri.parse(activity.getString(R.string.portal_base_uri)).getPort());
        try {
            click(activity, R.id.button_login);
            // The answer comes back off the main thread, so the test polls until the server's
            // refusal text shows as a toast.
            waitFor(() -> "Licence key KEY-123 is not valid".equals(lastToast()));
        } finally {
            // The server is stopped in finally, so the port is freed even when the wait fails.
            server.stop(0);
        }
        // A refused key leaves both the activation flag and the trial status as they were.
        assertFalse(preferences().getActivationStatus());
        assertEquals("PENDING", preferences().getTrialStatus());
    }

    @Test
    public void buyWithoutStoreShowsPurchaseUnavailable() {
        ActivationActivity activity = start();
        click(activity, R.id.button_buy);
        assertEquals(activity.getString(R.string.purchase_init_failed_text), lastToast());
        assertFalse(preferences().getActivationStatus());
        assertFalse(activity.isFinishing());
    }
}
