/*
 * Tests the duplicate-image search and the adapter that shows its groups, under Robolectric. The
 * first test writes a small tree of files, runs the search directly and collects what it reports
 * through the Recorder listener. The second test fills the adapter by hand and checks selecting
 * and deleting. Both use TestSupport to write files and to wait for queued work.
 */
package com.telrevan.filetransfer.imagefinder;

import android.content.Context;

import com.telrevan.filetransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFinderTaskTest {

    /**
     * Filled by the Recorder while doInBackground runs; the one-element array gives the inner
     * class a slot to store the finished count in.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<DuplicateFinderTask.DuplicateSection> sections = new ArrayList<>();
    private final int[] finished = new int[1];

    @Test
    public void groupsImagesByContent() throws Exception {
        File a1 = TestSupport.writeFile("DCIM/x/a1.jpg", "AAAA".getBytes());
        File a2 = TestSupport.writeFile("DCIM/y/a2.PNG", "AAAA".getBytes());
        File b1 = TestSupport.writeFile("DCIM/b1.jpeg", "BBBB".getBytes());
        File b2 = TestSupport.writeFile("DCIM/b2.jpg", "BBBB".getBytes());
        File b3 = TestSupport.writeFile("DCIM/b3.jpg", "BBBB".getBytes());
        TestSupport.writeFile("DCIM/c.jpg", "CCCC".getBytes());
        TestSupport.writeFile("DCIM/a.txt", "AAAA".getBytes());
        TestSupport.writeFile("DCIM/.thumbnails/t.jpg", "AAAA".getBytes());

        // doInBackground runs on the test thread, so every callback has fired before the
        // assertions. The root passed is the DCIM folder, the parent of a1's folder x.
        new DuplicateFinderTask(context, new Recorder()).doInBackground(a1.getParentFile().getParent());

        // Sets of sets make the check ignore the order of sections and of images inside them.
        // c.jpg is unique, a.txt is not an image and t.jpg lies in .thumbnails, so none of them
        // joins a group even though the last two hold the same bytes as a1.
        Set<Set<File>> groups = new HashSet<>();
        for (DuplicateFinderTask.DuplicateSection section : sections) groups.add(new HashSet<>(section.getImages()));
        assertEquals(new HashSet<>(Arrays.asList(new HashSet<>(Arrays.asList(a1, a2)),
                new HashSet<>(Arrays.asList(b1, b2, b3)))), groups);
        // 6 equals the number of image files outside .thumbnails: a1, a2, b1, b2, b3 and c.
        assertEquals(6, finished[0]);
    }

    @Test
    public void selectAllKeepsOneOfEachGroup() throws Exception {
        DuplicateImageAdapter adapter = new DuplicateImageAdapter(context);
        List<File> a = files("a1", "a2"), b = files("b1", "b2", "b3");
        adapter.addSection(new DuplicateFinderTask.DuplicateSection("a", new ArrayList<>(a)));
        adapter.addSection(new DuplicateFinderTask.DuplicateSection("b", new ArrayList<>(b)));

        // Every file is 10 bytes and one file per group stays unselected: 1 from a plus 2 from b
        // gives 3 files and 30 bytes.
        adapter.selectAll(true);
        assertEquals(3, adapter.getSelectedCount());
        assertEquals(30, adapter.getSelectedSize());

        adapter.deleteSelected();
        // Deletion does not finish inside deleteSelected; settle lets the queued work run before
        // the checks.
        TestSupport.settle();
        // Each group is left with one file, and the adapter then holds no items at all.
        assertEquals(0, adapter.getItemCount());
        assertEquals(0, adapter.getSelectedCount());
        // Index 0 after the sort is the file that is kept in each group.
        assertTrue(a.get(0).exists() && b.get(0).exists());
        assertFalse(a.get(1).exists() || b.get(1).exists() || b.get(2).exists());
        adapter.selectAll(false);
        assertEquals(0, adapter.getSelectedCount());
    }

    /**
     * Writes 10 zero bytes per name under p/ and sorts by path, so the tests can rely on which
     * file comes first.
     */
    private List<File> files(String... names) throws Exception {
        List<File> files = new ArrayList<>();
        for (String name : names) {
            files.add(TestSupport.writeFile("p/" + name, new byte[10]));
        }
        Collections.sort(files);
        return files;
    }

    /**
     * Keeps only the reported sections and the finished count; start, per-file and progress events
     * are ignored.
     */
    private class Recorder implements DuplicateFinderTask.DuplicateFinderListener {
        public void onDuplicateFindStart(String path, int totalFiles) {
        }

        public void onDuplicateFindExecute(String checksum, long size) {
        }

        public void onDuplicateFindProgressUpdate(double completePercent) {
        }

        public void onDuplicateFindFinished(int count, long size) {
            finished[0] = count;
        }

        public void onDuplicateSectionFind(DuplicateFinderTask.DuplicateSection section) {
            sections.add(section);
        }
    }
}
