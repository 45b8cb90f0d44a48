/*
 * Runs a quick-settings panel for SettingsActivity: five tiles (Wi-Fi, Bluetooth, airplane mode,
 * torch, Do Not Disturb) whose borders show on or off, plus brightness and media-volume sliders
 * with step buttons. onViewCreated wires the click listeners, sets up both sliders, draws each
 * tile's current state from system settings or the activity, and then registers a local receiver
 * so later "OP_STATE_INTENT" broadcasts redraw borders through toggleStates. Four tiles open
 * system settings screens, while the torch tile switches the flashlight through the activity's
 * camera manager. Brightness is written only while the app may write system settings.
 */
package com.allarel.onyphone;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraAccessException;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import np.NPFog;

/**
 * Must be hosted by a SettingsActivity: onAttach casts the host, and the methods below use its
 * audio manager, camera fields, torch state and click sound.
 */
public class QuickSettingsFragment extends Fragment {

  private SettingsActivity activity;
  /**
   * Step for the brightness buttons and for the rounding in the slider listener; being static, it
   * is shared by every instance.
   */
  static int brightnessIncrementValue = 10;
  /**
   * Slider maximum and ceiling for brightnessUp, matching the 0 to 255 range of SCREEN_BRIGHTNESS.
   */
  static int maxBrightnessValue = 255;
  static int volumeIncrementValue = 1;

  /**
   * Shared by the slider listener and both brightness buttons, so each tap steps from wherever the
   * slider was last left.
   */
  int currentBrightnessValue = 1;
  /**
   * Read from the music stream in onViewCreated; it stays 0 until then, and volumeUp clamps to it.
   */
  int maxVolumeValue = 0;
  int currentVolumeValue = 1;
  /**
   * Created once by registerForState and kept until onDestroy, so a recreated view does not
   * register a second receiver.
   */
  private BroadcastReceiver stateReceiver;
  private Context mContext;

  SeekBar brightnessControl, volumeControl;

  private void getCurrentStateForBT() {
    // A device without Bluetooth has no default adapter and shows the tile as off.
    if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
      // blutooth is on
      toggleStates("BT", "ON");
    } else {
      // bluetooth is off
      toggleStates("BT", "OFF");
    }
  }

  private void getCurrentStateForDND() {
    int mode = 0;
    try {
      mode = Settings.Global.getInt(activity.getApplicationContext().getContentResolver(), "zen_mode");
    } catch (Settings.SettingNotFoundException e) {
      // treated as DND off
    }
    // Any nonzero zen mode lights the border, whichever level of Do Not Disturb it is.
    if (mode != 0) {
      toggleStates("DND", "ON");
    } else {
      toggleStates("DND", "OFF");
    }
  }

  private void getCurrentStateForFlight() {
    // The default 0 covers a device that has no such setting, which shows the tile as off.
    int mode = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    if (mode != 0) {
      toggleStates("FLIGHT", "ON");
    } else {
      toggleStates("FLIGHT", "OFF");
    }
  }

  private void getCurrentStateForTorch() {
    // Reads the state the activity last recorded rather than querying the camera.
    if (activity.currentTorchState) {
      toggleStates("TORCH", "ON");
    } else {
      toggleStates("TORCH", "OFF");
    }
  }

  private void getCurrentStateForWiFi() {
    WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    boolean currentWiFiState = wm.isWifiEnabled();

    if (currentWiFiState) {
      // wifi is on
      toggleStates("WIFI", "ON");

    } //end if
    else {
      // wifi is off
      toggleStates("WIFI", "OFF");

    } // end else
  }

  private void registerForState() {
    if (stateReceiver == null) {
      stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Each broadcast carries the tile key in "type" and the state in "status"; a missing
          // extra arrives as null and toggleStates drops it.
          String which = intent.getStringExtra("type");
          Log.d("QSF", "Here on Quick Fragment");
          String status = intent.getStringExtra("status");
          toggleStates(which, status);
        }
      };

      // Only broadcasts sent through the app's LocalBroadcastManager reach this receiver;
      // onDestroy unregisters through the same instance.
      LocalBroadcastManager.getInstance(activity.getApplicationContext())
        .registerReceiver(stateReceiver,
                          new IntentFilter("OP_STATE_INTENT"));
    }
  }

  private void setupBrightnessSlider() {
    // Without permission to write system settings the slider is hidden and left unconfigured;
    // because onResume calls this again, it reappears once the permission is granted.
    if (Settings.System.canWrite(mContext)) {
      brightnessControl.setVisibility(View.VISIBLE);
    } else {
      brightnessControl.setVisibility(View.INVISIBLE);
      return;
    }
    // The listener from an earlier call is detached first, so configuring the slider writes no
    // brightness; the listener is attached again below.
    brightnessControl.setOnSeekBarChangeListener(null);
    brightnessControl.setMax(maxBrightnessValue);
    brightnessControl.incrementProgressBy(brightnessIncrementValue);

    try {
      // A stored brightness below 2 is raised to 2, the same floor the listener writes.
      currentBrightnessValue = Settings.System.getInt(mContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
      if (currentBrightnessValue < 2) {
        currentBrightnessValue = 2;
      }
      // No listener is attached yet, so this writes nothing back.
      brightnessControl.setProgress(currentBrightnessValue);
    } catch (Settings.SettingNotFoundException e) {
      // If the setting is absent, the slider keeps its old position and currentBrightnessValue its
      // previous value.
      e.printStackTrace();
    }

    brightnessControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Rounds down to a step of brightnessIncrementValue with a floor of 2: progress 57 gives
        // 50, and progress 7 gives 0 and then 2. fromUser is not checked, so this also runs for
        // setProgress calls made in code. The buttons step on from the slider's position.
        currentBrightnessValue = progress;
        int finalValue = (progress / brightnessIncrementValue)  * brightnessIncrementValue;
        if (finalValue < 2) {
          finalValue = 2;
        }
        android.provider.Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, finalValue);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

  }

  /**
   * Redraws one tile's border: which picks the tile by a case-insensitive key (WIFI, TORCH, BT,
   * FLIGHT, DND), and a status of ON in any case gives the on border while any other status gives
   * the off one. Returns early when there is no view, as when a broadcast arrives after the view
   * is gone, or when either argument is null; an unknown key changes nothing.
   */
  private void toggleStates(String which, String status) {
    if (getView() == null) return;
    ImageView wifiBorder = getView().findViewById(R.id.wifi_border);
    ImageView bluetoothBorder = getView().findViewById(R.id.bluetooth_border);
    ImageView flightModeBorder = getView().findViewById(R.id.flightMode_border);
    ImageView dndBorder = getView().findViewById(R.id.donotdisturb_border);
    ImageView torchBorder = getView().findViewById(R.id.torch_border);

    if (which == null) return;
    if (status == null) return;

    ImageView targetBorder = null;
    if (which.equalsIgnoreCase("WIFI")) {
      targetBorder = wifiBorder;
    } else if (which.equalsIgnoreCase("TORCH")) {
      targetBorder = torchBorder;
    } else if (which.equalsIgnoreCase("BT")) {
      targetBorder = bluetoothBorder;
    } else if (which.equalsIgnoreCase("FLIGHT")) {
      targetBorder = flightModeBorder;
    } else if (which.equalsIgnoreCase("DND")) {
      targetBorder = dndBorder;
    }

    if (targetBorder != null) {
      if (status.equalsIgnoreCase("ON")) {
        targetBorder.setForeground(activity.getDrawable(R.drawable.border_on));
      } else {
        targetBorder.setForeground(activity.getDrawable(R.drawable.border_off));
      }
    }
  }

  public void brightnessDown() {
    playClick();
    // Without write permission the tap only asks the activity to request it and changes nothing.
    if (!Settings.System.canWrite(mContext)) {
      activity.askForSettingsPermission();
      return;
    }

    // Steps from the slider's position, which the slider listener keeps in currentBrightnessValue.
    currentBrightnessValue = currentBrightnessValue - brightnessIncrementValue;
    // Only a negative result is reset to 2: from 5 the step gives -5 and then 2, while from 11 it
    // gives 1, which is written before the slider listener writes 2.
    if (currentBrightnessValue < 0) {
      currentBrightnessValue = 2;
    }

    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBrightnessValue);
    // When the position changes, setProgress fires the slider listener, which stores the new
    // progress and writes its rounded value over the one just written.
    brightnessControl.setProgress(currentBrightnessValue);
  }

  public void brightnessUp() {
    playClick();
    if (!Settings.System.canWrite(mContext)) {
      activity.askForSettingsPermission();
      return;
    }

    // From 57 this writes 67, and setProgress then makes the listener write 60; from 250 the sum
    // 260 is clamped to 255 and the listener writes 250.
    currentBrightnessValue = currentBrightnessValue + brightnessIncrementValue;
    if (currentBrightnessValue > maxBrightnessValue) {
      currentBrightnessValue = maxBrightnessValue;
    }

    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBrightnessValue);
    brightnessControl.setProgress(currentBrightnessValue);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Both references are kept for later callbacks; the cast throws ClassCastException unless the
    // host is a SettingsActivity.
    mContext = context;
    activity = (SettingsActivity) getActivity();
  }

  public void onBlueToothClick() {
    playClick();
    // Any failure to start the settings screen, such as no activity handling the intent, shows a
    // toast instead of crashing.
    try {
      startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
    } catch (Exception e) {
      Toast.makeText(activity, getString(R.string.no_manager) + " " + getString(R.string.bt_title), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The last two arguments ensure LayoutParams are inflated properly.
    return inflater.inflate(R.layout.fragment_quick_settings, container, false);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering happens here rather than when the view is destroyed, so the receiver can
    // outlive the view and toggleStates' view check covers that gap. An IllegalArgumentException
    // from unregistering is ignored.
    try {
      if (stateReceiver != null) {
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(stateReceiver);
      }
    } catch(IllegalArgumentException e) {
    } //end catch
  }

  public void onDnDClick() {
    playClick();
    try {
      // Opens the priority Do Not Disturb screen by its action string; a failure shows the same
      // toast as the other tiles.
      startActivity(new Intent("android.settings.ZEN_MODE_PRIORITY_SETTINGS"));
    } catch (Exception e) {
      Toast.makeText(activity, getString(R.string.no_manager) + " " + getString(R.string.bt_title), Toast.LENGTH_LONG).show();
    }
  }

  public void onFlightModeClick() {
    playClick();
    try {
      startActivity(new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    } catch (Exception e) {
      Toast.makeText(activity, getString(R.string.no_manager) + " " + getString(R.string.bt_title), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs again on every resume, so coming back from the permission screen shows or hides the
    // slider and re-reads the brightness.
    setupBrightnessSlider();
  }

  public void onTorchClick() {
    playClick();
    try {
      if (activity.isTorchModeAvailable && activity.cameraId != null) {
        // Requests the opposite of the state the activity last recorded. Without a camera, or on a
        // CameraAccessException, the click has no visible effect.
        activity.mCameraManager.setTorchMode(activity.cameraId, !activity.currentTorchState);
      }
    } catch (CameraAccessException e) {
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    final ImageView wifiTile = getView().findViewById(R.id.wifi);
    final ImageView bluetoothTile = getView().findViewById(R.id.bluetooth);
    final ImageView flightModeTile = getView().findViewById(R.id.flightMode);
    final ImageView torchTile = getView().findViewById(R.id.torch);
    final ImageView doNotDisturbTile = getView().findViewById(R.id.donotdisturb);
    final ImageView brightnessDown = getView().findViewById(R.id.brightness_down);
    final ImageView brightnessUp = getView().findViewById(R.id.brightness_up);
    final ImageView volumeDown = getView().findViewById(R.id.volume_down);
    final ImageView volumeUp = getView().findViewById(R.id.volume_up);

    // Each listener is attached only if the layout contains that view, so a layout lacking a
    // control still loads.
    if (wifiTile != null) {
      wifiTile.setOnClickListener(new ImageView.OnClickListener() {
        public void onClick(View v) {
          onWifiClick();
        }
      });
    }
    if (bluetoothTile != null) {
      bluetoothTile.setOnClickListener(new ImageView.OnClickListener() {
        public void onClick(View v) {
          onBlueToothClick();
        }
      });
    }
    if (flightModeTile != null) {
      flightModeTile.setOnClickListener(new ImageView.OnClickListener() {
        public void onClick(View v) {
          onFlightModeClick();
        }
      });
    }
    if (torchTile != null) {
      torchTile.setOnClickListener(new ImageView.OnClickListener() {
        public void onClick(View v) {
          onTorchClick();
        }
      });
    }
    if (doNotDisturbTile != null) {
      doNotDisturbTile.setOnClickListener(new ImageView.OnClickListener() {
        public void onClick(View v) {
          onDnDClick();
        }
      });
    }
    if (brightnessDown != null) {
      brightnessDown.setOnClickListener(new ImageView.OnClickListener() {
        public void onClick(View v) {
          brightnessDown();
        }
      });
    }
    if (brightnessUp != null) {
      brightnessUp.setOnClickListener(new ImageView.OnClickListener() {
        public void onClick(View v) {
          brightnessUp();
        }
      });
    }
    if (volumeDown != null) {
      volumeDown.setOnClickListener(new ImageView.OnClickListener() {
        public void onClick(View v) {
          volumeDown();
        }
      });
    }
    if (volumeUp != null) {
      volumeUp.setOnClickListener(new ImageView.OnClickListener() {
        public void onClick(View v) {
          volumeUp();
        }
      });
    }

    // Brightness is set up here and again in onResume; the volume slider is set up only here.
    brightnessControl = getView().findViewById(R.id.brightness_control);
    setupBrightnessSlider();

    volumeControl = getView().findViewById(R.id.volume_control);
    // The buttons step from the stream's level at each tap, so a drag or the volume keys count.
    currentVolumeValue = activity.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    maxVolumeValue = activity.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // The listener below is not yet attached, so this first setProgress changes no volume.
    volumeControl.setMax(maxVolumeValue);
    volumeControl.setProgress(currentVolumeValue);
    volumeControl.incrementProgressBy(volumeIncrementValue);

    volumeControl.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With a step of 1 the rounding leaves progress unchanged; flags 0 set the volume without
        // showing the system volume panel or playing a sound.
        int finalValue = (progress / volumeIncrementValue) * volumeIncrementValue;
        activity.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalValue, 0);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    // Initial states are drawn before the receiver is registered; broadcasts after that keep the
    // borders current.
    getCurrentStateForWiFi();
    getCurrentStateForBT();
    getCurrentStateForFlight();
    getCurrentStateForTorch();
    getCurrentStateForDND();
    registerForState();
  }

  public void onWifiClick() {
    playClick();
    try {
      // On Android 10 and later a Wi-Fi panel opens over the app; earlier versions open the full
      // Wi-Fi settings screen.
      if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        startActivity(new Intent(Settings.Panel.ACTION_WIFI));
      } else {
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
      }
    } catch (Exception e) {
      Toast.makeText(activity, getString(R.string.no_manager) + " " + getString(R.string.bt_title), Toast.LENGTH_LONG).show();
    }
  }

  void playClick() {
    // Delegates to the activity so every tap uses its click sound.
    activity.playClick();
  }

  public void volumeDown() {
    playClick();
    // Steps from the stream's live level, not the slider: at level 0 the result -1 is clamped to
    // 0.
    currentVolumeValue = activity.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - volumeIncrementValue;
    if (currentVolumeValue < 0) {
      currentVolumeValue = 0;
    }
    // When the position changes, setProgress fires the slider listener, which writes the same
    // level; the next line sets it as well, covering the case where the position did not change.
    volumeControl.setProgress(currentVolumeValue);
    activity.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolumeValue, 0);
  }

  public void volumeUp() {
    playClick();
    // With a maximum of 15 at level 15, the sum 16 is clamped back to 15, so further taps at the
    // top change nothing.
    currentVolumeValue = activity.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + volumeIncrementValue;
    if (currentVolumeValue > maxVolumeValue) {
      currentVolumeValue = maxVolumeValue;
    }
    volumeControl.setProgress(currentVolumeValue);
    activity.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolumeValue, 0);
  }
}
