/*
 * Shows a downloaded image and, when it is tapped, opens a target taken from the same intent
 * extra. The KEY_TEXT string is split on commas: the first part is an image URL that
 * PromptBitmapLoader fetches off the main thread and places into promptImage, the second is either
 * a class name or a link. A target without "http" is loaded by reflection and started as an
 * activity; otherwise it is opened with a VIEW intent. A class that isn't found or a link that
 * fails to open falls back to MainActivity.
 */
package com.telrevan.filetransfer.firebase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.activity.MainActivity;

import java.io.InputStream;
import java.net.URL;

public class InAppPrompt extends Activity {

    /**
     * Extra key under which FireBase passes the type3 string.
     */
    public static String KEY_TEXT = "text";
    private ImageView promptImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firebase_inapp_prompt);

        String text = getIntent().getStringExtra(KEY_TEXT);
        String[] urls = text.split(",");

        // download the bitmap with the supplied image
        if (urls[0] != null) {
            new PromptBitmapLoader().execute(new String[]{urls[0]});
        }

        final String target = urls[1];

        promptImage = findViewById(R.id.iv);

        promptImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any target containing "http" anywhere is treated as a link; everything else must
                // be a fully qualified class name for Class.forName.
                if (!target.contains("http")) {
                    Class<?> targetClass = null;
                    try {
                        targetClass = Class.forName(target);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (targetClass != null) {
                        finish();
                        Intent i = new Intent(InAppPrompt.this, targetClass);
                        startActivity(i);
                    } else
                        launchMainActivity();
                } else {
                    try {
                        finish();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(target));
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        launchMainActivity();
                    }
                }
            }
        });
    }

    private void launchMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Raw AsyncTask: doInBackground returns a Bitmap or null, and onPostExecute sets it on the
     * main thread; a null result leaves the view without an image.
     */
    private class PromptBitmapLoader extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showBitmap((Bitmap) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Bitmap downloadBitmap(String... urls) {
            try {
                URL url = new URL(urls[0]);
                // try-with-resources closes the stream after decoding; decodeStream returns null
                // for data it cannot decode.
                try (InputStream in = url.openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void showBitmap(Bitmap bitmap) {
            promptImage.setImageBitmap(bitmap);
        }
    }
}
