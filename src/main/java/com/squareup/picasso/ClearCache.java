package com.squareup.picasso;

/** Lives in Picasso's package to reach its memory cache, which Picasso keeps package-private. */
public class ClearCache {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
