/*
 * Gathers FileItems on a background thread and publishes them as parallel lists of section titles
 * and item lists, plus a total count. The int passed to load picks the path: a name search walks
 * down from external storage and groups hits by their folder in a TreeMap, while a media listing
 * reads one folder into a single section. Both paths end in toFileItem, which classifies each file
 * by MIME type and attaches a thumbnail path or package info. The parents, children and count
 * fields are filled in doInBackground and read in onPostExecute, so one task is run once;
 * AsyncTask refuses a second execute.
 */
package com.telrevan.filetransfer.fmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a sectioned file list off the main thread and hands it to the Callback on the main
 * thread. Run with 1001 it searches the storage root for files whose name holds the query; run
 * with 1003 it lists the files of one received media type from its folder, newest first, as one
 * section.
 */
public class LoadFileListTask extends AsyncTask<Integer, Void, Void> {

    public static final int LOAD_SEARCH = 1001;
    public static final int LOAD_MEDIA_TYPE = 1003;

    /**
     * onFilesLoaded gets the finished lists on the main thread, where parents.get(i) is the title
     * of the section in children.get(i).
     */
    public interface Callback {
        void onFilesLoaded(int count, List<String> parents, List<List<FileItem>> children);

        void onGroupOpened(int position, List<FileItem> openedGroupData, String apkClickChoice, List<FileItem> hierarchyOfClickedItem);
    }

    private final Context context;
    private final Callback callback;
    private String mediaDirectory;
    private String query;
    private boolean searchSubfolders;

    /**
     * Parallel lists kept in step by both loaders. When nothing is found both stay empty and count
     * stays 0.
     */
    private final List<String> parents = new ArrayList<>();
    private final List<List<FileItem>> children = new ArrayList<>();
    private int count;

    /** Lists one received type; the folder holds only files of that type. */
    public LoadFileListTask(Context context, Callback callback, int mediaType, String mediaDirectory) {
        // The application context is kept so the background task holds no Activity while it runs;
        // it is used only for preferences and the package manager.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.mediaDirectory = mediaDirectory;
    }

    /** Searches by name; with searchSubfolders the whole tree under the root is searched. */
    public LoadFileListTask(Context context, Callback callback, String query, boolean searchSubfolders) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.query = query;
        this.searchSubfolders = searchSubfolders;
    }

    /**
     * Must be called on the main thread, once per task. The int chooses which constructor's fields
     * are read, so LOAD_MEDIA_TYPE goes with the media constructor and LOAD_SEARCH with the query
     * one.
     */
    public void load(int loadType) {
        execute(loadType);
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // Any other value loads nothing, and the callback still fires with count 0 and empty
        // lists.
        if (params[0] == LOAD_SEARCH)
            search();
        else if (params[0] == LOAD_MEDIA_TYPE)
            listMediaDirectory();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread, so the callback may touch views; it is called even when nothing
        // was found.
        callback.onFilesLoaded(count, parents, children);
    }

    private void listMediaDirectory() {
        // A missing folder, a path that is not a directory or an unreadable one all leave the
        // result empty.
        if (mediaDirectory == null)
            return;
        File directory = new File(mediaDirectory);
        File[] files = directory.listFiles();
        if (files == null)
            return;
        // Comparing b before a gives newest first: a file changed at time 200 sorts ahead of one
        // changed at 100.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<FileItem> items = new ArrayList<>();
        for (File file : files) {
            // Subfolders are skipped; only plain files become items.
            if (file.isFile())
                items.add(toFileItem(file));
        }
        if (items.isEmpty())
            return;
        // The listing is one section titled with the folder's last path segment, so
        // /sdcard/Received/Images gives Images.
        parents.add(directory.getName());
        children.add(items);
        count = items.size();
    }

    private void search() {
        File root = Environment.getExternalStorageDirectory();
        boolean showHidden = UserProfileManager.getInstance(context).isShowHiddenFiles();
        // Sections by folder, ordered by the folder's path.
        Map<String, List<FileItem>> byFolder = new TreeMap<>();
        // The query is lowercased once here and each name the same way in searchFolder, so
        // matching ignores case. An empty query is contained in every name and matches every file.
        searchFolder(root, query.toLowerCase(Locale.getDefault()), showHidden, byFolder);
        String rootPath = root.getAbsolutePath();
        for (Map.Entry<String, List<FileItem>> entry : byFolder.entrySet()) {
            String folder = entry.getKey();
            // Titles are relative to the root: with root /storage/emulated/0, the folder
            // /storage/emulated/0/DCIM/Camera gives DCIM/Camera, the +1 dropping the separator.
            // Hits directly in the root use the root's own name.
            parents.add(folder.equals(rootPath) ? root.getName() : folder.substring(rootPath.length() + 1));
            children.add(entry.getValue());
            // count is the total of all sections, not the number of sections.
            count += entry.getValue().size();
        }
    }

    private void searchFolder(File folder, String query, boolean showHidden, Map<String, List<FileItem>> byFolder) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        // Case-insensitive name order makes the items inside a section, and the order folders are
        // entered, alphabetical.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File file : files) {
            // Dot-names are hidden; with hidden files off, a hidden folder is skipped along with
            // everything below it.
            if (!showHidden && file.getName().startsWith("."))
                continue;
            if (file.isDirectory()) {
                // Without searchSubfolders only the root's direct files are searched.
                if (searchSubfolders)
                    searchFolder(file, query, showHidden, byFolder);
            } else if (file.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                // Hits are keyed by the absolute path of their folder; a list is made on the first
                // hit, so folders without hits get no section.
                String key = folder.getAbsolutePath();
                List<FileItem> items = byFolder.get(key);
                if (items == null) {
                    items = new ArrayList<>();
                    byFolder.put(key, items);
                }
                items.add(toFileItem(file));
            }
        }
    }

    /**
     * The MIME checks run in order, so an image, video or audio type wins before the APK test.
     */
    private FileItem toFileItem(File file) {
        String mimeType = FileUtils.getMimeType(file);
        int type;
        if (mimeType.startsWith("image/"))
            type = FileItem.TYPE_IMAGE;
        else if (mimeType.startsWith("video/"))
            type = FileItem.TYPE_VIDEO;
        else if (mimeType.startsWith("audio/"))
            type = FileItem.TYPE_AUDIO;
        else if (mimeType.equals("application/vnd.android.package-archive") || file.getName().toLowerCase(Locale.US).endsWith(".apk"))
            type = FileItem.TYPE_APK;
        else
            type = FileItem.TYPE_OTHER;
        FileItem item = new FileItem(file.getAbsolutePath(), file.getName(), mimeType, type);
        if (type == FileItem.TYPE_VIDEO) {
            // A video's picture is a frame the thumbnail loader takes from the file itself.
            item.setThumbnailPath(file.getAbsolutePath());
        } else if (type == FileItem.TYPE_APK) {
            // Reads the archive's manifest without installing it; an unreadable or damaged APK
            // gives null and the item keeps no package name.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info != null)
                item.setApplicationInfo(info.applicationInfo);
        }
        return item;
    }
}
