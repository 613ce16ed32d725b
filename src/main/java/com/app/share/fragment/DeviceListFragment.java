/*
 * Shows the activity's device list as one row per DeviceHistory, with its name and last date, and
 * hands the name of a tapped row to the activity's openDeviceDetail. The fragment keeps no list of
 * its own. It reads activity.deviceList once, when the view is built, so a later reload shows up
 * only when the view is made again. The hosting activity must be a DeviceAndHistoryActivity,
 * because onCreateView casts to that type.
 */
package com.app.share.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.share.activity.DeviceAndHistoryActivity;
import com.app.share.model.DeviceHistory;
import com.telrevan.filetransfer.R;

import java.util.ArrayList;
import java.util.List;

/** DEVICE tab: the screen's device list in its order (newest first); a tap opens the device. */
public class DeviceListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);
        // Declared final so that the click listener below can reach the activity.
        final DeviceAndHistoryActivity activity = (DeviceAndHistoryActivity) getActivity();
        // Before the first load finishes (a restored page) the list is still null.
        List<DeviceHistory> devices = activity.deviceList == null
                ? new ArrayList<DeviceHistory>() : activity.deviceList;
        ListView listView = view.findViewById(R.id.list);
        // The resource id 0 is never used, because getView inflates its own row layout.
        listView.setAdapter(new ArrayAdapter<DeviceHistory>(activity, 0, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and only a fresh row is inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                            .inflate(R.layout.item_device_history, parent, false);
                }
                DeviceHistory device = getItem(position);
                ((TextView) convertView.findViewById(R.id.txt_device_name)).setText(device.getDeviceName());
                ((TextView) convertView.findViewById(R.id.txt_date)).setText(device.getDate());
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                DeviceHistory device = (DeviceHistory) parent.getItemAtPosition(position);
                // Only the device name is passed on, not the DeviceHistory itself.
                activity.openDeviceDetail(device.getDeviceName());
            }
        });
        // The progress is hidden as soon as the list is set, even when the list is empty.
        activity.hideProgress();
        return view;
    }
}
