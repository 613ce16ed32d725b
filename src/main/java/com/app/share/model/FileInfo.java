package com.app.share.model;

import java.io.Serializable;

/**
 * One file of a transfer. The sender writes the whole list to a file that the receiver reads back,
 * so the fields travel by Java serialization. The first entry also carries the total size of the
 * transfer.
 */
public class FileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private String name;
    private String mimeType;
    private long size;
    private long totalSize;
    private boolean selected;
    private boolean completed;
    private int progress;
    private String progressText;
    private String sizeText;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /** Percent of this file done, 0 to 100. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    /** The file's size as shown ("1.2 MB"), filled on the first progress report. */
    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }
}
