package app.pnd.mediatracker;

import android.os.Bundle;
import android.support.v7.app.e;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.pnd.adshandler.AdHandler;
import app.pnd.mediatracker.Res.Ids;
import app.pnd.mediatracker.Res.Layouts;

//activity where the user turns tracking of each media type on or off
public class SettingActivity extends e {

    private Switch photoSwitch;
    private Switch videoSwitch;
    private Switch musicSwitch;

    private Switch apkSwitch;
    private TrackerPrefs prefs;
    private LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.media_setting);
        // The action bar from getSupportActionBar() must exist for this call, so the layout and
        // theme have to provide one.
        getSupportActionBar().setHomeButtonEnabled(true);

        adContainer = (LinearLayout) findViewById(Ids.adsbanner);
        // The banner is added to the layout's adsbanner container, so that container must exist in
        // media_setting.
        adContainer.addView(new AdHandler().getBannerView(this));

        prefs = new TrackerPrefs(this);

        //Chech User Preferences
        photoSwitch = (Switch) findViewById(Ids.switchPhoto);
        videoSwitch = (Switch) findViewById(Ids.switchVideo);
        musicSwitch = (Switch) findViewById(Ids.switchMusic);
        apkSwitch = (Switch) findViewById(Ids.switchAPK);

        // The switches take their saved values before the listeners are attached, so this initial
        // setChecked does not write back to prefs.
        photoSwitch.setChecked(prefs.isPhotoEnabled());
        videoSwitch.setChecked(prefs.isVideoEnabled());
        musicSwitch.setChecked(prefs.isMusicEnabled());
        apkSwitch.setChecked(prefs.isApkEnabled());

        //setting up listeners
        photoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                //Save the settings option
                System.out.println("if switch is checked " + b);
                if (b) {
                    prefs.setPhotoEnabled(true);
                } else {
                    prefs.setPhotoEnabled(false);
                }

            }
        });

        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    prefs.setVideoEnabled(true);
                } else {
                    prefs.setVideoEnabled(false);
                }
            }
        });

        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    prefs.setMusicEnabled(true);
                } else {
                    prefs.setMusicEnabled(false);
                }
            }
        });

        apkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    prefs.setApkEnabled(true);
                } else {
                    prefs.setApkEnabled(false);
                }
            }
        });

    }


}
