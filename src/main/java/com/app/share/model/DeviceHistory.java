package com.app.share.model;

import java.util.List;
import java.util.Map;

/**
 * One peer's saved history, stored as JSON under the peer's name: its last transfer date and
 * picture, and its transfer records grouped by date.
 */
public class DeviceHistory {

    private String deviceName;
    private String picPath;
    private String date;
    private Map<String, List<TransferRecord>> transferMap;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Map<String, List<TransferRecord>> getTransferMap() {
        return transferMap;
    }

    public void setTransferMap(Map<String, List<TransferRecord>> transferMap) {
        this.transferMap = transferMap;
    }
}
