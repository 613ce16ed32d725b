package com.telrevan.filetransfer.fmanager.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows the icon of the app inside an APK file, or with installed set, of the installed package
 * of that name, at the given size. A placeholder below 1 means none.
 */
public class ApkIconLoader extends ThumbnailLoader {

    private final PackageManager packageManager;
    private final boolean installed;

    public ApkIconLoader(Context context, ImageView imageView, boolean installed, int size, int placeholderResId) {
        super(context, imageView, size, placeholderResId);
        this.packageManager = context.getPackageManager();
        this.installed = installed;
    }

    @Override
    protected Bitmap load(String path) {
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
}
