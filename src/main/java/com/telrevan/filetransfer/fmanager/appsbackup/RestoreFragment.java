/*
 * Lists the APK backups found in BackupActivity.archiveDir, loaded through DataManager on a
 * background task. The adapter shows shownApps, which updateList swaps, while backupApps is the
 * full set that addBackups merges into and delete removes from. A row tap starts the system
 * installer on the backup's file, and each row's delete control removes the file and its list
 * entries.
 */
package com.telrevan.filetransfer.fmanager.appsbackup;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.ShareAllApplication;
import com.telrevan.filetransfer.activity.BackupActivity;
import com.telrevan.filetransfer.fmanager.helper.DataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The backed-up APKs in the archive folder: tapping one installs it, its bin deletes it. */
public class RestoreFragment extends Fragment {

    /** Every backup; the list may show a filtered copy. */
    public List<AppInfo> backupApps = new ArrayList<>();
    /**
     * What the list displays; it may be backupApps itself or another list passed to updateList.
     */
    private List<AppInfo> shownApps = new ArrayList<>();

    private AppListAdapter adapter;
    private View progressBar;
    private TextView emptyText;
    private DataManager dataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restore, container, false);
        dataManager = ((ShareAllApplication) getActivity().getApplication()).getAppsHelper();
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.txt_nodata);

        ListView listView = view.findViewById(R.id.list);
        adapter = new AppListAdapter(R.layout.restore_list_item, dataManager) {
            @Override
            protected List<AppInfo> getApps() {
                return shownApps;
            }

            @Override
            protected void bindRow(View row, final AppInfo app) {
                // A new listener is set on each bind, because a reused row may now show another
                // app.
                row.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(app);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                restore(shownApps.get(position));
            }
        });

        new LoadTask().execute();
        return view;
    }

    /** Opens the system installer on the backup's APK. */
    private void restore(AppInfo app) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type is set so the package installer is the one to handle the intent.
        intent.setDataAndType(Uri.fromFile(new File(app.getPath())), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void delete(AppInfo app) {
        new File(app.getPath()).delete();
        // AppInfo has no equals, so removal matches the same object; when shownApps is backupApps
        // itself the second remove finds nothing.
        backupApps.remove(app);
        shownApps.remove(app);
        // Redraws and updates the empty message for what is left.
        updateList(shownApps);
    }

    /** Adds new backups; one whose file is already listed replaces that entry. */
    public void addBackups(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            // Walks backwards so removing index i does not shift entries still to be checked.
            // Every entry with the same path is dropped and the new one appended at the end: [a at
            // /x, b at /y] plus c at /x gives [b, c].
            for (int i = backupApps.size() - 1; i >= 0; i--) {
                if (backupApps.get(i).getPath().equals(app.getPath()))
                    backupApps.remove(i);
            }
            backupApps.add(app);
        }
        // Shows the full list, dropping any filtered list shown before.
        updateList(backupApps);
    }

    /** Shows these backups (all of backupApps or a filtered copy). */
    public void updateList(List<AppInfo> apps) {
        shownApps = apps;
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class LoadTask extends AsyncTask<Void, Void, List<AppInfo>> {
        @Override
        protected List<AppInfo> doInBackground(Void... params) {
            // Runs on a background thread, away from the UI thread.
            return dataManager.getArchivedApps(BackupActivity.archiveDir);
        }

        @Override
        protected void onPostExecute(List<AppInfo> apps) {
            // Replaces backupApps with what the loader found in the folder, so entries added
            // earlier through addBackups give way to the loaded list.
            backupApps = apps;
            progressBar.setVisibility(View.GONE);
            updateList(backupApps);
        }
    }
}
