/*
 * Routes a launch by which string extra the intent carries, then requests runtime permissions one
 * at a time before opening TermsPolicyActivity. type2 opens a URI in another app and type3 hands
 * its text to InAppPrompt; both finish here without the permission chain unless the type2 launch
 * throws. Otherwise checkPermissionsAndProceed asks for the first missing permission, and each
 * grant re-enters it through onRequestPermissionsResult, so the chain moves forward one permission
 * per round. A denial shows a dialog that opens app settings and sets pendingSettingsReturn, which
 * makes onResume rerun the check when the user returns. launchKey, picked from type4 to type7, is
 * forwarded under "key" once every check passes.
 */
package com.telrevan.filetransfer.firebase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import app.pnd.mediatracker.MediaTracker;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.activity.TermsPolicyActivity;

public class FireBase extends AppCompatActivity {

    /**
     * Created lazily by requestPermission and used both as the whole content view and as the
     * Snackbar anchor; null until the first permission request.
     */
    private ImageView permissionImage;
    /**
     * Name of the first type4 to type7 extra present, or empty when none is; sent as the "key"
     * extra to TermsPolicyActivity.
     */
    String launchKey = "";
    /**
     * Set only when the user taps Enable in the denial dialog, so that onResume reruns the
     * permission check after a trip to the settings screen.
     */
    boolean pendingSettingsReturn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is started on every creation, before any extra is inspected, so it starts
        // whichever route follows.
        startService(new Intent(this, MediaTracker.class));


        Intent intent = getIntent();

        // Check if any arguments are supplied or not.
        if (getIntent() != null) {

            // type1: proceed straight to the permission checks

            if (intent.getStringExtra("type1") != null) {
                proceed();
            }

            /*  type2 carries a URI that is opened with a VIEW intent; this activity
             * then finishes. If opening fails, proceed normally.
             */
            else if (intent.getStringExtra("type2") != null) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse(intent.getStringExtra("type2")));
                    startActivity(i);
                    // finish() after startActivity takes this activity off the back stack once the
                    // viewer opens.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the URI cannot be opened, for example when no app handles it, the launch
                    // falls back to the permission chain.
                    proceed();
                }
            }
            /* If type3 is supplied, this app will open an activity InAppPrompt that prompt
             * user with supplied image and actions after a click.
            */
            else if (intent.getStringExtra("type3") != null) {
                Intent i = new Intent(this, InAppPrompt.class);
                // The whole type3 string is passed unchanged; InAppPrompt splits it on commas. The
                // permission chain is skipped on this route.
                i.putExtra(InAppPrompt.KEY_TEXT, intent.getStringExtra("type3"));
                startActivity(i);
                finish();
            }

            /*
             * type4 to type7 only record which extra was present; the name is passed
             * on to TermsPolicyActivity.
             */
            else {
                // The extras are tested in order and the first one present wins; when none is
                // present launchKey stays empty and the launch still proceeds.
                if (intent.getStringExtra("type4") != null) {
                    launchKey = "type4";
                } else if (intent.getStringExtra("type5") != null) {
                    launchKey = "type5";
                } else if (intent.getStringExtra("type6") != null) {
                    launchKey = "type6";
                } else if (intent.getStringExtra("type7") != null) {
                    launchKey = "type7";
                }
                proceed();
            }
        } else {
            proceed();
        }
    }


    /**
     * Continues the normal launch by checking the required permissions.
     */
    private void proceed() {
        // Runtime permissions required to use SHAREall
        checkPermissionsAndProceed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from the settings screen triggers a recheck; a plain resume, such as after
        // the system permission dialog closes, must not start a second request.
        if (pendingSettingsReturn) {
            checkPermissionsAndProceed();
        }

        // Cleared on every resume so the flag serves a single return from settings.
        pendingSettingsReturn = false;
    }

    /**
     * Checks permissions in a fixed order and requests only the first one missing, then returns;
     * the grant callback calls this again. For example, with GET_ACCOUNTS granted but
     * WRITE_EXTERNAL_STORAGE missing, only the second branch runs in this pass. When all pass,
     * TermsPolicyActivity opens and this activity finishes.
     */
    private void checkPermissionsAndProceed() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.GET_ACCOUNTS, "Allows an application to read your account name.");
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "Allows an application to write into external storage");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, "Allows an application to read from external storage.");
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.INTERNET, "Allows an application to fetch new updates.");
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.ACCESS_WIFI_STATE, "Allows an application to check WiFi status while connecting to device.");
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, "Allows an application to check WiFi status while connecting to device.");
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.CHANGE_WIFI_STATE, "Allows an application to connect to other device through WiFi.");
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.CHANGE_NETWORK_STATE, "Allows an application to connect to other device through WiFi.");
        } else {
            startActivity(new Intent(this, TermsPolicyActivity.class).putExtra("key", launchKey));
            finish();
        }
    }

    /**
     * Every request uses request code 100, the only code onRequestPermissionsResult handles, and
     * carries a single permission.
     */
    private void requestPermission(final String permission, String rationaleText) {

        // Show the app icon as content the first time a permission is requested
        if (permissionImage == null) {
            permissionImage = new ImageView(this);
            permissionImage.setBackgroundColor(Color.WHITE);
            permissionImage.setImageResource(R.drawable.app_icon);
            setContentView(permissionImage);
        }

        // True after the user has denied this permission before; the indefinite Snackbar then
        // stays until OK is tapped, which sends the actual request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

            Snackbar.make(permissionImage, rationaleText, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(FireBase.this, new String[]{permission}, 100);
                        }
                    })
                    .show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Only the first result is read because each request holds one permission; an
                // empty result array, as from an interrupted request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionsAndProceed();
                } else {
                    // Enable is the only button offered; it records pendingSettingsReturn before
                    // leaving so the chain resumes from onResume.
                    AlertDialog dialog = new AlertDialog.Builder(FireBase.this).create();
                    dialog.setTitle("Required Permissions");
                    dialog.setMessage("Please allow required permissions to use SHAREall." +
                            "\nGo to App->Permissions and then enable all permissions.");
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Enable",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    pendingSettingsReturn = true;
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A package URI for this app makes the settings action open
                                    // this app's own details page.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    dialog.show();
                }
                break;
        }
    }
}
