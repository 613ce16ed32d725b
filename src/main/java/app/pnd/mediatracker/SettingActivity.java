/*
 * Shows four switches bound to the image, video, audio and app alert flags in TrackerPrefs, plus
 * an ad banner. Each switch is first set from its stored flag and then given a listener that
 * writes every toggle straight back, and the media observers and the install receiver check these
 * flags on each event they handle.
 */
package app.pnd.mediatracker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.pnd.adshandler.AdHandler;

//activity where the user turns tracking of each media type on or off
public class SettingActivity extends AppCompatActivity {

    private Switch photoSwitch;
    private Switch videoSwitch;
    private Switch musicSwitch;

    private Switch apkSwitch;
    private TrackerPrefs prefs;
    private LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_setting);
        getSupportActionBar().setHomeButtonEnabled(true);

        adContainer = findViewById(R.id.adsbanner);
        adContainer.addView(new AdHandler().getBannerView(this));

        prefs = new TrackerPrefs(this);

        //Chech User Preferences
        photoSwitch = findViewById(R.id.switchPhoto);
        videoSwitch = findViewById(R.id.switchVideo);
        musicSwitch = findViewById(R.id.switchMusic);
        apkSwitch = findViewById(R.id.switchAPK);

        // Checked states are set before any listener is attached, so loading the stored values
        // does not fire onCheckedChanged and write them back.
        photoSwitch.setChecked(prefs.isImageAlertEnabled());
        videoSwitch.setChecked(prefs.isVideoAlertEnabled());
        musicSwitch.setChecked(prefs.isAudioAlertEnabled());
        apkSwitch.setChecked(prefs.isAppAlertEnabled());

        //setting up listeners
        photoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                //Save the settings option
                System.out.println("if switch is checked " + b);
                // Writes on every change with no separate save step, so the stored flag always
                // matches the switch state b; the other three listeners follow the same pattern.
                if (b) {
                    prefs.setImageAlertEnabled(true);
                } else {
                    prefs.setImageAlertEnabled(false);
                }

            }
        });

        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    prefs.setVideoAlertEnabled(true);
                } else {
                    prefs.setVideoAlertEnabled(false);
                }
            }
        });

        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    prefs.setAudioAlertEnabled(true);
                } else {
                    prefs.setAudioAlertEnabled(false);
                }
            }
        });

        apkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    prefs.setAppAlertEnabled(true);
                } else {
                    prefs.setAppAlertEnabled(false);
                }
            }
        });

    }


}
