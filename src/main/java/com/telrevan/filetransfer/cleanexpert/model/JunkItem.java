package com.telrevan.filetransfer.cleanexpert.model;

import java.util.ArrayList;

/**
 * One row of the junk list: a process, an app's cache (with its folders as sub items) or a file.
 * Items order by size; at equal size a sub item comes before a top-level one.
 */
public class JunkItem implements Comparable<JunkItem> {
    public String packageName;
    public String name;
    public String path;
    public long size;
    public boolean selected = true;
    public boolean subItem;
    public boolean expanded = true;
    public ArrayList<JunkItem> items;

    @Override
    public int compareTo(JunkItem other) {
        if (size != other.size) return size < other.size ? -1 : 1;
        if (subItem == other.subItem) return 0;
        return subItem ? -1 : 1;
    }
}
