/*
 * Checks the alert shown when a new app is installed. A fake package with a launcher activity is
 * registered in the shadow package manager, and PACKAGE_ADDED intents are handed straight to the
 * receiver. The notification's tap intent opens the APK landing, whose launch button must start
 * the app's launcher activity and close the landing.
 */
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

    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs an app with a launcher activity; returns that activity. */
    private ComponentName install(String packageName, String label) {
        // Each call adds one package. The label is set as nonLocalizedLabel, so the package
        // manager returns it as is, with no resource lookup.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without a MAIN/LAUNCHER filter, a lookup of the package's launch activity would find
        // nothing to start.
        packages.addIntentFilterForActivity(main, launcher);
        return main;
    }

    @Test
    public void installedAppIsAnnouncedAndLaunchedFromItsLanding() {
        install("com.example.game", "Game");
        ComponentName main = install("com.example.calc", "Calculator");

        // Robolectric registers manifest receivers by action only, so a broadcast with package data
        // would match none; the receiver gets the system's intent the way Android hands it over.
        for (String installed : new String[]{"com.example.game", "com.example.calc"}) // two in a row
            new NewApplicationTracker().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + installed)));
        // The notification read back is expected to name Calculator, the second of the two
        // packages sent.
        Notification alert = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Calculator Installed Successfully", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        ApkLanding landing = TestSupport.launch(ApkLanding.class, shadowOf(alert.contentIntent).getSavedIntent()).get();
        assertTrue(TestSupport.shownText(landing).contains("Calculator\n"));
        landing.findViewById(R.id.btn_launch).performClick();
        // The landing must start the exact component registered for the package, then finish.
        assertEquals(main, TestSupport.nextStarted().getComponent());
        assertTrue(landing.isFinishing());
    }
}
