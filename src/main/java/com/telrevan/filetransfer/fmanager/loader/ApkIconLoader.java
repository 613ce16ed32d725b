package com.telrevan.filetransfer.fmanager.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Shows the icon of the app inside an APK file, or with installed set, of the installed package
 * of that name, at the given size. A placeholder below 1 means none.
 */
public class ApkIconLoader extends AsyncTask<String, Void, Bitmap> {

    private final PackageManager packageManager;
    private final WeakReference<ImageView> imageViewRef;
    private final boolean installed;
    private final int size;
    private final int placeholderResId;
    private String path;

    public ApkIconLoader(Context context, ImageView imageView, boolean installed, int size, int placeholderResId) {
        this.packageManager = context.getPackageManager();
        this.imageViewRef = new WeakReference<>(imageView);
        this.installed = installed;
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
        if (path == null)
            return null;
        Drawable icon;
        try {
            if (installed) {
                icon = packageManager.getApplicationIcon(path);
            } else {
                PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
                if (info == null)
                    return null;
                ApplicationInfo appInfo = info.applicationInfo;
                // The icon is read from the APK only when both source dirs point at it.
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
                icon = appInfo.loadIcon(packageManager);
            }
        } catch (Exception e) {
            return null;
        }
        if (icon instanceof BitmapDrawable)
            return Bitmap.createScaledBitmap(((BitmapDrawable) icon).getBitmap(), size, size, true);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewRef.get();
        if (bitmap == null || imageView == null || (imageView.getTag() != null && !imageView.getTag().equals(path)))
            return;
        imageView.setImageBitmap(bitmap);
    }
}
