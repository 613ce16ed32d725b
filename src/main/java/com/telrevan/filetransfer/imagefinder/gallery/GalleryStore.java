package com.telrevan.filetransfer.imagefinder.gallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The images the gallery shows and the one it opens at, set before GalleryActivity starts. */
public class GalleryStore {
    private static final GalleryStore INSTANCE = new GalleryStore();

    public int index;
    private List<File> items = new ArrayList<File>();

    public static GalleryStore getInstance() {
        return INSTANCE;
    }

    public List<File> getItems() {
        return items;
    }

    public void setItems(List<File> items, int index) {
        this.items = items;
        this.index = index;
    }
}
