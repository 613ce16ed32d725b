/*
 * Detail popup for the app or file most recently stored in ItemCache, showing an icon, an optional
 * title and a block of size, date and, for files, path. onCreate reads both cached items and runs
 * the app loader before the file loader. Each loader does nothing when its item is null, so when
 * both items are set the file's details text replaces the app's. Tapping anywhere on the root
 * layout goes back.
 */
package com.telrevan.filetransfer.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.share.activity.BaseActivity;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fmanager.FileItem;
import com.telrevan.filetransfer.fmanager.appsbackup.AppInfo;
import com.telrevan.filetransfer.fmanager.loader.ApkIconLoader;
import com.telrevan.filetransfer.fmanager.loader.ExecutorType;
import com.telrevan.filetransfer.fmanager.loader.ThumbnailLoader;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;
import com.telrevan.filetransfer.fmanager.utils.ItemCache;

import java.io.File;

public class DetailsActivity extends BaseActivity {

    private AppInfo appInfo;
    private FileItem fileInfo;

    public ImageView iconView;
    private TextView titleView;
    private TextView detailsView;

    private RelativeLayout rootLayout;
    /**
     * Taken from the "isTextAttached" extra. When true, the file name shows as the title and is
     * left out of the details. When false, the title view is hidden and the name appears in the
     * details instead.
     */
    private boolean hasTextAttached;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_detail);

        appInfo = ItemCache.getInstance().getSelectedApp();
        fileInfo = ItemCache.getInstance().getSelectedFile();
        hasTextAttached = getIntent().getBooleanExtra("isTextAttached", false);

        rootLayout = findViewById(R.id.rootlayout);

        iconView = findViewById(R.id.image);
        titleView = findViewById(R.id.txt_title);
        detailsView = findViewById(R.id.txt_details);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadAppIcon();
        loadFileIcon();
    }

    private void loadFileIcon() {
        if (fileInfo != null) {

            int type = fileInfo.getType();
            // Pixel size from the image_detail_height dimension, passed to the thumbnail and APK
            // icon loaders.
            int size = getResources().getDimensionPixelSize(R.dimen.image_detail_height);

            // Images load from the file path and videos from their thumbnail path, both through
            // ThumbnailLoader; APKs go through ApkIconLoader. Installed apps read their icon
            // synchronously from the package manager. Any other type runs ThumbnailLoader with a
            // one-element array holding null, together with the type's icon from
            // FileUtils.getIconForType.
            switch (type) {
                case FileItem.TYPE_IMAGE:
                    new ThumbnailLoader(this, iconView, size,
                            R.drawable.fm_transparent).executeOnExecutor(ExecutorType.THREAD_POOL_EXECUTOR,
                            new String[]{fileInfo.getPath()});
                    break;

                case FileItem.TYPE_APK:
                    new ApkIconLoader(this, iconView, false, size,
                            -1).executeOnExecutor(ExecutorType.THREAD_POOL_EXECUTOR,
                            new String[]{fileInfo.getPath()});
                    break;

                case FileItem.TYPE_VIDEO:
                    new ThumbnailLoader(this, iconView, size,
                            FileUtils.getIconForType(type)).executeOnExecutor(ExecutorType.THREAD_POOL_EXECUTOR,
                            new String[]{fileInfo.getThumbnailPath()});
                    break;

                case FileItem.TYPE_APP:
                    Drawable icon = getPackageManager().getApplicationIcon(fileInfo.getApplicationInfo());
                    iconView.setImageDrawable(icon);
                    break;

                default:
                    new ThumbnailLoader(this, iconView, size,
                            FileUtils.getIconForType(type)).executeOnExecutor(ExecutorType.THREAD_POOL_EXECUTOR,
                            new String[1]);
                    break;
            }

            if (hasTextAttached)
                titleView.setText(fileInfo.getPath().substring(fileInfo.getPath().lastIndexOf("/") + 1));
            else
                titleView.setVisibility(View.GONE);

            detailsView.setText(buildFileDetails(fileInfo));
        }
    }

    private void loadAppIcon() {
        if (appInfo != null) {
            Bitmap icon = appInfo.getIcon();
            // A cached bitmap is used when present. Otherwise the package info has sourceDir and
            // publicSourceDir pointed at the app's stored path before the icon is requested, so
            // the package manager loads it from that path.
            if (icon != null)
                iconView.setImageBitmap(icon);
            else {
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
                    packageInfo.applicationInfo.sourceDir = appInfo.getPath();
                    packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                    // The 500-pixel height and 30-pixel padding apply only on this fallback path.
                    // Any exception, such as a package that is not installed, leaves the icon
                    // empty.
                    layoutParams.height = 500;
                    iconView.setPadding(30, 30, 30, 30);

                    Drawable ic = getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
                    iconView.setImageDrawable(ic);

                } catch (Exception e) {
                    iconView.setImageBitmap(null);
                }
            }

            titleView.setText(appInfo.getAppName());
            detailsView.setText(buildAppDetails(appInfo));
        }
    }

    /**
     * Size and last-modified date of the file at the app's stored path. File.lastModified returns
     * 0 for a missing file, and that value is what gets formatted.
     */
    private String buildAppDetails(AppInfo appInfo) {
        StringBuilder details = new StringBuilder();
        File file = new File(appInfo.getPath());

        details.append(getString(R.string.size_s, FileUtils.formatFileSize(file)))
                .append("\n\n");
        details.append(getString(R.string.date_s, FileUtils.formatDate(
                file.lastModified()))).append("\n");
        return details.toString();
    }

    private String buildFileDetails(FileItem fileInfo) {
        StringBuilder details = new StringBuilder();
        File file = new File(fileInfo.getPath());
        String title = file.getName();

        // The name is added to the details only when it is not already shown as the title.
        if (!hasTextAttached)
            details.append(getString(R.string.title_s, title)).append("\n\n");

        details.append(getString(R.string.size_s, FileUtils.formatFileSize(file)))
                .append("\n\n");
        details.append(getString(R.string.path_s, fileInfo.getPath())).append("\n\n");
        details.append(getString(R.string.date_s, FileUtils.formatDate(file.lastModified()))).append("\n");
        return details.toString();
    }
}
