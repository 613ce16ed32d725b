package com.telrevan.filetransfer.fmanager.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Shows a picture of a file in an ImageView: the image scaled down to about the given size, or a
 * frame of a video. The placeholder stays when the path is null or nothing can be decoded.
 */
public class ThumbnailLoader extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewRef;
    protected final int size;
    private final int placeholderResId;
    private String path;

    public ThumbnailLoader(Context context, ImageView imageView, int size, int placeholderResId) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.size = size;
        this.placeholderResId = placeholderResId;
    }

    @Override
    protected void onPreExecute() {
        ImageView imageView = imageViewRef.get();
        if (imageView != null && placeholderResId > 0)
            imageView.setImageResource(placeholderResId);
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        path = paths[0];
        return path == null ? null : load(path);
    }

    /** The picture for the path, or null; runs in the background. */
    protected Bitmap load(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (size > 0 && options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewRef.get();
        // A recycled grid cell tagged with another path has moved on to another file.
        if (bitmap == null || imageView == null || (imageView.getTag() != null && !imageView.getTag().equals(path)))
            return;
        imageView.setImageBitmap(bitmap);
    }
}
