/*
 * Shows one installed app: its package name arrives as the "appPackage" intent extra, and the
 * app's icon and label are read from the PackageManager and shown. A button launches that app and
 * closes this screen. onCreate's order matters: packageName is read and init binds the views
 * before showAppIcon, showAppName and bindLaunchButton use them. After ads are initialised through
 * AdHandler, a banner view from it is added to the adsbanner container.
 */
package app.pnd.mediatracker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pnd.adshandler.AdHandler;

public class ApkLanding extends Activity {
    private String packageName;
    private ImageView appIcon;
    private TextView appNameView, appSizeView;
    private Button launchButton;

    private LinearLayout adsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apk_observer);

        new AdHandler().initAds(this);
        // getStringExtra returns null when the extra is absent, so every later lookup then
        // receives a null package name.
        packageName = getIntent().getStringExtra("appPackage");
        init();
        showAppIcon();
        showAppName();
        bindLaunchButton(packageName);

        adsContainer = findViewById(R.id.adsbanner);
        adsContainer.addView(new AdHandler().getBannerView(this));
    }

    /*
    @implements
        Launch third party application
   */
    private void bindLaunchButton(final String packageName) {
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getLaunchIntentForPackage returns null for a package with no launcher entry;
                    // startActivity then throws, and the catch below leaves this screen open.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    startActivity(intent);
                    // Reached only when startActivity returned normally, so the screen closes just
                    // after a launch.
                    finish();
                } catch (ActivityNotFoundException e) {

                } catch (Exception e) {

                }
            }
        });
    }

    /*
      @implements
          Displays the name of application on screen
     */
    private void showAppName() {
        String appName = getAppLabel(this,packageName);
        appNameView.setText(appName);
    }

    /*
  @implements
      Displays the icon of application on screen
   */
    private void showAppIcon() {
        try {
            // If the package is not installed, the exception is logged and the layout's own image
            // stays.
            Drawable icon = getPackageManager().getApplicationIcon(packageName);
            appIcon.setImageDrawable(icon);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
    @implements
        Initialise Views
   */
    private void init() {
        appIcon = findViewById(R.id.iv_app);
        appNameView = findViewById(R.id.app_name);
        appSizeView = findViewById(R.id.app_size);
        launchButton = findViewById(R.id.btn_launch);
    }

    /*
     @implements
         Get the name of application
    */
    private String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String applicationName = null;
        try {
            // getApplicationLabel returns a CharSequence that is cast to String here; on
            // NameNotFoundException the method returns null, and setText(null) then shows empty
            // text.
            applicationName = (String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationName;
    }
}
