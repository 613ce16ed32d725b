/*
 * Walks a folder tree for image files, hashes each file's contents with MD5 and groups the files
 * by hash in a LinkedHashMap. doInBackground first collects every image and reports the count. It
 * then hashes the images one by one, reporting each hash and a running percentage. After the loop,
 * each group of two or more files goes to the listener as a DuplicateSection, in the order its
 * hash first appeared, and a final call reports the totals.
 */
package com.telrevan.filetransfer.imagefinder;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the images under a folder whose contents are the same: each image's MD5 checksum is
 * taken, and every checksum shared by two or more images becomes a section. The listener hears
 * from the worker thread.
 */
public class DuplicateFinderTask extends AsyncTask<String, Void, Void> {

    public interface DuplicateFinderListener {
        void onDuplicateFindStart(String path, int totalFiles);

        /**
         * Called once for each image that could be read, with its hash and byte length.
         */
        void onDuplicateFindExecute(String checksum, long size);

        void onDuplicateFindProgressUpdate(double completePercent);

        /**
         * count is every image found, including unreadable ones. size sums only the readable ones.
         */
        void onDuplicateFindFinished(int count, long size);

        void onDuplicateSectionFind(DuplicateSection section);
    }

    /** Images that share one checksum. */
    public static class DuplicateSection {
        private final String checksum;
        private final List<File> images;

        public DuplicateSection(String checksum, List<File> images) {
            this.checksum = checksum;
            this.images = images;
        }

        public String getChecksum() {
            return checksum;
        }

        public List<File> getImages() {
            return images;
        }
    }

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private final Context context;
    private final DuplicateFinderListener listener;

    public DuplicateFinderTask(Context context, DuplicateFinderListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... paths) {
        List<File> images = new ArrayList<File>();
        // Only the first path is used.
        collectImages(new File(paths[0]), images);
        listener.onDuplicateFindStart(paths[0], images.size());

        Map<String, List<File>> groups = new LinkedHashMap<String, List<File>>();
        long totalSize = 0;
        int done = 0;
        for (File image : images) {
            String checksum = checksum(image);
            done++;
            // An unreadable image (null checksum) joins no group and adds nothing to totalSize,
            // but still counts toward progress.
            if (checksum != null) {
                long size = image.length();
                totalSize += size;
                listener.onDuplicateFindExecute(checksum, size);
                List<File> group = groups.get(checksum);
                if (group == null) {
                    group = new ArrayList<File>();
                    groups.put(checksum, group);
                }
                group.add(image);
            }
            // done counts every image, so with 4 images the third reports 75.0. With no images the
            // loop never runs, so there is no division by zero.
            listener.onDuplicateFindProgressUpdate(done * 100.0 / images.size());
        }
        for (Map.Entry<String, List<File>> group : groups.entrySet()) {
            // Single-file groups are dropped, so every section has at least two images;
            // DuplicateImageAdapter.selectAll relies on that.
            if (group.getValue().size() > 1) {
                listener.onDuplicateSectionFind(new DuplicateSection(group.getKey(), group.getValue()));
            }
        }
        listener.onDuplicateFindFinished(images.size(), totalSize);
        return null;
    }

    /** Images under the folder; hidden entries such as thumbnail caches are passed over. */
    private static void collectImages(File folder, List<File> images) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Hidden folders are skipped whole, not just hidden files.
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) {
                collectImages(file, images);
            } else {
                // Lower-casing lets "IMG.JPG" match ".jpg".
                String name = file.getName().toLowerCase();
                for (String extension : IMAGE_EXTENSIONS) {
                    if (name.endsWith(extension)) {
                        images.add(file);
                        break;
                    }
                }
            }
        }
    }

    private static String checksum(File file) {
        InputStream in = null;
        try {
            // Every Java platform must provide MD5, so its absence is turned into an unchecked
            // error rather than treated as a per-file failure.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Reading in 8 KB chunks keeps memory use flat for large files.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving a
                // 32-character key.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            // The stream is closed on every path, including a failed read. A close error is
            // ignored because the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
