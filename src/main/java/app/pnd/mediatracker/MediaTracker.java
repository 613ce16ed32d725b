/*
 * Runs as a started service that watches the external image, audio and video tables of the media
 * store and posts a notification when a new file appears. onStartCommand registers one content
 * observer per table on a Handler created in that call. Each observer's onChange checks its alert
 * switch in TrackerPrefs, reads the newest row through queryLatestMedia, and treats it as new only
 * when the file was modified within the last three seconds. A new file has its path saved to
 * TrackerPrefs and gets a notification whose tap opens the landing screen for its type, and
 * onDestroy unregisters all three observers.
 */
package app.pnd.mediatracker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import app.pnd.mediatracker.ImageUtils.ThumbnailCache;

import java.io.File;
import java.util.Date;

public class MediaTracker extends Service {


    /**
     * The three observers are created together in onStartCommand, so a non-null imageObserver
     * marks that registration has already been done.
     */
    private ImageObserver imageObserver;


    private VideoObserver videoObserver;

    private AudioObserver audioObserver;


    /**
     * Shared by all three observers to read the per-type alert switches and save the last detected
     * path; it is assigned before any observer is registered, so onChange never runs with it
     * unset.
     */
    private TrackerPrefs prefs;

    /**
     * Created without a Looper argument, so it binds to the thread that calls onStartCommand, the
     * service's main thread; every onChange below is delivered there, one at a time.
     */
    private Handler handler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A start while the observers are registered keeps them, so each change is handled once.
        if (imageObserver != null) return START_STICKY;
        handler = new Handler();
        imageObserver = new ImageObserver(handler);
        audioObserver = new AudioObserver(handler);
        videoObserver = new VideoObserver(handler);
        prefs = new TrackerPrefs(getApplicationContext());

        //Register the image, audio and video content observers
        try {
            // notifyForDescendants is true, so changes reported on individual item URIs under each
            // table also trigger onChange, not only changes on the table URI itself.
            getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                    imageObserver);

            getContentResolver().registerContentObserver(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                    audioObserver);

            getContentResolver().registerContentObserver(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
                    videoObserver);


        } catch (NullPointerException e) {
        } catch (Exception e) {
        }

        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again with a null intent, which this method never reads.
        return START_STICKY;
    }


    /**
     * Returns the newest row of the given table as a FileInfo holding the file at its DATA path
     * and its MIME type, or null when the table has no rows. The Audio column constants name the
     * shared _data and mime_type columns, so the same lookup serves the image and video tables;
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent.
     */
    private FileInfo queryLatestMedia(Context context, Uri uri) {

        FileInfo fileInfo = null;
        // A null projection fetches every column; date_added is stored in seconds, so files added
        // within the same second have no defined order between them.
        Cursor cursor = context.getContentResolver().query(uri, null, null,
                null, "date_added DESC");
        // The first record is the most recently added one
        try {
            if (cursor.moveToNext()) {

                //getting path
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                //getting mime type
                String mimeType = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));

                fileInfo = new FileInfo(new File(path), mimeType);

            }
        } finally {
            // Runs even when a column lookup throws, so the cursor is released on every exit path
            // after the query.
            cursor.close();
        }
        return fileInfo;
    }

    /**
     * Pairs a media file with the MIME type read from the store; the type is only read by the
     * audio observer, for printing.
     */
    private class FileInfo {

        //member
        private File file;
        private String type;

        //constructor
        public FileInfo(File file, String type) {
            this.file = file;
            this.type = type;
        }
    }

    /**
     * Returning null makes the service unbindable; it runs only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles changes to the external images table and, for a new file, posts a notification that
     * shows the file's bitmap in the expanded big-picture style.
     */
    private class ImageObserver extends ContentObserver {

        public ImageObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            try {


                // The switch is checked before any query, so a disabled type costs no media-store
                // read.
                if (prefs.isImageAlertEnabled()) {

                    // An empty table makes fileInfo null; the dereference below then throws a
                    // NullPointerException that the catch at the end swallows, so nothing is
                    // shown.
                    FileInfo fileInfo = queryLatestMedia(getApplicationContext(),
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    File f = new File(fileInfo.file.getPath());

                    // lastModified is in milliseconds and is 0 for a path that no longer exists,
                    // which makes the age below very large and skips the file.
                    Date date = new Date(f.lastModified());

                    // A file counts as new only if it was modified at most 3000 ms ago. Example:
                    // modified at t=10000 and seen at t=12500 gives 2500, which passes; seen at
                    // t=14000 gives 4000 and is ignored, as are edits or deletions that fire
                    // onChange while the newest row is old.
                    if (System.currentTimeMillis() - date.getTime() <= 3000) {

                        // Any path containing this folder name is skipped with no notification and
                        // no saved path.
                        if (fileInfo.file.getPath().contains("WhatsApp")) {
                            return;
                        }

                        String name = fileInfo.file.getName();

                        System.out.println("let me c file name "+fileInfo.file.getName());

                        // The bitmap becomes the notification's expanded picture; the path is
                        // saved only for files that reach this point.
                        Bitmap bitmap = ThumbnailCache.getInstance().loadBitmap(fileInfo.file.getPath());

                        //save the path
                        prefs.saveLastPath(fileInfo.file.getPath());

                        // The extras hold only the media_type tag; the file path is not passed in
                        // the intent.
                        Intent intent = new Intent(getApplicationContext(), ImageLanding.class);
                        intent.putExtra("media_type", "_media_image");

                        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

                        //Show Notification
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                            // Notification.Builder.build and BigPictureStyle need API 16, so on
                            // older versions the path is saved but nothing is shown; auto-cancel
                            // removes the notification once it is tapped.
                            android.app.Notification noti = new android.app.Notification.Builder(
                                    getApplicationContext())
                                    .setStyle(
                                            new android.app.Notification.BigPictureStyle()
                                                    .bigPicture(bitmap))
                                    .setContentTitle(name)
                                    .setContentText("Touch to view")
                                    .setSmallIcon(R.drawable.iv_noti_image)
                                    .setContentIntent(pending)
                                    .setAutoCancel(true).build();

                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Id 0 is used by every notification these trackers post, so a newer
                            // alert of any type replaces the one currently showing.
                            notificationManager.notify(0, noti);
                        }
                    }
                }
            } catch (NullPointerException e) {

            } catch (Exception e) {
            }
        }
    }

    /**
     * Follows the image observer's flow for the audio table, but its notification has no picture
     * and the file name is saved through saveAudioName as well as the path.
     */
    private class AudioObserver extends ContentObserver {


        public AudioObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

            try {


                if (prefs.isAudioAlertEnabled()) {

                    FileInfo fileInfo = queryLatestMedia(getApplicationContext(),
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

                    System.out.println("checking file path audio "
                            + fileInfo.file.getPath());

                    System.out.println("checking file MIME AUDIO "
                            + fileInfo.type);

                    File f = new File(fileInfo.file.getPath());
                    Date date = new Date(f.lastModified());
                    System.out.println("here is the creation data " + date);

                    // Same three-second window as the image observer, measured from the file's
                    // last modification time.
                    if (System.currentTimeMillis() - date.getTime() <= 3000) {

                        if (fileInfo.file.getPath().contains("WhatsApp")) {
                            return;
                        }

                        String name = fileInfo.file.getName();

                        Bitmap bitmap = BitmapFactory.decodeFile(fileInfo.file.getPath());

                        System.out.println("here is the new audio " + name + "  :bitmap " + bitmap);

                        //Save Filepath
                        prefs.saveLastPath(fileInfo.file.getPath());


                        // The name is stored separately from the path before AudioLanding is
                        // launched with only the media_type tag.
                        prefs.saveAudioName(name);


                        Intent intent = new Intent(getApplicationContext(), AudioLanding.class);
                        intent.putExtra("media_type", "_media_audio");

                        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);


                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                            android.app.Notification noti = new android.app.Notification.Builder(getApplicationContext())
                                    .setContentTitle(name)
                                    .setContentText("Tap to play audio")
                                    .setSmallIcon(R.drawable.iv_noti_media)
                                    .setContentIntent(pending)
                                    .setAutoCancel(true)
                                    .build();

                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(0, noti);

                        }


                    }
                }
            } catch (NullPointerException e) {
            } catch (Exception e) {

            }
        }
    }

    //VideoContent Observer
    private class VideoObserver extends ContentObserver {

        public VideoObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

            try {

                if (prefs.isVideoAlertEnabled()) {

                    // Null fileInfo from an empty video table ends in the swallowed
                    // NullPointerException, as in the other observers.
                    FileInfo fileInfo = queryLatestMedia(getApplicationContext(),
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

                    File f = new File(fileInfo.file.getPath());
                    Date date = new Date(f.lastModified());

                    if (System.currentTimeMillis() - date.getTime() <= 3000) {

                        if (fileInfo.file.getPath().contains("WhatsApp")) {
                            return;
                        }
                        String name = fileInfo.file.getName();
                        // Unlike the image and audio intents, this one carries no media_type
                        // extra; VideoLanding reads the file location from
                        // TrackerPrefs.getMediaPath instead.
                        Intent intent = new Intent(getApplicationContext(), VideoLanding.class);

                        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

                        //save Filepath
                        prefs.saveLastPath(fileInfo.file.getPath());


                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                            android.app.Notification noti = new android.app.Notification.Builder(getApplicationContext())
                                    .setContentTitle(name)
                                    .setContentText("Tap to play video")
                                    .setSmallIcon(R.drawable.iv_noti_media)
                                    .setContentIntent(pending)
                                    .setAutoCancel(true)
                                    .build();

                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(0, noti);

                        }

                    }
                }
            } catch (NullPointerException e) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unregisters the same three observers onStartCommand registered, after which media-store
     * changes no longer reach them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //Unregistered ImageObserver
        getContentResolver().unregisterContentObserver(imageObserver);

        //Unregister AudioObserver
        getContentResolver().unregisterContentObserver(audioObserver);

        //Unregister VideoObserver
        getContentResolver().unregisterContentObserver(videoObserver);

    }
}
