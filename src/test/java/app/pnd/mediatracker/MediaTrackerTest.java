/*
 * Drives the media tracker service end to end. A row for a newly written file goes into the fake
 * media store, and the tracker must post one notification named after the file. The intent that a
 * tap on it would start is then launched, to check the matching landing screen. Other tests check
 * which new files are skipped, and that a boot broadcast starts the service through two receivers.
 */
package app.pnd.mediatracker;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.telrevan.filetransfer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Under NATIVE graphics, as the README's start command runs: pictures are really decoded there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTrackerTest {

    private Application app;
    private ShadowNotificationManager notifications;

    /**
     * The fake store is installed before the service is created, so the service's queries and
     * observers reach it. startCommand then runs the service's start path.
     */
    @Before
    public void startTracker() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        FakeMediaStore.install();
        Robolectric.buildService(MediaTracker.class, new Intent(app, MediaTracker.class)).create().startCommand(0, 1);
    }

    private Notification alert(String title) {
        // Exactly one notification must be posted for a new file, so a duplicate alert or a
        // missing one fails here.
        assertEquals(1, notifications.size());
        Notification alert = notifications.getNotification(0);
        assertEquals(title, alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return alert;
    }

    private static Intent tap(Notification alert) {
        // The intent saved in the notification's PendingIntent, which is what a tap would start.
        return shadowOf(alert.contentIntent).getSavedIntent();
    }

    @Test
    public void newImageAlertOpensImageLanding() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 24 by 16 PNG, because native graphics truly decode the bytes; zero bytes would
        // decode to no bitmap.
        Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File image = TestSupport.writeFile("DCIM/Camera/pic.png", png.toByteArray());
        FakeMediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image, "image/png");

        ImageLanding landing = TestSupport.launch(ImageLanding.class, tap(alert("pic.png"))).get();
        assertFalse(landing.isFinishing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) landing.findViewById(R.id.iv_media)).getDrawable()).getBitmap();
        // A width of 24 proves the landing decoded and showed this exact file.
        assertEquals(24, shown.getWidth());
    }

    @Test
    public void newAudioAlertOpensAudioLandingWithNameAndSize() throws Exception {
        File song = TestSupport.writeFile("Music/song.mp3", new byte[5000]);
        FakeMediaStore.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, "audio/mpeg");

        AudioLanding landing = TestSupport.launch(AudioLanding.class, tap(alert("song.mp3"))).get();
        // 5000 bytes show as 4 Kb. 5000 / 1024 is 4.88, and only the whole part is kept.
        assertTrue(TestSupport.shownText(landing).contains("song.mp3\n4 Kb\n"));
    }

    @Test
    public void newVideoAlertOpensVideoLanding() throws Exception {
        File clip = TestSupport.writeFile("Movies/clip.mp4", new byte[100]);
        FakeMediaStore.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, "video/mp4");

        VideoLanding landing = TestSupport.launch(VideoLanding.class, tap(alert("clip.mp4"))).get();
        assertFalse(landing.isFinishing());
    }

    @Test
    public void staleFilesAndChatAppFilesAreSkipped() throws Exception {
        File old = TestSupport.writeFile("DCIM/old.png", new byte[10]);
        // A file back-dated 4 s is expected to raise no alert. The recent file below, 2 s old, is
        // expected to raise one, so the tracker's age limit lies between those two ages.
        old.setLastModified(System.currentTimeMillis() - 4000);
        FakeMediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, old, "image/png");
        // Files under this chat app's media folder are expected to be ignored, even when freshly
        // written.
        File chat = TestSupport.writeFile("WhatsApp/Media/chat.png", new byte[10]);
        FakeMediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, chat, "image/png");
        // Both skipped files are checked before the recent file is added, so alert() below finds
        // only the one new notification.
        assertEquals(0, notifications.size());

        File recent = TestSupport.writeFile("DCIM/recent.png", new byte[10]);
        recent.setLastModified(System.currentTimeMillis() - 2000);
        FakeMediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, recent, "image/png");
        alert("recent.png");
    }

    @Test
    public void bootBroadcastStartsTrackerFromBothReceivers() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two receivers handle the boot broadcast and each one starts the service. Two start
        // requests are queued, and both must name the tracker.
        for (int receiver = 0; receiver < 2; receiver++) {
            assertEquals(MediaTracker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }
}
