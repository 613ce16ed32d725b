package com.app.share.fragment;

import com.app.share.model.DeviceHistory;

/** The transfer records of the one device named by the screen's "device_name" extra. */
public class DetailFragment extends HistoryFragment {

    @Override
    protected boolean isShown(DeviceHistory device) {
        String name = getActivity().getIntent().getStringExtra("device_name");
        return name != null && name.equals(device.getDeviceName());
    }
}
