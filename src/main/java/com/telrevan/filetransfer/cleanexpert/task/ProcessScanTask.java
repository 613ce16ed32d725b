/*
 * Builds one item per running process that ActivityManager reports, skipping this app's own, and
 * sends each through ScanCallback on the worker thread. An item is named after the app label when
 * the package is found, and after the process name otherwise. Its size is the process's total PSS
 * in bytes.
 */
package com.telrevan.filetransfer.cleanexpert.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Debug;

import com.telrevan.filetransfer.ShareAllApplication;
import com.telrevan.filetransfer.cleanexpert.callback.ScanCallback;
import com.telrevan.filetransfer.cleanexpert.model.JunkItem;

import java.util.ArrayList;
import java.util.List;

/** Lists the running app processes other than this app's, with the memory each one holds. */
public class ProcessScanTask extends AsyncTask<Void, Void, Void> {
    private final ScanCallback mCallback;

    public ProcessScanTask(ScanCallback callback) {
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mCallback.onBegin();
        Context context = ShareAllApplication.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        ArrayList<JunkItem> items = new ArrayList<JunkItem>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process may host several packages; the first one stands for it. The process
                // name is used when that list is null or empty.
                String packageName = process.pkgList != null && process.pkgList.length > 0
                        ? process.pkgList[0] : process.processName;
                // This app's own process is left out, so it is never offered for cleaning.
                if (context.getPackageName().equals(packageName)) continue;
                JunkItem item = new JunkItem();
                item.packageName = packageName;
                try {
                    item.name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    item.name = process.processName;
                }
                // Memory is queried one pid at a time; a null or empty result leaves the size at
                // 0.
                Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[]{process.pid});
                if (memory != null && memory.length > 0 && memory[0] != null) {
                    // getTotalPss is in kilobytes, so multiplying by 1024L gives bytes in long
                    // arithmetic; for example, 2048 becomes 2097152.
                    item.size = memory[0].getTotalPss() * 1024L;
                }
                mCallback.onProgress(item);
                items.add(item);
            }
        }
        mCallback.onFinish(items);
        return null;
    }
}
