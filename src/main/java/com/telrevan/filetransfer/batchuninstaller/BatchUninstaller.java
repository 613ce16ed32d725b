/*
 * Shows installed apps, loaded on a background task every time the screen resumes, and lets the
 * user tick them. The anonymous AppListAdapter reads the apps field through getApps on each call,
 * so replacing the field and notifying is enough to refresh. Uninstall starts one system delete
 * request for each ticked app and then clears the ticks; the list itself reloads only on the next
 * resume.
 */
package com.telrevan.filetransfer.batchuninstaller;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.app.share.activity.BaseActivity;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.ShareAllApplication;
import com.telrevan.filetransfer.fmanager.appsbackup.AppInfo;
import com.telrevan.filetransfer.fmanager.appsbackup.AppListAdapter;
import com.telrevan.filetransfer.fmanager.helper.DataManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The installed user apps with check boxes; Uninstall asks the system to remove each chosen one. */
public class BatchUninstaller extends BaseActivity {

    private List<AppInfo> apps = new ArrayList<>();
    /**
     * Ticked apps, in the order they were ticked; cleared on every reload because a reload brings
     * a new list.
     */
    private final Set<AppInfo> chosenApps = new LinkedHashSet<>();
    private AppListAdapter adapter;
    private DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_uninstaller);
        dataManager = ((ShareAllApplication) getApplication()).getAppsHelper();

        ListView listView = findViewById(R.id.list);
        adapter = new AppListAdapter(R.layout.app_list_item, dataManager) {
            @Override
            protected List<AppInfo> getApps() {
                return apps;
            }

            @Override
            protected void bindRow(View row, AppInfo app) {
                ((CheckBox) row.findViewById(R.id.check)).setChecked(chosenApps.contains(app));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo app = apps.get(position);
                // Toggle: remove fails when the app was not ticked, and then it is added instead.
                if (!chosenApps.remove(app))
                    chosenApps.add(app);
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked, only a message is shown and no request starts.
                if (chosenApps.isEmpty()) {
                    showMessage(R.string.nothing_chosen);
                    return;
                }
                for (AppInfo app : chosenApps)
                    startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.getPackageName())));
                chosenApps.clear();
            }
        });
    }

    /** Reads the apps again each time the screen shows, so removed ones drop out. */
    @Override
    protected void onResume() {
        super.onResume();
        // The progress stays up until onPostExecute, which runs on the main thread and so may
        // touch the adapter.
        showProgress();
        new AsyncTask<Void, Void, List<AppInfo>>() {
            @Override
            protected List<AppInfo> doInBackground(Void... params) {
                return dataManager.getInstalledApps();
            }

            @Override
            protected void onPostExecute(List<AppInfo> result) {
                hideProgress();
                // Replacing the field is enough, because getApps reads it on each call.
                apps = result;
                chosenApps.clear();
                adapter.notifyDataSetChanged();
                if (apps.isEmpty())
                    showEmptyMessage(R.string.no_data);
            }
        }.execute();
    }
}
