/*
 * Started service that adds a Home button as an overlay window in onCreate and removes it in
 * onDestroy. Tapping the button brings LauncherActivity forward. The static flag lets other code
 * learn whether the button is showing without binding to the service.
 */
package com.allarel.onyphone.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.allarel.onyphone.LauncherActivity;
import com.allarel.onyphone.R;

/**
 * The virtual home button: while the service runs, a small button floats over other apps, and a
 * tap on it opens the home screen.
 */
public class AssistiveTouchService extends Service {

    /**
     * Set true in onCreate and false in onDestroy. Because it is static, it resets to false
     * whenever the process restarts.
     */
    public static boolean isRunning = false;

    private WindowManager windowManager;
    private View homeButton;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so it offers no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        Button button = new Button(this);
        button.setText(R.string.home);
        button.setBackgroundResource(R.drawable.circular_button_cards_air);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK is needed because the service starts the activity from a non-activity
                // context.
                startActivity(new Intent(AssistiveTouchService.this, LauncherActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        homeButton = button;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(homeButton, params);
    }

    @Override
    public void onDestroy() {
        // The view is removed before the flag is cleared, because a window left attached after the
        // service stops would leak.
        windowManager.removeView(homeButton);
        isRunning = false;
        super.onDestroy();
    }
}
