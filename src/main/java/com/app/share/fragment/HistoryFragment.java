/*
 * Gathers the transfer records of the activity's devices into one list, sorts it newest first and
 * shows each record as a row of file names and count, size, date, sender and receiver.
 * onCreateView walks activity.deviceList, keeps the devices that isShown accepts and flattens each
 * device's per-date record lists. A subclass narrows the page by overriding isShown, as
 * DetailFragment does. The list is built once per view, so it follows the activity's data only
 * when the view is made again.
 */
package com.app.share.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.share.activity.DeviceAndHistoryActivity;
import com.app.share.model.DeviceHistory;
import com.app.share.model.TransferRecord;
import com.app.share.util.Utils;
import com.telrevan.filetransfer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** HISTORY tab: every transfer record of the screen's devices, newest first. */
public class HistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);
        DeviceAndHistoryActivity activity = (DeviceAndHistoryActivity) getActivity();
        List<TransferRecord> records = new ArrayList<TransferRecord>();
        // Before the first load finishes (a restored page) the list is still null.
        if (activity.deviceList != null) {
            for (DeviceHistory device : activity.deviceList) {
                // A device without a transfer map adds no records and causes no failure.
                if (isShown(device) && device.getTransferMap() != null) {
                    for (List<TransferRecord> dayRecords : device.getTransferMap().values()) {
                        records.addAll(dayRecords);
                    }
                }
            }
        }
        // Records arrive in the order the maps give them, so this sort alone decides the order
        // shown.
        Collections.sort(records, new Comparator<TransferRecord>() {
            @Override
            public int compare(TransferRecord lhs, TransferRecord rhs) {
                // Comparing rhs to lhs makes the order descending, so a later day sorts above an
                // earlier one.
                int byDay = Utils.getDateFromString(rhs.getDate()).compareTo(Utils.getDateFromString(lhs.getDate()));
                // Within a day the later transfer comes first.
                return byDay != 0 ? byDay : Long.compare(rhs.getTime(), lhs.getTime());
            }
        });
        ListView listView = view.findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<TransferRecord>(activity, 0, records) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                            .inflate(R.layout.item_transfer_record, parent, false);
                }
                TransferRecord record = getItem(position);
                // The list is rebuilt for every row drawn, so a recycled row never keeps the names
                // of the record it showed before.
                List<String> names = new ArrayList<String>();
                // A null file list shows no names while the count still appears. For the entry
                // "/sdcard/a.jpg:2048" the text is cut at the last colon, and File.getName keeps
                // what follows the last slash, giving a.jpg.
                if (record.getFileList() != null) {
                    // Both transfer screens save each file as "path:size": show the name.
                    for (String file : record.getFileList())
                        names.add(new File(file.substring(0, file.lastIndexOf(':'))).getName());
                }
                // The count comes from the record's own field, not from the length of names, so
                // the two can differ.
                setText(convertView, R.id.txt_files, getString(R.string.history_files,
                        record.getFileCount(), TextUtils.join(", ", names)));
                // The byte count is turned into a short text whose units the platform chooses.
                setText(convertView, R.id.txt_size, Formatter.formatFileSize(getContext(), record.getTotalSize()));
                setText(convertView, R.id.txt_date, record.getDate());
                setText(convertView, R.id.txt_sender, getString(R.string.history_sender, record.getSenderName()));
                setText(convertView, R.id.txt_receiver, getString(R.string.history_receiver, record.getReceiverName()));
                return convertView;
            }
        });
        // The progress is hidden once the list is set, including when no record matched.
        activity.hideProgress();
        return view;
    }

    /** Whether the device's records belong on this page: here every device's do. */
    protected boolean isShown(DeviceHistory device) {
        return true;
    }

    /**
     * The id must name a TextView in the row layout, or the cast fails.
     */
    private static void setText(View item, int id, CharSequence text) {
        ((TextView) item.findViewById(id)).setText(text);
    }
}
