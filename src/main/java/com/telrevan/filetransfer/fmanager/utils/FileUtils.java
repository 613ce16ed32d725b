package com.telrevan.filetransfer.fmanager.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fmanager.FileItem;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers shared by the screens: sizes and dates as text, MIME types, opening a file in
 * another app, the icon of a file type, and whether the network (and so ads) is available.
 */
public class FileUtils {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** The size in the largest unit that keeps it at 1 or more, e.g. 1536 is "1.5 KB". */
    public static String formatSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.#").format(value) + " " + SIZE_UNITS[unit];
    }

    public static String formatFileSize(File file) {
        return formatSize(file.length());
    }

    /** Date and time in the user's locale. */
    public static String formatDate(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    /** The MIME type of the file's extension, or the wildcard type when it is not known. */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0)
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        return mimeType == null ? "*/*" : mimeType;
    }

    /** Asks another app to show the file; a null type is taken from the file's extension. */
    public static void openFile(Context context, String path, String mimeType) {
        File file = new File(path);
        if (mimeType == null)
            mimeType = getMimeType(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    /** The icon shown for a file of the given FileItem type when it has no thumbnail. */
    public static int getIconForType(int type) {
        switch (type) {
            case FileItem.TYPE_IMAGE:
                return R.drawable.iv_noti_image;
            case FileItem.TYPE_APK:
            case FileItem.TYPE_APP:
                return R.drawable.iv_android;
            case FileItem.TYPE_VIDEO:
            case FileItem.TYPE_AUDIO:
                return R.drawable.iv_noti_media;
            default:
                return R.drawable.iv_default;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Ads are loaded from the network, so a banner is shown only while it is available. */
    public static boolean shouldShowAds(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean canShowAds(Context context) {
        return shouldShowAds(context);
    }
}
