/*
 * Binds the columns every app row shares and leaves the row's own control to a subclass. getApps
 * is read afresh on each call, so a subclass refreshes the rows by switching the list it returns
 * and calling notifyDataSetChanged. An icon is fetched from DataManager the first time a row shows
 * its app and is then kept on that AppInfo.
 */
package com.telrevan.filetransfer.fmanager.appsbackup;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fmanager.helper.DataManager;

import java.util.List;

/** Rows of apps with their icon, name and size; the owner gives the apps and binds its row's own control. */
public abstract class AppListAdapter extends BaseAdapter {

    private final int rowLayout;
    private final DataManager dataManager;

    public AppListAdapter(int rowLayout, DataManager dataManager) {
        this.rowLayout = rowLayout;
        this.dataManager = dataManager;
    }

    protected abstract List<AppInfo> getApps();

    protected abstract void bindRow(View view, AppInfo app);

    @Override
    public int getCount() {
        return getApps().size();
    }

    @Override
    public AppInfo getItem(int position) {
        return getApps().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row handed back by the ListView is reused, and every shared column is set again below
        // so nothing of the previous app stays.
        if (view == null)
            view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        AppInfo app = getItem(position);
        // The icon is fetched during getView on the UI thread, once per AppInfo object.
        if (app.getIcon() == null)
            app.setIcon(dataManager.getIcon(app));
        ((ImageView) view.findViewById(R.id.app_image)).setImageBitmap(app.getIcon());
        ((TextView) view.findViewById(R.id.app_name)).setText(app.getAppName());
        ((TextView) view.findViewById(R.id.app_size)).setText(Formatter.formatFileSize(view.getContext(), app.getSize()));
        // bindRow runs last, so a subclass can override anything set above.
        bindRow(view, app);
        return view;
    }
}
