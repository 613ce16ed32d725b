package com.app.share.fragment;

import android.support.v4.app.Fragment;

/** Builds the pages of the history screen and carries the flag that asks it to reload. */
public class FragmentProvider {

    /** Raised when a transfer is saved; the history screen reloads on its next resume. */
    public static volatile boolean needsReload;

    /** 0 is the device list, any other position the transfer records. */
    public static Fragment createFragment(int position) {
        return position == 0 ? new DeviceListFragment() : new HistoryFragment();
    }
}
