/*
 * Builds lists of AppInfo records for the user's installed apps and for APK files in a folder, and
 * turns an app's icon into a Bitmap. Both list methods fill a new list and sort it by label with
 * sortByName, and getArchivedApps builds each entry through getArchivedApp. Labels and icons of
 * APK files are read by pointing the parsed ApplicationInfo's source paths at the file. The only
 * state is the Context, used on each call to reach the PackageManager.
 */
package com.telrevan.filetransfer.fmanager.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telrevan.filetransfer.fmanager.appsbackup.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Reads the installed user apps and the backed-up APKs from the package manager. */
public class DataManager {

    private final Context context;

    public DataManager(Context context) {
        this.context = context;
    }

    /** Apps the user installed (no system apps), by name. */
    public List<AppInfo> getInstalledApps() {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // System apps are skipped by their flag, and so is any entry without an APK path,
            // since that path gives both the size and the AppInfo path.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.sourceDir == null)
                continue;
            apps.add(new AppInfo(String.valueOf(info.loadLabel(pm)), info.packageName,
                    info.sourceDir, new File(info.sourceDir).length()));
        }
        sortByName(apps);
        return apps;
    }

    /** The APK files in the folder, named by the app inside or else by the file. */
    public List<AppInfo> getArchivedApps(String dirPath) {
        List<AppInfo> apps = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, which gives an empty
        // list.
        File[] files = new File(dirPath).listFiles();
        if (files == null)
            return apps;
        for (File file : files) {
            // The extension test ignores case, so "App.APK" is listed too.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".apk"))
                apps.add(getArchivedApp(file));
        }
        sortByName(apps);
        return apps;
    }

    public AppInfo getArchivedApp(File file) {
        PackageManager pm = context.getPackageManager();
        // Drops the last four characters, the ".apk" the caller matched, so "backup.apk" gives
        // "backup". This name and a null package name are kept only when the archive cannot be
        // parsed.
        String name = file.getName().substring(0, file.getName().length() - 4);
        String packageName = null;
        PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
        if (info != null && info.applicationInfo != null) {
            // Pointing both source paths at the file lets loadLabel read the label from this APK's
            // resources.
            info.applicationInfo.sourceDir = file.getPath();
            info.applicationInfo.publicSourceDir = file.getPath();
            name = String.valueOf(info.applicationInfo.loadLabel(pm));
            packageName = info.packageName;
        }
        return new AppInfo(name, packageName, file.getPath(), file.length());
    }

    /** The app's icon, from the installed package or else from its APK file; null if neither has one. */
    public Bitmap getIcon(AppInfo app) {
        PackageManager pm = context.getPackageManager();
        Drawable drawable = null;
        try {
            // An AppInfo without a package name looks nothing up and so ends with a null icon. The
            // APK file is read only when the installed lookup throws.
            if (app.getPackageName() != null)
                drawable = pm.getApplicationIcon(app.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo info = pm.getPackageArchiveInfo(app.getPath(), 0);
            if (info != null && info.applicationInfo != null) {
                info.applicationInfo.sourceDir = app.getPath();
                info.applicationInfo.publicSourceDir = app.getPath();
                drawable = info.applicationInfo.loadIcon(pm);
            }
        }
        if (drawable == null)
            return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without a fixed size report -1, and createBitmap rejects sizes below 1, so
        // each side is at least 1 pixel.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static void sortByName(List<AppInfo> apps) {
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return a.getAppName().compareToIgnoreCase(b.getAppName());
            }
        });
    }
}
