/*
 * Screen opened for a detected video: it takes the file path from TrackerPrefs.getMediaPath, shows
 * a full-screen thumbnail, and wires buttons to view, share, delete and show details of that file,
 * with a banner ad. onCreate runs init first because every later setup step uses prefs or the
 * views it finds. The share, delete and details handlers re-read the path on each click, while the
 * view and edit handlers capture the File once at setup. If the file is missing, showThumbnail
 * shows a toast and finishes the activity.
 */
package app.pnd.mediatracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pnd.adshandler.AdHandler;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

//opened on clicking on the notification for any new video
public class VideoLanding extends Activity {

    private TrackerPrefs prefs;
    private ImageView thumbnailView;
    private ImageView editButton;
    private ImageView shareButton;
    private ImageView deleteButton;


    //contains button to get details of media
    private ImageView detailsButton;
    private LinearLayout adContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the framework throws; here it
        // also precedes super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_observer);
        new AdHandler().initAds(this);

        // init must run first, because the following setup methods dereference prefs and the view
        // fields it assigns.
        init();
        showThumbnail();
        setupShareButton();
        setupDeleteButton();
        setupPlayAndEditButtons();
        setupDetailsButton();

        adContainer = findViewById(R.id.adsbanner);
        adContainer.addView(new AdHandler().getBannerView(this));
    }

    private void setupDetailsButton() {

        //shows name, lastModified, fileSize and path
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Dialog dialog = new Dialog(VideoLanding.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.detail_dialog);

                // The path is read again each time the dialog opens, so it reflects the value
                // stored at that moment.
                final File file = new File(prefs.getMediaPath());

                TextView title = dialog.findViewById(R.id.tv_title);
                TextView time = dialog.findViewById(R.id.tv_time);
                TextView fileSize = dialog.findViewById(R.id.tv_fileSize);
                TextView path = dialog.findViewById(R.id.tv_path);

                title.setText(file.getName());
                time.setText(formatDate(file.lastModified()));
                // Integer division truncates: 1500 bytes shows as 1 kb, and anything under 1024
                // bytes, including a missing file whose length is 0, shows as 0 kb.
                fileSize.setText(file.length() / 1024 + " kb");
                path.setText(file.getPath());

                dialog.show();
            }
        });
    }

    //time instance converter
    private String formatDate(long time) {
        // An English-locale calendar with the fixed pattern dd-MM-yyyy gives a two-digit day and
        // month and a four-digit year separated by hyphens.
        Calendar cal = Calendar
                .getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    private void setupPlayAndEditButtons() {

        // The File is captured once here, so a path saved after onCreate is not seen by these two
        // buttons.
        final File videoFile = new File(prefs.getMediaPath());

        //to configure video viewer in android
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
                startActivity(intent);

            }
        });

        //the edit button opens the same viewer
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
                startActivity(intent);

            }
        });

    }

    private void setupDeleteButton() {

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //alert dialog to deal with delete operation
                new AlertDialog.Builder(VideoLanding.this, R.style.Dialog).setTitle("Are you sure?").
                        setMessage("This Video will be deleted from your phone.").
                        setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                //deleting the video
                                File file = new File(prefs.getMediaPath());
                                // The activity finishes whether or not the delete succeeds; the
                                // second finish call has no further effect.
                                if (file.delete()) {
                                    finish();
                                }

                                finish();
                            }
                        }).create().show();


            }
        });
    }

    //initializing prefs and views
    private void init() {

        prefs = new TrackerPrefs(this);
        thumbnailView = findViewById(R.id.iv_media);
        editButton = findViewById(R.id.edit);
        deleteButton = findViewById(R.id.delete);
        shareButton = findViewById(R.id.share);
        detailsButton = findViewById(R.id.details);


    }

    private void showThumbnail() {

        //if the file exist display the Thumb nail
        if (new File(prefs.getMediaPath()).exists()) {
            // createVideoThumbnail returns null when no frame can be extracted, which falls back
            // to the default drawable below.
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(prefs.getMediaPath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            if (bMap != null) {
                thumbnailView.setImageBitmap(bMap);
            } else {
                thumbnailView.setImageResource(R.drawable.iv_default);
            }

        } else {
            //if the file does not exist close the view
            Toast.makeText(this, "File Does Not Exist", Toast.LENGTH_SHORT).show();
            // finish does not stop onCreate, so the remaining button setup still runs before the
            // activity closes.
            finish();
        }
    }

    //button listener to configure share functionality
    private void setupShareButton() {

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Uri uri = Uri.fromFile(new File(prefs.getMediaPath()));

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("video/*");

                //share with email sharing capabilities
                share.putExtra(Intent.EXTRA_SUBJECT, "");

                // The subject is empty and the body is fixed promotional text, while EXTRA_STREAM
                // below carries the video itself as a file URI.
                share.putExtra(Intent.EXTRA_TEXT, getShareText());

                //binary streams are used to share image, Audio and Video
                share.putExtra(Intent.EXTRA_STREAM, uri);

                //showing the share chooser
                startActivity(Intent.createChooser(share, "Share Cover Image"));
            }
        });

    }


    /**
     * Returns the fixed promotional text used as the share message body.
     */
    private String getShareText() {

        return "I'm using ShareAll,Download it from https://play.google.com/store/apps/details?id=com.example.app";
    }


}
