/*
 * Runs the three landing screens against files written to the test's external storage. The tests
 * click share, details and delete, then check the started intent, the text of the details dialog
 * and whether the file is still on disk. They also check the toast shown for a missing file and
 * the size shown for an unreadable one.
 */
package app.pnd.mediatracker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telrevan.filetransfer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaLandingTest {

    private static final List<Class<? extends Activity>> LANDINGS =
            Arrays.asList(ImageLanding.class, AudioLanding.class, VideoLanding.class);

    private static Activity open(Class<? extends Activity> landing, File file) {
        // The intent carries only the media_type extra; the file reaches the landing through this
        // saved path.
        new TrackerPrefs(RuntimeEnvironment.getApplication()).saveLastPath(file.getPath());
        return TestSupport.launch(landing, new Intent().putExtra("media_type", "_media")).get();
    }

    @Test
    public void landingsShareShowDetailsAndDeleteAfterAsking() throws Exception {
        for (Class<? extends Activity> type : LANDINGS) {
            File file = TestSupport.writeFile("Media/" + type.getSimpleName() + ".bin", new byte[3000]);
            Activity landing = open(type, file);

            landing.findViewById(R.id.share).performClick();
            // The started intent wraps the send intent in EXTRA_INTENT, and the inner intent must
            // hold the file's URI as its stream.
            Intent share = TestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

            landing.findViewById(R.id.details).performClick();
            TestSupport.settle();
            String date = new SimpleDateFormat("dd-MM-yyyy").format(new Date(file.lastModified()));
            // 3000 bytes show as 2 kb. 3000 / 1024 is 2.93, and the expected text keeps only the
            // whole part.
            assertEquals(file.getName() + "\n" + date + "\n2 kb\n" + file.getPath() + "\n",
                    TestSupport.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

            landing.findViewById(R.id.delete).performClick();
            TestSupport.settle();
            // The first click only asks. The file must still exist until the positive button is
            // pressed.
            assertTrue(file.exists());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.settle();
            assertFalse(type.getSimpleName(), file.exists());
            assertTrue(landing.isFinishing());
        }
    }

    @Test
    public void missingFileShowsToast() {
        File gone = new File(Environment.getExternalStorageDirectory(), "gone.bin");
        for (Class<? extends Activity> type : LANDINGS) {
            // Cleared on each pass so that the latest toast comes from this landing and not from
            // the previous type.
            ShadowToast.reset();
            Activity landing = open(type, gone);
            assertEquals("File Does Not Exist", ShadowToast.getTextOfLatestToast());
            // the audio screen stays open on its missing file; the others close
            assertEquals(type != AudioLanding.class, landing.isFinishing());
        }
    }

    @Test
    public void unreadableAudioStillShowsItsSize() throws Exception {
        File file = TestSupport.writeFile("Music/broken.mp3", new byte[2048]);
        // Makes the shadow metadata retriever throw for this file's data source, so reading its
        // tags fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(file)), new IllegalArgumentException("not audio"));
        Activity landing = open(AudioLanding.class, file);
        // The size still shows even though reading the metadata fails. 2048 / 1024 is exactly 2.
        assertEquals("2 Kb", ((TextView) landing.findViewById(R.id.audio_size)).getText().toString());
    }
}
