/*
 * Runs the activation screen, where a device is unlocked in one of three ways: a one-time in-app
 * purchase through Play Billing, a free trial, or a license login posted to a web portal. onCreate
 * binds the views, loads or creates the stored device id and starts the billing connection. Once
 * setup succeeds, it loads product details to price and enable Buy, and it checks owned purchases;
 * onResume repeats that check. Every purchase passes through handlePurchase into signInUser. Both
 * signInUser and the trial path write activation state to the app preferences and open
 * LauncherActivity.
 */
package com.allarel.onyphone;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class ActivationActivity extends BaseActivity {

    TextInputLayout deviceName;
    /**
     * Bound from R.id.licSecret; its text goes out as the "secret" field of the login request.
     */
    TextInputLayout licenseKey;
    ProgressBar spinner;
    /**
     * These three buttons and the two panels are found with findViewById in onCreate, not by the
     * view binder.
     */
    Button loginButton;
    Button trialButton;
    Button buyButton;
    TextView txtLogin;
    TextView txtPurchase;
    CardView loginPanel;
    CardView purchasePanel;

    /**
     * Stays empty until setValues loads it from preferences or generates a UUID; it identifies the
     * device in the login request and in tracked events.
     */
    String deviceId = "";
    /**
     * Replaced in setValues by getApp().getDeviceInfo(); it is appended to the device name sent at
     * login.
     */
    String deviceInfo = "~";
    /**
     * Holds PENDING, STARTED or DONE as read from preferences, compared ignoring case.
     */
    String trialCompletionStatus = "PENDING";
    /**
     * Read from a string resource in onCreate before setupBillingClient, because the product query
     * and the purchase filter both compare against it.
     */
    String ONY_PRODUCT_ID = "";

    // Google Play Billing
    private BillingClient billingClient;
    /**
     * The first entry of the product details response; onBuyClick needs it to build the billing
     * flow.
     */
    private ProductDetails onyProductDetails;

    /**
     * Holds the formatted price string rather than a currency code; it is the extra value of the
     * trial_started event and stays empty if details never load.
     */
    private String userCurrency;

    /**
     * True only between a successful billing setup and a disconnect; it gates checkIfPurchased and
     * onBuyClick, and the timeout uses it to decide whether setup succeeded.
     */
    private boolean purchaseInitialized = false;

    private boolean isPurchasing = false;
    /**
     * Set when details arrive and never reset, so after a disconnect only purchaseInitialized
     * keeps onBuyClick from launching.
     */
    private boolean productDetailsLoaded = false;

    // Safety timeout in case onBillingSetupFinished never fires
    private final long billingInitTimeoutMs = 10000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        getWindow().setStatusBarColor(getResources().getColor(R.color.ony_background, getTheme()));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.ony_background, getTheme()));
        // Must run before any use of deviceName, licenseKey or spinner, which only the binder
        // assigns.
        ButterKnife.bind(this);
        // The spinner stays visible until product details arrive, billing setup fails or the
        // ten-second timeout fires.
        spinner.setVisibility(View.VISIBLE);
        ONY_PRODUCT_ID = getString(R.string.ONY_PRODUCT_ID);
        loginPanel = findViewById(R.id.errLogin);
        purchasePanel = findViewById(R.id.purchaseLayout);
        // The purchase panel starts in front; the two underlined links swap the panels, using
        // INVISIBLE so each keeps its layout space.
        purchasePanel.setVisibility(View.VISIBLE);
        loginPanel.setVisibility(View.INVISIBLE);
        trialButton = findViewById(R.id.button_trial);
        loginButton = findViewById(R.id.button_login);
        buyButton = findViewById(R.id.button_buy);

        //listeners
        txtLogin = (TextView) findViewById(R.id.txtLogin);
        txtLogin.setPaintFlags(txtLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchasePanel.setVisibility(View.INVISIBLE);
                loginPanel.setVisibility(View.VISIBLE);
            }
        });
        txtPurchase = (TextView) findViewById(R.id.txtPurchase);
        txtPurchase.setPaintFlags(txtPurchase.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchasePanel.setVisibility(View.VISIBLE);
                loginPanel.setVisibility(View.INVISIBLE);
            }
        });

        // Buy stays disabled until billing either yields product details or gives up.
        showHideButtons(false);
        // Needs the bound deviceName view to prefill the saved name.
        setValues();
        userCurrency = "";
        setupBillingClient();
    }

    @Override
    public void onDestroy() {
        if (billingClient != null) {
            // Releases the Play Billing connection opened in setupBillingClient.
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setStatusBarColor(getResources().getColor(R.color.ony_background, getTheme()));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.ony_background, getTheme()));
        // On the first resume billing is not yet connected, so this returns at once; later resumes
        // re-check owned purchases when the screen comes back.
        checkIfPurchased();
        checkForTrialStatus();
    }

    /**
     * Relabels the trial button from the stored status: DONE shows the ended label, STARTED the
     * started label, and PENDING or any other value the available label.
     */
    private void checkForTrialStatus() {
        trialCompletionStatus = getApp().getPreferences().getTrialStatus();
        if (trialCompletionStatus.equalsIgnoreCase("DONE")) {
            trialButton.setText(getString(R.string.text_trial_ended));
        } else if (trialCompletionStatus.equalsIgnoreCase("STARTED")) {
            trialButton.setText(getString(R.string.text_trial_started));
        } else {
            trialButton.setText(getString(R.string.text_trial_available));
        }
    }

    /**
     * Asks Play Billing for owned one-time products and passes each one to handlePurchase; does
     * nothing until setup has succeeded.
     */
    private void checkIfPurchased() {

        if (!purchaseInitialized || billingClient == null) return;

        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }
        };

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                listener
        );
    }

    /**
     * Handles purchases from both the update listener and the owned-purchase query. An
     * unacknowledged purchase is acknowledged first and signs in only on an OK response; Play
     * Billing refunds purchases left unacknowledged. An already acknowledged purchase signs in
     * directly. A pending purchase only shows a toast and waits for a later update.
     */
    private void handlePurchase(Purchase purchase) {
        // Only care about our product
        if (!purchase.getProducts().contains(ONY_PRODUCT_ID)) return;

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(ack, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            isPurchasing = false;
                            showToast(getString(R.string.purchase_success_text), false);
                            // The event detail is orderId~~token, e.g. order "A1" with token "t9"
                            // gives "A1~~t9", and a missing order id gives "~~t9".
                            String msg = (purchase.getOrderId() == null ? "" : purchase.getOrderId())
                                    + "~~" + purchase.getPurchaseToken();
                            signInUser(msg, true);
                        } else {
                            showToast(getString(R.string.purchase_failed_text), true);
                        }
                    }
                });
            } else {
                isPurchasing = false;
                String msg = (purchase.getOrderId() == null ? "" : purchase.getOrderId())
                        + "~~" + purchase.getPurchaseToken();
                signInUser(msg, true);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            showToast("Purchase is pending. Please complete the transaction.", true);
        }
    }

    /**
     * Requests details for the single in-app product and updates the Buy button from the response.
     */
    private void queryProductDetails() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(ONY_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();

        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable QueryProductDetailsResult result) {
                // A null result becomes a null list, which falls into the failure branch below.
                final List<ProductDetails> list = result == null ? null : result.getProductDetailsList();
                // The response callback is not guaranteed to run on the main thread, and
                // everything below touches views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                                // Only the first entry is used, since the query names a single
                                // product.
                                onyProductDetails = list.get(0);
                                productDetailsLoaded = true;

                                // Update price text
                                try {
                                    ProductDetails.OneTimePurchaseOfferDetails offer = onyProductDetails.getOneTimePurchaseOfferDetails();
                                    if (offer != null) {
                                        userCurrency = offer.getFormattedPrice();
                                        // Renders as the buy label, then " - ", then the store's
                                        // localized price string.
                                        buyButton.setText(getString(R.string.button_label_buy_now) + " - " + offer.getFormattedPrice());
                                    } else {
                                        buyButton.setText(getString(R.string.button_label_buy_now));
                                    }
                                } catch (Exception e) {
                                    buyButton.setText(getString(R.string.button_label_buy_now));
                                }
                                buyButton.setEnabled(true);
                            } else {
                                showToast("Failed to load product details", true);
                                // On failure, Buy is disabled and a toast reports that details
                                // failed to load.
                                buyButton.setEnabled(false);
                            }
                            spinner.setVisibility(View.GONE);
                            // Runs on both branches, so after a failure Buy is enabled again; it
                            // is then onBuyClick's productDetailsLoaded check that refuses the
                            // purchase.
                            showHideButtons(true);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });
            }
        };

        billingClient.queryProductDetailsAsync(params, listener);
    }

    /**
     * Reuses the stored device id, or creates and persists a random UUID, so the id stays stable
     * across launches. It then prefills the saved device name, loads device info and labels the
     * trial button.
     */
    private void setValues() {
        deviceId = getApp().getPreferences().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            getApp().getPreferences().setDeviceId(deviceId);
        }
        String flname = getApp().getPreferences().getDeviceName();
        if (!TextUtils.isEmpty(flname)) {
            deviceName.getEditText().setText(flname);
        }
        deviceInfo = getApp().getDeviceInfo();
        checkForTrialStatus();
    }

    /**
     * Builds the client with its purchase listener, arms a ten-second timeout and then connects.
     * Product loading and the purchase check start only from onBillingSetupFinished.
     */
    private void setupBillingClient() {
        showHideButtons(false);

        // enablePendingPurchases for one-time products must be set before build; it lets PENDING
        // purchases reach handlePurchase.
        billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        // Results of a launched purchase flow arrive here; successful ones share
                        // handlePurchase with the owned-purchase query.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            isPurchasing = false;
                            spinner.setVisibility(View.GONE);
                            showHideButtons(true);
                        } else {
                            isPurchasing = false;
                            spinner.setVisibility(View.GONE);
                            showHideButtons(true);
                        }
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        // Safety timeout in case Play Services never calls back
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 10000 ms after setup starts, whatever the outcome. It only acts when no
                // successful setup has happened by then, hiding the spinner and enabling Buy;
                // pressing Buy then shows the init-failed toast.
                if (!purchaseInitialized) {
                    spinner.setVisibility(View.GONE);
                    showHideButtons(true);
                    showToast("Billing not available right now. You can still start the trial or login.", true);
                }
            }
        }, billingInitTimeoutMs);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Set before the two calls below, because checkIfPurchased returns early
                    // without it.
                    purchaseInitialized = true;
                    queryProductDetails();
                    checkIfPurchased();
                } else {
                    // Failure re-enables Buy; onBuyClick then refuses it with the init-failed
                    // toast.
                    purchaseInitialized = false;
                    spinner.setVisibility(View.GONE);
                    showHideButtons(true);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Marks billing as unavailable so that Buy and the purchase check back off;
                // nothing here reconnects.
                purchaseInitialized = false;
                spinner.setVisibility(View.GONE);
                showHideButtons(true);
                showToast("Billing disconnected. Please try again later.", true);
            }
        });
    }

    /**
     * Only Buy is toggled; true enables it.
     */
    private void showHideButtons(final boolean state) {
        buyButton.setEnabled(state);
        // loginButton/trialButton remain available
    }


    private void consumeProductForTesting() {
    }


    /**
     * Posts to the UI thread so the billing callbacks and the network thread can call it;
     * skipProgress also hides the spinner.
     */
    private void showToast(final String text, boolean skipProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (skipProgress) {
                    spinner.setVisibility(View.GONE);
                }
                Toast.makeText(ActivationActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Marks the device as activated and records a "purchased" or "activated" event with msg as the
     * detail. It then opens LauncherActivity and closes this screen. Setting the trial status to
     * DONE means a trial cannot be started afterwards.
     */
    private void signInUser(String msg, boolean purchase) {
        getApp().getPreferences().setDeviceId(deviceId);
        getApp().getPreferences().setActivationStatus(true);
        // Read before the next line overwrites the status, so the getting-started prompt is set
        // only for users who never began a trial.
        if (getApp().getPreferences().getTrialStatus().equalsIgnoreCase("PENDING")) {
            getApp().getPreferences().setGettingStartedPrompt(true);
        }
        getApp().getPreferences().setTrialStatus("DONE");
        String eventString = "activated";
        if (purchase) eventString = "purchased";
        getApp().trackEvent(eventString, getApp().getPreferences().getDeviceId(), getApp().getDeviceInfo(), msg);
        startActivity(new Intent(this, LauncherActivity.class));
        finish();
    }

    /**
     * Refuses to start unless billing is connected and product details are loaded. Otherwise it
     * opens the Play purchase sheet, whose outcome arrives later in the PurchasesUpdatedListener.
     */
    public void onBuyClick() {
        if (!purchaseInitialized || billingClient == null) {
            showToast(getString(R.string.purchase_init_failed_text), true);
            return;
        }

        if (!productDetailsLoaded || onyProductDetails == null) {
            showToast(getString(R.string.purchase_init_failed_text), true);
            return;
        }


        BillingFlowParams.ProductDetailsParams pdParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(onyProductDetails)
                .build();

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(pdParams))
                .build();

        BillingResult result = billingClient.launchBillingFlow(this, flowParams);
        // Only a failure to launch shows here, with the raw response code in the message.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showToast("Billing launch failed (" + result.getResponseCode() + ")", true);
        }
    }

    /**
     * PENDING starts the trial: the status becomes STARTED, the start time is stored, the event is
     * tracked and the launcher opens. DONE sends the user to the system home-app settings. STARTED
     * or any unknown status goes straight to the launcher.
     */
    public void onClickActivateTrial() {
        trialCompletionStatus = getApp().getPreferences().getTrialStatus();
        if (trialCompletionStatus.equalsIgnoreCase("PENDING")) {
            spinner.setVisibility(View.VISIBLE);
            licenseKey.setErrorEnabled(false);
            deviceName.setErrorEnabled(false);
            loginButton.setClickable(false);
            getApp().getPreferences().setTrialStatus("STARTED");
            // The start time is stored as epoch milliseconds.
            getApp().getPreferences().setTrialTimePrompt(new Date().getTime());
            getApp().trackEvent("trial_started", deviceId, deviceInfo, userCurrency);
            getApp().getPreferences().setGettingStartedPrompt(true);
            startActivity(new Intent(ActivationActivity.this, LauncherActivity.class));
            finish();
        } else if (trialCompletionStatus.equalsIgnoreCase("DONE")) {
            startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
        } else {
            startActivity(new Intent(ActivationActivity.this, LauncherActivity.class));
            finish();
        }
    }

    /**
     * Validates the device name first and the license key second, so only one error shows at a
     * time. Text is sent as typed; whitespace-only input counts as non-empty for
     * TextUtils.isEmpty.
     */
    public void onClickActivateDevice() {
        if (TextUtils.isEmpty(deviceName.getEditText().getText().toString())) {
            deviceName.setErrorEnabled(true);
            showToast(getString(R.string.err_empty_device_name), false);
        } else if (TextUtils.isEmpty(licenseKey.getEditText().getText().toString())) {
            licenseKey.setErrorEnabled(true);
            showToast(getString(R.string.err_empty_email), false);
        } else {
            // Posts only when the app reports a connection; otherwise it shows a toast and sends
            // nothing.
            if (getApp().isConnected()) {
                spinner.setVisibility(View.VISIBLE);
                licenseKey.setErrorEnabled(false);
                deviceName.setErrorEnabled(false);
                sendPost(deviceId, licenseKey.getEditText().getText().toString(), deviceName.getEditText().getText().toString());
            } else {
                showToast(getString(R.string.err_not_connected), false);
            }
        }
    }

    /**
     * Runs the request on a new thread, because Android rejects network calls on the main thread.
     * Every outcome reaches the user through showToast or signInUser.
     */
    public void sendPost(final String device, final String secret, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The endpoint is the portal base URI from resources plus "activate/OnyPhone".
                    String apiUrl = getString(R.string.portal_base_uri) + "activate/OnyPhone";
                    URL url = new URL(apiUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("device", device);
                    jsonParam.put("secret", secret);
                    // E.g. name "Tablet" with deviceInfo "X" sends "Tablet | X"; if device info
                    // was never loaded, the "~" default is used.
                    jsonParam.put("name", name + " | " + deviceInfo);
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    os.writeBytes(jsonParam.toString());
                    os.flush();
                    os.close();
                    BufferedInputStream responseStream = new BufferedInputStream(conn.getInputStream());
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    // The lines are joined without newlines; JSON parsing does not need them.
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    responseStreamReader.close();
                    String response = stringBuilder.toString();
                    JSONObject jobj = new JSONObject(response);
                    // The reply must contain both "error" and "token" keys, since getString throws
                    // on a missing key and lands in the catch. An empty error with a non-empty
                    // token signs in, using the token as the event detail.
                    if (TextUtils.isEmpty(jobj.getString("error"))) {
                        if (!TextUtils.isEmpty(jobj.getString("token"))) {
                            signInUser(jobj.getString("token"), false);
                        } else {
                            showToast("Error logging you in, please contact support", true);
                        }
                    } else {
                        // A non-empty error string from the portal is shown to the user as is.
                        showToast(jobj.getString("error"), true);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    showToast("System Error, kindly contact support", true);
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
