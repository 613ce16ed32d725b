/*
 * Binds the caller's list of FileInfo to item_transfer rows for a send or receive screen, reusing
 * recycled views. Each row's icon depends on whether its MIME type names an Android package, and
 * its bar and status come from the file's own state in three cases: completed, in progress with a
 * text, or waiting. The list is kept as the reference passed in, so the owner updates it and then
 * calls notifyDataSetChanged.
 */
package com.app.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.share.model.FileInfo;
import com.telrevan.filetransfer.R;

import java.util.List;

/**
 * The files of a transfer, each with its progress: waiting, the bytes so far, then sent or
 * received. complete is false while a file is on its way and true between files.
 */
public class TransferAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<FileInfo> files;
    private final boolean sender;
    /**
     * Only stored and returned for the owner; drawing rows does not read it.
     */
    private boolean complete;

    public TransferAdapter(Context context, List<FileInfo> files, boolean sender) {
        this.inflater = LayoutInflater.from(context);
        this.files = files;
        this.sender = sender;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return files == null ? 0 : files.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) view = inflater.inflate(R.layout.item_transfer, parent, false);
        FileInfo file = getItem(position);
        // Any type containing android.package-archive gets the Android icon; a null or other type
        // gets the default one.
        String type = file.getMimeType();
        ((ImageView) view.findViewById(R.id.iv_transfer_icon)).setImageResource(
                type != null && type.contains("android.package-archive") ? R.drawable.iv_android : R.drawable.iv_default);
        ((TextView) view.findViewById(R.id.tv_transfer_name)).setText(file.getName());
        ProgressBar progress = view.findViewById(R.id.pb_transfer);
        TextView status = view.findViewById(R.id.tv_transfer_status);
        // Completion is checked first, so a finished row reads sent or received at 100 even if a
        // progress text is still stored.
        if (file.isCompleted()) {
            progress.setProgress(100);
            status.setText(sender ? R.string.transfer_sent : R.string.transfer_received);
        } else if (file.getProgressText() != null) {
            // The value goes to the bar unchanged, so with the bar's default max of 100 it must
            // already be a percent.
            progress.setProgress(file.getProgress());
            status.setText(file.getProgressText());
        } else {
            progress.setProgress(0);
            status.setText(R.string.transfer_waiting);
        }
        return view;
    }
}
