/*
 * Callback for a device scan: found devices, or failure.
 */
package com.app.share.util;

import com.app.share.model.DeviceInfo;

import java.util.ArrayList;

public interface FinishScanListener {
    public void onFinishScan(ArrayList<DeviceInfo> clients);
    public void onFailure();
}
