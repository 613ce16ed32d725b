/*
 * Shows one image file whose path comes from TrackerPrefs: it decodes the file into the thumbnail
 * and binds thumbnail taps and the edit button to an external image viewer, plus share, delete and
 * details actions. If the stored file is missing, a toast appears and the screen closes at once.
 * init must run first, because it creates mediaHelper and finds the views. Each handler reads the
 * path again at click time, so all of them act on whatever path is stored when clicked.
 */
package app.pnd.mediatracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class ImageLanding extends Activity {

    /**
     * Edit, delete, share and details are ImageViews used as buttons.
     */
    private ImageView mediaImage, editButton, deleteButton, shareButton, detailsButton;
    private Button playButton;
    private TrackerPrefs mediaHelper;
    private String mediaType;
    private TextView nameView, sizeView;

    private LinearLayout adsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_observer);

        new AdHandler().initAds(this);
        init();
        loadImage();
        bindShareButton();
        bindDeleteButton();
        bindEditButton();
        bindDetailsButton();
        bindPreviewClick();

        adsContainer = findViewById(R.id.adsbanner);
        adsContainer.addView(new AdHandler().getBannerView(this));

    }

    /*
     @implements
         Preview the Image on Screen when clicks on thumbnail
   */
    private void bindPreviewClick() {
        mediaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(mediaHelper.getMediaPath());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                startActivity(intent);

            }
        });
    }

    /*
    @implements
        Displays the details of Image File like name, path, size and date
   */
    private void bindDetailsButton() {
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(ImageLanding.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.detail_dialog);
                // Built at click time, so name, date, size and path describe the file as it is
                // now.
                File file = new File(mediaHelper.getMediaPath());

                TextView tv_title = dialog.findViewById(R.id.tv_title);
                TextView tv_time = dialog.findViewById(R.id.tv_time);
                TextView tv_fileSize = dialog.findViewById(R.id.tv_fileSize);

                TextView tv_path = dialog.findViewById(R.id.tv_path);
                tv_title.setText(file.getName());
                tv_time.setText(formatDate(file.lastModified()));
                // Integer division truncates: a 2,000,000-byte image shows "1953 kb", and files
                // under 1024 bytes show "0 kb".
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

        // Same formatting as the audio screen: English locale, default time zone, day-month-year
        // digits.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timestamp);
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    /*
    @implements
        Let user to edit the file with specified apps
   */
    private void bindEditButton() {
        // Edit sends the same ACTION_VIEW intent as the thumbnail tap, so the system chooses the
        // app.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(mediaHelper.getMediaPath());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                startActivity(intent);

            }
        });
    }

    /*
     @implements
         Load the image and display it to user
    */
    private void loadImage() {
        if (getIntent() != null) {
            // mediaType is only used in the log line below.
            mediaType = getIntent().getExtras().getString("media_type");
            System.out.println("let me check the Ladning page file " + mediaHelper.getMediaPath() + " " + mediaType);
            if (new File(mediaHelper.getMediaPath()).exists()) {
                // decodeFile loads the image at full resolution; it returns null for data it
                // cannot decode, and setImageBitmap(null) leaves the thumbnail empty.
                Bitmap bitmap = BitmapFactory.decodeFile(mediaHelper.getMediaPath());
                mediaImage.setImageBitmap(bitmap);


            } else {

                Toast.makeText(this, "File Does Not Exist", Toast.LENGTH_SHORT).show();
                // Closing here means no button handler runs for a missing file, unlike the audio
                // screen, which stays open.
                finish();
            }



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
                Uri url = Uri.fromFile(file);
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The image MIME type limits the chooser to apps that accept images, and the
                // stream extra attaches the file itself.
                share.setType("image/*");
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
   Delete the Image File permanently
   */
    private void bindDeleteButton() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ImageLanding.this, R.style.Dialog)
                        .setTitle("Are you sure?")
                        .setMessage("This Image will be deleted from your phone.")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        File filetoDelete = new File(mediaHelper.getMediaPath());
                        // The screen closes whether or not delete succeeds; a failed delete is not
                        // reported.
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
        // Created before any other method reads the media path, since loadImage and every handler
        // depend on it.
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
}
