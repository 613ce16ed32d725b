/*
 * Holds one finished transfer as plain fields with getters and setters. HistoryFragment reads it,
 * ordering records by the date text and then by time, and splitting each fileList entry into a
 * path and a size at its last colon.
 */
package com.app.share.model;

import java.util.List;

/** One finished transfer: the files, their total size, when, and who sent and received them. */
public class TransferRecord {

    /**
     * Each entry is a path and a size joined by a colon, and HistoryFragment shows the file name
     * from the part before the last colon.
     */
    private List<String> fileList;
    private long totalSize;
    /**
     * Date text that Utils.getDateFromString parses; it decides the day order before time is
     * compared.
     */
    private String date;
    private String senderName;
    private String receiverName;
    private String picPath;
    /**
     * Stored apart from fileList, so the count shown need not equal the list's length.
     */
    private int fileCount;
    /** When the transfer was saved, in milliseconds; orders the transfers of one day. */
    private long time;

    public List<String> getFileList() {
        return fileList;
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
