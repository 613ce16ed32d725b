/*
 * Full-screen prompt that shows a title passed in the "_permission_title" extra and animates a
 * switch to show how to turn it on. While the screen is resumed, a Timer toggles the switch once a
 * second on the main thread, and the hand image shakes each time the switch turns on. The timer is
 * cancelled on pause and on destroy, and any touch that reaches the activity closes it.
 */
package com.telrevan.filetransfer.permissionpromp;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.filetransfer.R;

import java.util.Timer;
import java.util.TimerTask;

public class PermissionActivity extends AppCompatActivity {

    SwitchCompat permissionSwitch;
    private TextView titleView;
    private ImageView handImage;
    private Animation shakeAnimation;
    private String title = "";
    private Handler handler;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_activity);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        permissionSwitch = this.findViewById(R.id.permission_switch);
        titleView = findViewById(R.id.permission_title);
        handImage = this.findViewById(R.id.handImage);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_anim);

        // The user cannot toggle the switch; only the timer changes it.
        permissionSwitch.setClickable(false);

        // With no extras at all, the exception is swallowed and title stays ""; with extras but no
        // such key, title becomes null and the check below skips setText.
        try {
            title = getIntent().getExtras().getString("_permission_title");
        } catch (Exception e) {

        }

        if (title != null)
            titleView.setText(title);

    }

    @Override
    protected void onResume() {
        super.onResume();
        startSwitchAnimation();
    }

    // Toggles the switch every second; the hand shakes each time it turns on.
    private void startSwitchAnimation() {
        // A fresh Timer and Handler are created on each resume, because onPause cancels the
        // previous timer.
        timer = new Timer();
        handler = new Handler();
        final TimerTask toggleTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the view changes are posted to the
                // main-thread handler.
                handler.post(new Runnable() {
                    public void run() {
                        if (permissionSwitch.isChecked()) {
                            permissionSwitch.setChecked(false);
                        } else if (!permissionSwitch.isChecked()) {
                            permissionSwitch.setChecked(true);
                            handImage.startAnimation(shakeAnimation);
                        }
                    }
                });
            }
        };
        // No initial delay and a 1000 ms period: starting unchecked, the switch turns on at 0 s,
        // off at 1 s and on again at 2 s.
        timer.schedule(toggleTask, 0, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops future ticks; a toggle already posted to the handler still runs.
            timer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            timer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event the activity receives closes the prompt and is consumed by returning
        // true.
        finish();
        return true;
    }
}
