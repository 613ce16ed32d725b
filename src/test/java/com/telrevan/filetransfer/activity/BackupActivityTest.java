/*
 * Exercises the app-backup screen under Robolectric. setUp registers two fake packages whose APK
 * files really exist on the emulated external storage, saves MyBackups as the profile's storage
 * path, and launches the activity. The helpers find rows in the current pager fragment's list by
 * their shown text and click views, and each call ends with TestSupport.settle so queued work
 * finishes before the asserts run. The tests cover case-insensitive search on the installed tab,
 * copying an APK and then installing or deleting it from the second tab, and sharing the chosen
 * APKs followed by a long press that opens details.
 */
package com.telrevan.filetransfer.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;
import com.telrevan.filetransfer.fmanager.utils.ItemCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    /**
     * Rebuilt in setUp for each test, after both packages are installed.
     */
    private BackupActivity activity;
    /**
     * The backup test expects the copied APK in this folder, which setUp saves as the profile's
     * storage path, rather than under archiveDir.
     */
    private final File savedFolder = new File(Environment.getExternalStorageDirectory(), "MyBackups");

    /** Installs an app whose APK is a real file under external storage. */
    public static void install(String label, String packageName, byte[] apk) throws Exception {
        // The shadow package manager gets only the fields set here: the package name on both
        // objects, a non-localized label used as the shown name, and a sourceDir that names a real
        // file so the backup has bytes to copy.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The file name is the package name, which is why the share test checks that a URI ends
        // with "com.example.alpha.apk".
        info.applicationInfo.sourceDir = TestSupport.writeFile("apps/" + packageName + ".apk", apk).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() throws Exception {
        // archiveDir at its default, as after a restart; the folder chosen in Settings is saved.
        BackupActivity.archiveDir = new File(Environment.getExternalStorageDirectory(), "Archived").getPath();
        // Set before the launch below so the activity sees this folder from its first start.
        UserProfileManager.getInstance(RuntimeEnvironment.getApplication()).setStoragePath(savedFolder.getPath());
        install("Alpha", "com.example.alpha", "alpha apk".getBytes());
        install("Beta", "com.example.beta", "beta apk".getBytes());
        activity = TestSupport.launch(BackupActivity.class, null).get();
    }

    private ListView list() {
        // The list is looked up in whichever fragment is current, so after the pager moves to tab
        // 1 this returns the restore list.
        return activity.getCurrentFragment().getView().findViewById(R.id.list);
    }

    /**
     * A row matches when its text starts with the name followed by a newline, so "Alpha" cannot
     * match a label such as "Alphabet". Only laid-out children are scanned, the index is passed as
     * both position and id, and an AssertionError is thrown when nothing matches.
     */
    private void clickRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.shownText(list.getChildAt(i)).startsWith(name + "\n")) {
                list.performItemClick(list.getChildAt(i), i, i);
                TestSupport.settle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private void click(int id) {
        activity.getCurrentFragment().getView().findViewById(id).performClick();
        TestSupport.settle();
    }

    @Test
    public void installedTabListsAppsAndSearchFiltersByName() {
        String shown = TestSupport.shownText(list());
        // The shown text is passed as the message so a failure prints what the list held.
        assertTrue(shown, shown.contains("Alpha") && shown.contains("Beta"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // "ALP" is upper case, so the filter must ignore case: it keeps Alpha and drops Beta.
        search.setQuery("ALP", false);
        TestSupport.settle();
        shown = TestSupport.shownText(list());
        assertTrue(shown, shown.contains("Alpha") && !shown.contains("Beta"));

        // An empty query brings the full list back.
        search.setQuery("", false);
        TestSupport.settle();
        assertTrue(TestSupport.shownText(list()).contains("Beta"));
    }

    @Test
    public void backupCopiesApkAndRestoreTabInstallsAndDeletesIt() throws Exception {
        // With no row chosen, the backup only toasts nothing_chosen and copies nothing.
        click(R.id.btn_backup);
        assertEquals(activity.getString(R.string.nothing_chosen), ShadowToast.getTextOfLatestToast());

        clickRow(list(), "Alpha");
        click(R.id.btn_backup);
        File backup = new File(savedFolder, "Alpha.apk");
        // The copy is named after the label, not the package, and its bytes equal the source APK.
        assertArrayEquals("alpha apk".getBytes(), java.nio.file.Files.readAllBytes(backup.toPath()));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.settle();
        ListView restore = list();
        // The restore tab lists exactly one entry, the backup just made.
        assertEquals(1, restore.getAdapter().getCount());
        clickRow(restore, "Alpha");
        // Tapping a backup asks the system to install it with ACTION_VIEW, the file URI and the
        // APK MIME type.
        Intent install = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(backup), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The delete button inside the row removes both the file and the adapter entry.
        restore.getChildAt(0).findViewById(R.id.delete).performClick();
        TestSupport.settle();
        assertFalse(backup.exists());
        assertEquals(0, restore.getAdapter().getCount());
    }

    @Test
    public void shareSendsTheChosenApksAndLongPressShowsDetails() {
        // Both rows are chosen, so the share carries two APK URIs.
        clickRow(list(), "Alpha");
        clickRow(list(), "Beta");
        click(R.id.share);
        Intent chooser = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The URIs follow list order, so Alpha comes first.
        assertTrue(uris.get(0).getPath().endsWith("com.example.alpha.apk"));

        // The long-press listener is called directly on child 0, the Alpha row.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(0), 0, 0);
        assertEquals(DetailsActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // The details screen reads the app from the ItemCache singleton, which the long press
        // fills.
        assertEquals("Alpha", ItemCache.getInstance().getSelectedApp().getAppName());
    }
}
