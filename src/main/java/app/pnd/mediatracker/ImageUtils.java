package app.pnd.mediatracker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/** Bitmap helpers of the media tracker. */
public class ImageUtils {

    /**
     * A small in-memory cache of bitmaps decoded from files, scaled down so that neither side is
     * much over THUMB_SIZE pixels, kept by path.
     */
    public static class ThumbnailCache {

        private static final int THUMB_SIZE = 512;
        private static final int MAX_KB = 8 * 1024;

        private static ThumbnailCache instance;

        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(MAX_KB) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };

        public static synchronized ThumbnailCache getInstance() {
            if (instance == null) {
                instance = new ThumbnailCache();
            }
            return instance;
        }

        /** The scaled bitmap of the file at path, or null when the file cannot be decoded. */
        public Bitmap loadBitmap(String path) {
            Bitmap bitmap = cache.get(path);
            if (bitmap != null) {
                return bitmap;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= THUMB_SIZE
                    || options.outHeight / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
            return bitmap;
        }
    }
}
