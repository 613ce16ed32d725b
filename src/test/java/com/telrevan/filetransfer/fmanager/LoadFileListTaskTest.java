/*
 * Checks the two load modes of LoadFileListTask: a search by name across storage and a listing of
 * one media folder. The callback flattens the groups it receives into names, and
 * TestSupport.settle is called around each load so that the callback has fired before the asserts
 * run. Hidden files appear in search results only when the profile setting allows them.
 */
package com.telrevan.filetransfer.fmanager;

import android.os.Environment;

import com.telrevan.filetransfer.TestSupport;
import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadFileListTaskTest {

    /**
     * These fields hold what the latest onFilesLoaded reported: the total count, one parent name
     * per group, and the file names of each group in the same order.
     */
    private int count;
    private List<String> parents;
    private List<List<String>> names;

    private final LoadFileListTask.Callback callback = new LoadFileListTask.Callback() {
        @Override
        public void onFilesLoaded(int count, List<String> parents, List<List<FileItem>> children) {
            LoadFileListTaskTest.this.count = count;
            LoadFileListTaskTest.this.parents = parents;
            names = new ArrayList<>();
            for (List<FileItem> group : children) {
                List<String> groupNames = new ArrayList<>();
                for (FileItem item : group) groupNames.add(item.getName());
                names.add(groupNames);
            }
        }

        @Override
        public void onGroupOpened(int position, List<FileItem> openedGroupData, String apkClickChoice, List<FileItem> hierarchyOfClickedItem) {
        }
    };

    @Test
    public void queryFindsNamesUnderTheRootBySectionAndHiddenOnlyWhenSet() throws Exception {
        TestSupport.writeFile("Trip.jpg", new byte[1]);
        TestSupport.writeFile("docs/my_trip.txt", new byte[1]);
        TestSupport.writeFile("docs/other.txt", new byte[1]);
        TestSupport.writeFile("docs/.trip_notes", new byte[1]);
        TestSupport.writeFile(".cache/trip.bin", new byte[1]);

        // The search ignores case: "TRIP" matches Trip.jpg and my_trip.txt, and skips the two
        // hidden entries while the hidden-files setting is off.
        search("TRIP");
        assertEquals(2, count);
        // Groups are named by their folder, and the storage root's own folder name heads the list.
        assertEquals(Arrays.asList(Environment.getExternalStorageDirectory().getName(), "docs"), parents);
        assertEquals(Arrays.asList(Arrays.asList("Trip.jpg"), Arrays.asList("my_trip.txt")), names);

        UserProfileManager.getInstance(RuntimeEnvironment.getApplication()).setShowHiddenFiles(true);
        // With hidden files on, .trip_notes and .cache/trip.bin are added, bringing the count to 4
        // and the groups to root, .cache and docs.
        search("trip");
        assertEquals(4, count);
        assertEquals(Arrays.asList(".cache", "docs"), parents.subList(1, 3));
        // Within the docs group, the hidden file comes before my_trip.txt.
        assertEquals(Arrays.asList(".trip_notes", "my_trip.txt"), names.get(2));
    }

    @Test
    public void mediaTypeListsTheFilesOfItsFolderNewestFirst() throws Exception {
        File older = TestSupport.writeFile("SHAREall/Images/old.jpg", new byte[1]);
        // An old timestamp puts old.jpg behind new.jpg, which gets the current time.
        older.setLastModified(1000000L);
        TestSupport.writeFile("SHAREall/Images/new.jpg", new byte[1]);
        TestSupport.writeFile("SHAREall/Images/sub/inner.jpg", new byte[1]);

        TestSupport.settle(); // counts the task's work from here on
        // The media load lists only the files directly inside Images; sub/inner.jpg is not
        // counted.
        new LoadFileListTask(RuntimeEnvironment.getApplication(), callback, 0, older.getParent()).execute(LoadFileListTask.LOAD_MEDIA_TYPE, 0);
        TestSupport.settle();
        assertEquals(2, count);
        assertEquals(Arrays.asList("Images"), parents);
        assertEquals(Arrays.asList(Arrays.asList("new.jpg", "old.jpg")), names);

        // A folder that does not exist yields a count of zero and no groups.
        new LoadFileListTask(RuntimeEnvironment.getApplication(), callback, 0, older.getParent() + "/none").execute(LoadFileListTask.LOAD_MEDIA_TYPE, 0);
        TestSupport.settle();
        assertEquals(0, count);
        assertEquals(0, names.size());
    }

    /**
     * Settles before the load so that earlier work is not mixed in, and again after it so that the
     * callback has run.
     */
    private void search(String query) {
        TestSupport.settle();
        new LoadFileListTask(RuntimeEnvironment.getApplication(), callback, query, true).load(LoadFileListTask.LOAD_SEARCH);
        TestSupport.settle();
    }
}
