/*
 * A quick-settings tray with a torch toggle, screen brightness and music volume controls, and a
 * hidden route to SettingsActivity. Brightness writes Settings.System.SCREEN_BRIGHTNESS and needs
 * write-settings permission. setupBrightnessSlider shows or hides the slider by that permission
 * and runs in onCreate and again in each onResume, so returning after granting it shows the
 * slider. The torch callback keeps the state of the first camera, and getCurrentStateForTorch
 * redraws the icon from it. Tapping the settings icon TAP_COUNT_TO_OPEN times within three seconds
 * opens SettingsActivity and finishes this tray.
 */
package com.allarel.onyphone;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import np.NPFog;

public class SettingsAirActivity extends BaseActivity {

    TextView txtStorageStatus;
    boolean currentTorchState = false;
    boolean isTorchModeAvailable = true;
    String cameraId;
    CameraManager mCameraManager;
    CameraManager.TorchCallback torchCallback;
    SeekBar brightnessControl;
    /**
     * The last brightness taken from the slider or set by the buttons. The buttons step from this
     * value and do not reread the system setting.
     */
    int currentBrightnessValue = 1;
    /**
     * Slider maximum and the upper clamp for brightnessUp.
     */
    static int maxBrightnessValue = 255;
    static int brightnessIncrementValue = 10;
    private AudioManager mAudioManager;
    /**
     * Filled from STREAM_MUSIC in onCreate, so it is 0 until then.
     */
    int maxVolumeValue = 0;
    int currentVolumeValue = 1;
    static int volumeIncrementValue = 1;
    SeekBar volumeControl;
    static int TAP_COUNT_TO_OPEN = 3;
    /**
     * Static, so the count is shared by every instance and survives activity recreation. Only the
     * tap timer and a completed sequence reset it.
     */
    static int tapCount = 0;
    private static MediaPlayer mediaPlayer;

    private void setupBrightnessSlider() {
        // Without write permission the slider is made invisible, which keeps its layout space.
        if (Settings.System.canWrite(this)) {
            brightnessControl.setVisibility(View.VISIBLE);
            // The listener from an earlier call is detached, so configuring the slider writes no
            // brightness; it is attached again below.
            brightnessControl.setOnSeekBarChangeListener(null);
            brightnessControl.setMax(maxBrightnessValue);
            brightnessControl.incrementProgressBy(brightnessIncrementValue);
            // Start the slider at the current screen brightness.
            try {
                currentBrightnessValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                // Values below 2 are raised to 2, for example a stored 0 shows as 2.
                if (currentBrightnessValue < 2)
                    currentBrightnessValue = 2;
                brightnessControl.setProgress(currentBrightnessValue);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            brightnessControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Snaps down to a multiple of brightnessIncrementValue and then raises it to
                    // at least 2; for example, 57 gives 50 and 5 gives 0, which becomes 2. The
                    // fromUser flag is ignored, so setProgress calls from the buttons also write
                    // through here. The buttons step on from the slider's position.
                    currentBrightnessValue = progress;
                    int calculatedBrightnessValue = (progress / brightnessIncrementValue) * brightnessIncrementValue;
                    if (calculatedBrightnessValue < 2)
                        calculatedBrightnessValue = 2;
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, calculatedBrightnessValue);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            brightnessControl.setVisibility(View.INVISIBLE);
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Steps from currentBrightnessValue. setProgress then fires the slider listener, which writes
     * its snapped value last. For example, from 15 the button writes 5, then the listener turns 5
     * into 0 and raises it to 2, so the screen ends at 2.
     */
    public void brightnessDown() {
        playClick();
        if (!Settings.System.canWrite(this)) {
            // Without permission a press only calls askForSettingsPermission and changes nothing.
            askForSettingsPermission();
        } else {
            currentBrightnessValue -= brightnessIncrementValue;
            // Only a result below 0 is clamped to 2. For example, 7 gives -3, which becomes 2,
            // while 12 gives 2 directly.
            if (currentBrightnessValue < 0) {
                currentBrightnessValue = 2;
            }
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBrightnessValue);
            brightnessControl.setProgress(currentBrightnessValue);
        }
    }

    public void brightnessUp() {
        playClick();
        if (!Settings.System.canWrite(SettingsAirActivity.this)) {
            askForSettingsPermission();
        } else {
            // For example, from 250 the result 260 is clamped to 255 and written, then
            // setProgress(255) lets the listener snap it down to 250.
            currentBrightnessValue += brightnessIncrementValue;
            if (currentBrightnessValue > maxBrightnessValue) {
                currentBrightnessValue = maxBrightnessValue;
            }
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBrightnessValue);
            brightnessControl.setProgress(currentBrightnessValue);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops torch updates before leaving, so no icon redraws run while the tray finishes.
        mCameraManager.unregisterTorchCallback(torchCallback);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the tray inflates with it.
        setTheme(getSelectedTheme());
        setContentView(R.layout.airsettings_quicktray);
        getWindow().setStatusBarColor(getResources().getColor(getSelectedThemeDarkColor(), getTheme()));
        ImageView img_close = findViewById(R.id.img_close);
        ImageView btn_back = findViewById(R.id.settings_back_container);
        CardView img_torch = findViewById(NPFog.d(2140128752));
        ImageView img_bright_down = findViewById(R.id.img_bright_down);
        ImageView img_bright_up = findViewById(R.id.img_bright_up);
        ImageView img_vol_down = findViewById(R.id.img_vol_down);
        ImageView img_vol_up = findViewById(R.id.img_vol_up);
        // Each control is wired only when the layout contains it, and a missing one is skipped.
        if (img_close != null) {
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon goes straight to onBackPressed without playClick, unlike
                    // btn_back, which goes through onClickBack.
                    onBackPressed();
                }
            });
        }
        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickBack();
                }
            });
        }
        if (img_torch != null) {
            img_torch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTorchClick();
                }
            });
        }
        if (img_bright_down != null) {
            img_bright_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    brightnessDown();
                }
            });
        }
        if (img_bright_up != null) {
            img_bright_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    brightnessUp();
                }
            });
        }
        if (img_vol_down != null) {
            img_vol_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    volumeDown();
                }
            });
        }
        if (img_vol_up != null) {
            img_vol_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    volumeUp();
                }
            });
        }
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Initialise Torch Manager
        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // The first-camera rule applies: if access fails or there is no camera, cameraId
            // stays null and no callback matches it.
            cameraId = mCameraManager.getCameraIdList()[0];
        } catch (CameraAccessException | ArrayIndexOutOfBoundsException e) {

        }
        torchCallback = new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // Remember the torch state of our camera and update the icon. A change also means
                // the torch is available again.
                if (cameraId.equals(SettingsAirActivity.this.cameraId)) {
                    SettingsAirActivity.this.currentTorchState = enabled;
                    SettingsAirActivity.this.isTorchModeAvailable = true;
                }
                getCurrentStateForTorch();
                super.onTorchModeChanged(cameraId, enabled);
            }

            @Override
            public void onTorchModeUnavailable(String cameraId) {
                if (cameraId.equals(SettingsAirActivity.this.cameraId)) {
                    SettingsAirActivity.this.isTorchModeAvailable = false;
                }
                super.onTorchModeUnavailable(cameraId);
            }
        };
        // With a null handler, callbacks arrive on the thread calling this, here the main thread.
        // The callback is unregistered in onBackPressed and onDestroy.
        mCameraManager.registerTorchCallback(torchCallback, null);

        brightnessControl = findViewById(R.id.sb_brightness);
        // Must follow the lookup above, because setupBrightnessSlider uses brightnessControl
        // directly.
        setupBrightnessSlider();

        // Volume Control Settings
        volumeControl = findViewById(R.id.sb_volume);
        this.mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // The slider starts at the current music volume, on a range from 0 to the stream maximum.
        currentVolumeValue = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolumeValue = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeControl.setMax(maxVolumeValue);
        volumeControl.setProgress(currentVolumeValue);
        volumeControl.incrementProgressBy(volumeIncrementValue);

        volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With volumeIncrementValue at 1 the snap leaves progress unchanged, so each
                // slider position is one volume step. Flag 0 sets the volume without showing the
                // system volume panel.
                int calculatedVolumeValue = (progress / volumeIncrementValue) * volumeIncrementValue;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, calculatedVolumeValue, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ImageView img_settings = findViewById(R.id.img_settings);
        // Taps must reach TAP_COUNT_TO_OPEN within this window, otherwise the count resets
        CountDownTimer tapCountdownTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                tapCount = 0;
            }
        };
        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClick();
                tapCount++;
                // The first tap shows a hint and starts the window, and the second tap only
                // counts. Taps at 0 s, 1 s and 2 s open settings. With taps at 0 s, 1 s and 3.5 s,
                // the timer resets the count at 3 s, so the last tap starts a new window.
                if(tapCount == 1){
                    showToast(getString(R.string.tap)  + " " + TAP_COUNT_TO_OPEN + " " + getString(R.string.times));
                    tapCountdownTimer.start();
                } else {
                    if (tapCount == TAP_COUNT_TO_OPEN) {
                        // Cancelling stops onFinish from firing later, and the count is reset here
                        // directly.
                        tapCountdownTimer.cancel();
                        tapCount = 0;
                        onClickAdvanceButton();
                    }
                }
            }
        });
        calculateStorageVolumes();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCameraManager.unregisterTorchCallback(torchCallback);
    }

    public void onClickBack() {
        playClick();
        onBackPressed();
    }

    /**
     * The tray finishes after starting SettingsActivity, so back from there does not return to
     * this tray.
     */
    public void onClickAdvanceButton() {
        playClick();
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the torch icon from the stored state and reapplies permission and current
        // brightness to the slider, since either may have changed while the tray was paused.
        getCurrentStateForTorch();
        setupBrightnessSlider();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Called from onResume and from the torch callback. It only reads currentTorchState, so a
     * change on another camera redraws the icon unchanged.
     */
    private void getCurrentStateForTorch() {
        ImageView img_torch = findViewById(NPFog.d(2140128424));
        // Does nothing when the view is absent.
        if (img_torch != null) {
            if (this.currentTorchState) {
                img_torch.setForeground(getDrawable(R.drawable.circular_button_cards_air_on));
            } else {
                img_torch.setForeground(getDrawable(R.drawable.circular_button_cards_air));
            }
        }
    }

    public void onTorchClick() {
        playClick();
        // A failing call is caught and ignored. The icon and currentTorchState change only when
        // the callback reports the new mode.
        try {
            // Toggles from the last state reported by the torch callback. Without a camera, or
            // while the camera reports the torch unavailable, taps do nothing.
            if (isTorchModeAvailable && cameraId != null) {
                mCameraManager.setTorchMode(cameraId, !this.currentTorchState);
            }
        } catch (CameraAccessException e) {
        }
    }

    public void volumeDown() {
        playClick();
        // Steps from the live STREAM_MUSIC volume, not the slider, so changes made elsewhere are
        // followed. The result is clamped at 0.
        currentVolumeValue = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - volumeIncrementValue;
        if (currentVolumeValue < 0) {
            currentVolumeValue = 0;
        }
        // setProgress fires the slider listener, which sets the same volume. The explicit call
        // below also covers a progress that did not change, when the listener does not fire.
        volumeControl.setProgress(currentVolumeValue);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolumeValue, 0);
    }

    public void volumeUp() {
        playClick();
        // Clamped to maxVolumeValue. For example, with a maximum of 15 and a volume of 15, the
        // result 16 becomes 15.
        currentVolumeValue = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + volumeIncrementValue;
        if (currentVolumeValue > maxVolumeValue) {
            currentVolumeValue = maxVolumeValue;
        }
        volumeControl.setProgress(currentVolumeValue);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolumeValue, 0);
    }

}
