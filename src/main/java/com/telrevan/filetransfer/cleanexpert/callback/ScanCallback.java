package com.telrevan.filetransfer.cleanexpert.callback;

import com.telrevan.filetransfer.cleanexpert.model.JunkItem;

import java.util.ArrayList;

/** Reports of a junk scan; every call comes from the scan's worker thread. */
public interface ScanCallback {
    void onBegin();

    void onProgress(JunkItem item);

    void onFinish(ArrayList<JunkItem> items);
}
