package app.pnd.mediatracker;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.telrevan.filetransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewApplicationTrackerTest {

    @Test
    public void installedAppIsAnnouncedAndLaunchedFromItsLanding() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        packages.installPackage(game);
        ComponentName main = new ComponentName(game.packageName, "com.example.game.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        // Robolectric registers manifest receivers by action only, so a broadcast with package data
        // would match none; the receiver gets the system's intent the way Android hands it over.
        new NewApplicationTracker().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        Notification alert = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Game Installed Successfully", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        ApkLanding landing = TestSupport.launch(ApkLanding.class, shadowOf(alert.contentIntent).getSavedIntent()).get();
        assertTrue(TestSupport.shownText(landing).contains("Game\n"));
        landing.findViewById(R.id.btn_launch).performClick();
        assertEquals(main, TestSupport.nextStarted().getComponent());
        assertTrue(landing.isFinishing());
    }
}
