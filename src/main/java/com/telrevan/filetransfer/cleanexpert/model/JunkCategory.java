package com.telrevan.filetransfer.cleanexpert.model;

import java.util.ArrayList;

/** One group of the junk list: processes, caches, apk, temporary or log files. */
public class JunkCategory {
    public int type;
    public String mName;
    public long size;
    public int selectedCount;
    public ArrayList<JunkItem> items;
}
