/*
 * Shows one audio file whose path and name come from TrackerPrefs, not from the intent. It loads
 * the file's embedded cover art, name and size, then binds buttons to play, open, share, delete
 * and show details. Most handlers rebuild a File from mediaHelper.getMediaPath() at click time,
 * but bindViewButtons captures one File when it binds. init must run first, since it creates
 * mediaHelper and finds every view the other methods use.
 */
package app.pnd.mediatracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import app.pnd.adshandler.AdHandler;

public class AudioLanding extends Activity {

    /**
     * Edit, delete, share and details are ImageViews used as buttons; only play is a Button.
     */
    private ImageView mediaImage, editButton, deleteButton, shareButton, detailsButton;
    private Button playButton;
    /**
     * Source of the current media path and display name for every handler in this screen.
     */
    private TrackerPrefs mediaHelper;
    private TextView nameView, sizeView;

    private LinearLayout adsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_observer);

        new AdHandler().initAds(this);
        init();
        loadMediaInfo();
        bindShareButton();
        bindDeleteButton();
        bindViewButtons();
        bindDetailsButton();

        adsContainer = findViewById(R.id.adsbanner);
        adsContainer.addView(new AdHandler().getBannerView(this));
    }

    /*
     @implements
         Displays the details of Audio File like name, path, size and date
    */
    private void bindDetailsButton() {
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(AudioLanding.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.detail_dialog);
                // The path is read at click time, so the dialog reflects the file as it is now.
                File file = new File(mediaHelper.getMediaPath());

                TextView tv_title = dialog.findViewById(R.id.tv_title);
                TextView tv_time = dialog.findViewById(R.id.tv_time);
                TextView tv_fileSize = dialog.findViewById(R.id.tv_fileSize);

                TextView tv_path = dialog.findViewById(R.id.tv_path);
                tv_title.setText(file.getName());
                tv_time.setText(formatDate(file.lastModified()));
                // Integer division truncates: 1500 bytes shows "1 kb" and anything under 1024
                // bytes shows "0 kb".
                tv_fileSize.setText(file.length() / 1024 + " kb");
                tv_path.setText(file.getPath());
                dialog.show();
            }
        });
    }

    /*
      @implements
          Format the date
     */
    private String formatDate(long timestamp) {

        // Locale.ENGLISH fixes the calendar's locale, and the pattern yields a digits-only
        // day-month-year string in the default time zone.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timestamp);
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    /*
 @implements
     Delete the Audio File permanently
*/
    private void bindDeleteButton() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AudioLanding.this, R.style.Dialog)
                        .setTitle("Are you sure?")
                        .setMessage("This Audio will be deleted from your phone.")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        File filetoDelete = new File(mediaHelper.getMediaPath());
                        // The screen closes whether or not delete succeeds; a failed delete shows
                        // no message.
                        if (filetoDelete.delete()) {
                            finish();
                        }
                        finish();
                    }
                })
                        .create().show();
            }
        });
    }

    private void init() {
        mediaHelper = new TrackerPrefs(this);
        mediaImage = findViewById(R.id.iv_media);

        editButton = findViewById(R.id.edit);
        deleteButton = findViewById(R.id.delete);
        shareButton = findViewById(R.id.share);
        detailsButton = findViewById(R.id.details);

        nameView = findViewById(R.id.audio_name);
        sizeView = findViewById(R.id.audio_size);

        playButton = findViewById(R.id.btn_play);

    }

    private void loadMediaInfo() {

        File file = new File(mediaHelper.getMediaPath());

        if (file.exists()) {


            MediaMetadataRetriever media = new MediaMetadataRetriever();
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            // Only reached when the file exists; unreadable media keeps the layout's image and
            // still shows its name and size.
            byte[] art = null;
            try {
                // setDataSource throws for unreadable media; the catch leaves art null, so only
                // the name and size are filled in.
                media.setDataSource(getApplicationContext(), Uri.fromFile(file));
                art = media.getEmbeddedPicture();
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (art != null) {
                // decodeByteArray returns null when the embedded bytes are not a decodable image,
                // which selects the iv_default drawable; with no embedded picture at all the
                // layout's image is kept.
                Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length, bfo);

                if (bitmap != null) {
                    mediaImage.setImageBitmap(bitmap);
                } else {
                    mediaImage.setImageResource(R.drawable.iv_default);
                }

            }
            nameView.setText(mediaHelper.getMediaName());

            // Sizes are truncated twice: 3,500,000 bytes gives 3417 Kb, which is at least 1024 and
            // so shows 3417 / 1024 = "3 Mb"; 500,000 bytes gives "488 Kb".
            long sizeInKb = getFileSize(file) / 1024;
            String size = "";
            if (sizeInKb >= 1024) {
                size = sizeInKb / 1024 + " Mb";
            } else {
                size = sizeInKb + " Kb";
            }
            sizeView.setText(size);


        } else {
            // Unlike the image screen, this one stays open when the file is missing, with empty
            // name and size.
            Toast.makeText(this, "File Does Not Exist", Toast.LENGTH_SHORT).show();


        }
    }

    /*
     @implements
         Share the file to other
    */
    private void bindShareButton() {
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                File file = new File(mediaHelper.getMediaPath());
                // Uri.fromFile produces a file-scheme URI that the receiving app reads directly.
                Uri url = Uri.fromFile(file);
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The audio MIME type limits the chooser to apps that accept audio, and the stream
                // extra carries the file alongside the text.
                share.setType("audio/*");
                share.putExtra(Intent.EXTRA_SUBJECT, "");
                share.putExtra(Intent.EXTRA_TEXT, getShareText());
                share.putExtra(Intent.EXTRA_STREAM, url);
                startActivity(Intent.createChooser(share, "Share Cover Image"));
            }
        });

    }

    /*
      @implements
          Text that will displayed when file shared.against it
     */
    private String getShareText() {
        return "I'm using ShareAll,Download it from " + "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
    }

    /*
    @implements
       Bind those buttons whose work is to view and edit
   */
    private void bindViewButtons() {
        // Captured once at bind time, so both buttons open the path that was stored when the
        // screen was created.
        final File file = new File(mediaHelper.getMediaPath());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);
            }
        });
        // Edit sends the same ACTION_VIEW intent as play, leaving the choice of app to the system.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);
            }
        });
    }

    /*
      @implements
          return the size of file
     */
    public static long getFileSize(File f) {
        // Directories are summed recursively over their children; a plain file returns its length,
        // and a path that does not exist returns 0 from File.length.
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFileSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

}
