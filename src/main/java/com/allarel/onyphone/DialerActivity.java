/*
 * A phone dialer screen: digit, plus/star and delete keys edit the number shown in tvNumber, and a
 * text watcher updates the delete button's visibility and the number's text size on each later
 * change. Key presses play a short scale animation, and digit and plus/star keys also play a tone
 * from one MediaPlayer created in onCreate and released in onDestroy. A call goes through
 * attemptCall, which either starts an ACTION_CALL intent or asks for CALL_PHONE, with
 * pendingCallNumber holding the number until onRequestPermissionsResult can place the call. The
 * launching intent can pre-fill the number and, with the auto-call flag, dial it at once.
 */
package com.allarel.onyphone;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import np.NPFog;

public class DialerActivity extends BaseActivity {
    /**
     * adjustNumberTextSize tries 40, 38, 36 … 24 sp, nine sizes in all, and stops at the first
     * that fits.
     */
    private static final float NUMBER_TEXT_MAX_SP = 40f;
    private static final float NUMBER_TEXT_MIN_SP = 24f;
    private static final float NUMBER_TEXT_STEP_SP = 2f;

    /**
     * Intent extra keys read in onCreate: the number to show and whether to call it straight away.
     */
    public static final String EXTRA_PHONE_NUMBER = "PHONE_NUMBER";
    public static final String EXTRA_AUTO_CALL    = "AUTO_CALL";

    private static final int MAKE_CALL_PERMISSION_REQUEST_CODE = NPFog.d(8767375);

    TextView tvNumber;
    View    btnDelete;

    private MediaPlayer dialTonePlayer;

    /**
     * Set just before each attemptCall so that the permission callback knows which number to dial
     * once access is granted.
     */
    private String pendingCallNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with the selected
        // theme.
        setTheme(getSelectedTheme());
        setContentView(NPFog.d(2139670446));

        getWindow().setStatusBarColor(
                getResources().getColor(getSelectedThemeDarkColor(), getTheme()));

        // Binding has to follow setContentView, because the binder looks up tvNumber, btnDelete
        // and the keys in the inflated layout.
        ButterKnife.bind(this);

        TextView tvHeaderTitle = findViewById(NPFog.d(2140128403));
        if (tvHeaderTitle != null) {
            tvHeaderTitle.setText(getDisplayNameForPackage("ony.phone.app", R.string.app_name));
        }

        // Dial tone MediaPlayer
        dialTonePlayer = MediaPlayer.create(this, 2131820546);

        // Number display no truncation
        tvNumber.setEllipsize(null);
        applyDialpadKeyBackgrounds();

        updateDeleteVisibility();
        // Posted because tvNumber has no width before its first layout.
        tvNumber.post(this::adjustNumberTextSize);

        // Pre-fill number
        if (getIntent().hasExtra(EXTRA_PHONE_NUMBER)) {
            String number = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
            tvNumber.setText(number);
            // The number is shown whether or not the flag is set; a call starts only when the flag
            // is true and the number is non-empty.
            if (getIntent().getBooleanExtra(EXTRA_AUTO_CALL, false)
                    && number != null && !number.isEmpty()) {
                pendingCallNumber = number;
                attemptCall(number);
            }
        }

        // Update delete button visibility and number text size
        tvNumber.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDeleteVisibility();
                adjustNumberTextSize();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void onDestroy() {
        // Nulling the player after release turns any later playDialTone call into a no-op.
        if (dialTonePlayer != null) {
            dialTonePlayer.release();
            dialTonePlayer = null;
        }
        super.onDestroy();
    }

    public void onDigitClick(View v) {
        animateKeyPress(v);
        playDialTone();
        // The key's own label is appended, so "5" on a key adds '5' to the number.
        tvNumber.append(((TextView) v).getText());
    }

    /**
     * On an empty number nothing changes; when the last character goes, the watcher hides the
     * delete button.
     */
    public void onDeleteClick() {
        animateKeyPress(btnDelete);
        String current = tvNumber.getText().toString();
        if (current.length() > 0) {
            tvNumber.setText(current.substring(0, current.length() - 1));
        }
    }

    /**
     * Traced: "" becomes "+", "12" becomes "12+", then repeated taps toggle it to "12*" and back
     * to "12+".
     */
    public void onPlusStarClick(View v) {
        animateKeyPress(v);
        playDialTone();
        String current = tvNumber.getText().toString();
        int len = current.length();
        if (len == 0) {
            tvNumber.append("+");
            return;
        }
        // A trailing '+' becomes '*' and vice versa
        char last = current.charAt(len - 1);
        if (last == '+') {
            tvNumber.setText(current.substring(0, len - 1) + "*");
        } else if (last == '*') {
            tvNumber.setText(current.substring(0, len - 1) + "+");
        } else {
            tvNumber.append("+");
        }
    }

    public void onCallClick() {
        animateKeyPress(findViewById(NPFog.d(2140129048)));
        String number = tvNumber.getText().toString();
        // An empty number shows a toast and requests nothing.
        if (number.isEmpty()) {
            Toast.makeText(this, "Please enter a number", Toast.LENGTH_SHORT).show();
            return;
        }
        pendingCallNumber = number;
        attemptCall(number);
    }

    void back() {
        playClick();
        onBackPressed();
    }

    private void playDialTone() {
        if (dialTonePlayer == null) return;
        // A tone that is still playing is rewound so that quick taps each restart it from the
        // beginning.
        if (dialTonePlayer.isPlaying()) {
            dialTonePlayer.seekTo(0);
        }
        dialTonePlayer.start();
    }

    /**
     * The pressed state uses the theme's dark color and the default state white, both with a black
     * stroke of 2 dp; at density 1.5 that is round(3.0) = 3 px.
     */
    private void applyDialpadKeyBackgrounds() {
        int pressedColor = ContextCompat.getColor(this, getSelectedThemeDarkColor());
        int strokeColor = Color.BLACK;
        int strokeWidth = Math.round(2f * getResources().getDisplayMetrics().density);

        StateListDrawable keyBackground = new StateListDrawable();
        keyBackground.addState(new int[]{android.R.attr.state_pressed},
                buildKeyDrawable(pressedColor, strokeColor, strokeWidth));
        keyBackground.addState(new int[]{},
                buildKeyDrawable(Color.WHITE, strokeColor, strokeWidth));

        int[] keyIds = new int[] {
                2131361930,
                2131361931,
                2131361932,
                2131361933,
                2131361934,
                2131361935,
                2131361936,
                2131361937,
                2131361938,
                2131361939,
                2131361944,
                2131361948
        };

        for (int id : keyIds) {
            View key = findViewById(id);
            if (key != null) {
                // A Drawable holds one set of bounds and one current state, so each key gets its
                // own copy made from the shared constant state.
                key.setBackground(keyBackground.getConstantState().newDrawable());
                // Digit and plus/star keys play the dial tone, so their system click sound is off,
                // while the delete key keeps it.
                key.setSoundEffectsEnabled(false);
            }
        }

        View deleteKey = findViewById(NPFog.d(2140129049));
        if (deleteKey != null) {
            deleteKey.setSoundEffectsEnabled(true);
        }

        View call = findViewById(NPFog.d(2140129048));
        if (call != null) {
            call.setSoundEffectsEnabled(false);
        }
    }

    private GradientDrawable buildKeyDrawable(int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(fillColor);
        shape.setStroke(strokeWidth, strokeColor);
        return shape;
    }

    /**
     * Cancelling and resetting the scale lets a quick second tap restart the press from full size,
     * shrinking to 92% in 70 ms and growing back in 90 ms.
     */
    private void animateKeyPress(View view) {
        if (view == null) return;
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.animate()
                .scaleX(0.92f)
                .scaleY(0.92f)
                .setDuration(70)
                .withEndAction(() -> view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(90))
                .start();
    }

    private void updateDeleteVisibility() {
        if (btnDelete == null) return;
        if (tvNumber.getText().length() > 0) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the number
            // does not shift when it appears or disappears.
            btnDelete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the largest size from the range at which the text fits the view's inner width, and
     * falls back to 24 sp if even that is too wide. Example: if the text measures too wide at 40
     * sp but fits at 36 sp, the view is set to 36 sp.
     */
    final void adjustNumberTextSize() {
        if (tvNumber == null) return;
        String number = tvNumber.getText().toString();
        if (number.isEmpty()) {
            tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, NUMBER_TEXT_MAX_SP);
            return;
        }

        int availableWidth = tvNumber.getWidth()
                - tvNumber.getPaddingLeft()
                - tvNumber.getPaddingRight();
        if (availableWidth <= 0) {
            // A view that has not been laid out yet has zero width, so the check is posted again
            // until layout gives it a real width.
            tvNumber.post(this::adjustNumberTextSize);
            return;
        }

        // A copy of the view's paint measures the text, so setTextSize still sees the change and
        // lays the view out again.
        final TextPaint paint = new TextPaint(tvNumber.getPaint());
        for (float size = NUMBER_TEXT_MAX_SP; size >= NUMBER_TEXT_MIN_SP; size -= NUMBER_TEXT_STEP_SP) {
            final float pixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
            paint.setTextSize(pixels);
            // The loop stays on exact values, since 40 minus eight steps of 2 is exactly 24, so
            // the equality test for the minimum size does match.
            if (paint.measureText(number) <= availableWidth || size == NUMBER_TEXT_MIN_SP) {
                tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                return;
            }
        }
    }

    /**
     * With permission granted the call starts at once; otherwise the request uses code 1, which
     * onRequestPermissionsResult checks.
     */
    private void attemptCall(String number) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } else {
            startCall(number);
        }
    }

    private void startCall(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The number is used as typed after the tel: scheme, so characters such as '+' and '*'
        // pass through to the call intent.
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only one permission is requested, so only the first result is checked; an empty
            // result array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingCallNumber != null && !pendingCallNumber.isEmpty()) {
                    startCall(pendingCallNumber);
                }
            } else {
                Toast.makeText(this, "Permission denied to make calls", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
