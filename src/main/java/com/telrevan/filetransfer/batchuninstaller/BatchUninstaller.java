package com.telrevan.filetransfer.batchuninstaller;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.app.share.activity.BaseActivity;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.ShareAllApplication;
import com.telrevan.filetransfer.fmanager.appsbackup.AppInfo;
import com.telrevan.filetransfer.fmanager.appsbackup.InstalledAppsFragment;
import com.telrevan.filetransfer.fmanager.helper.DataManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The installed user apps with check boxes; Uninstall asks the system to remove each chosen one. */
public class BatchUninstaller extends BaseActivity {

    private List<AppInfo> apps = new ArrayList<>();
    private final Set<AppInfo> chosenApps = new LinkedHashSet<>();
    private AppsAdapter adapter;
    private DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_uninstaller);
        dataManager = ((ShareAllApplication) getApplication()).getAppsHelper();

        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new AppsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo app = apps.get(position);
                if (!chosenApps.remove(app))
                    chosenApps.add(app);
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        showProgress();
        new AsyncTask<Void, Void, List<AppInfo>>() {
            @Override
            protected List<AppInfo> doInBackground(Void... params) {
                return dataManager.getInstalledApps();
            }

            @Override
            protected void onPostExecute(List<AppInfo> result) {
                hideProgress();
                apps = result;
                chosenApps.clear();
                adapter.notifyDataSetChanged();
                if (apps.isEmpty())
                    showEmptyMessage(R.string.no_data);
            }
        }.execute();
    }

    private class AppsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public AppInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
            AppInfo app = getItem(position);
            InstalledAppsFragment.bindApp(view, app, dataManager);
            ((CheckBox) view.findViewById(R.id.check)).setChecked(chosenApps.contains(app));
            return view;
        }
    }
}
