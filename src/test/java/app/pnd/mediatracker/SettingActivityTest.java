/*
 * Checks that the settings switches survive a relaunch, and that turning off photos and APKs stops
 * both kinds of alert. After the switches change, the tracker is started, an image row is inserted
 * and a package-added intent is received; no notification may follow.
 */
package app.pnd.mediatracker;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Switch;

import com.telrevan.filetransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchesPersistAndSwitchedOffAlertsPostNothing() throws Exception {
        SettingActivity screen = TestSupport.launch(SettingActivity.class, null).get();
        Switch photo = screen.findViewById(R.id.switchPhoto);
        // Photo alerts start switched on, so this click turns them off.
        assertTrue(photo.isChecked());
        photo.performClick();
        screen.findViewById(R.id.switchAPK).performClick();

        // A fresh launch must read the saved states back, with the untouched video switch still
        // on.
        SettingActivity again = TestSupport.launch(SettingActivity.class, null).get();
        assertFalse(((Switch) again.findViewById(R.id.switchPhoto)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switchAPK)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switchVideo)).isChecked());

        Application app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        Robolectric.buildService(MediaTracker.class, new Intent(app, MediaTracker.class)).create().startCommand(0, 1);
        FakeMediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                TestSupport.writeFile("DCIM/new.png", new byte[10]), "image/png");
        // Handed straight to the receiver, as in NewApplicationTrackerTest, because a broadcast
        // carrying package data would reach no manifest receiver here.
        new NewApplicationTracker().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
        // Zero notifications covers both checks: the image alert and the install alert must each
        // be suppressed.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
    }
}
