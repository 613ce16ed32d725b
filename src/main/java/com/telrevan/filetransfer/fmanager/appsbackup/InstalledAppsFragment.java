/*
 * Lists installed apps, loaded through DataManager on a background task, and lets the user build a
 * set of chosen apps. Taps toggle membership in chosenApps, which the adapter reads to tick each
 * row; Back up and Share act on that set, and a long press puts the app in ItemCache before
 * opening DetailsActivity. BackupTask copies the APKs off the main thread, then adds the copies to
 * the activity's selectedApps, sets its pendingUpdate and clears the choice. shownApps is what the
 * adapter displays and updateList swaps it.
 */
package com.telrevan.filetransfer.fmanager.appsbackup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.ShareAllApplication;
import com.telrevan.filetransfer.activity.BackupActivity;
import com.telrevan.filetransfer.activity.DetailsActivity;
import com.telrevan.filetransfer.fmanager.helper.DataManager;
import com.telrevan.filetransfer.fmanager.utils.ItemCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The installed user apps. Tapping chooses an app; Back up copies the chosen APKs to the archive
 * folder and hands them to the restore tab, Share sends them; a long press shows the details.
 */
public class InstalledAppsFragment extends Fragment {

    /** Every installed app; the list may show a filtered copy. */
    public List<AppInfo> installedApps = new ArrayList<>();
    /**
     * What the list displays; updateList replaces it, so it may be installedApps itself or another
     * list.
     */
    private List<AppInfo> shownApps = new ArrayList<>();
    /**
     * AppInfo has no equals, so membership is by object identity and a filtered list must hold the
     * same objects for ticks to stay. Insertion order is kept, which is the order used for backups
     * and shares.
     */
    private final Set<AppInfo> chosenApps = new LinkedHashSet<>();

    private AppListAdapter adapter;
    private View progressBar;
    private TextView emptyText;
    private DataManager dataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installed_apps, container, false);
        // getActivity is not null during onCreateView, and its application object must be a
        // ShareAllApplication.
        dataManager = ((ShareAllApplication) getActivity().getApplication()).getAppsHelper();
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.txt_nodata);

        ListView listView = view.findViewById(R.id.list);
        adapter = new AppListAdapter(R.layout.app_list_item, dataManager) {
            @Override
            protected List<AppInfo> getApps() {
                return shownApps;
            }

            @Override
            protected void bindRow(View row, AppInfo app) {
                ((CheckBox) row.findViewById(R.id.check)).setChecked(chosenApps.contains(app));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AppInfo app = shownApps.get(position);
                // remove returns false when the app was not chosen, so one call toggles it either
                // way.
                if (!chosenApps.remove(app))
                    chosenApps.add(app);
                // Redraws the rows so the tick follows the set.
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // The details screen is fed through the shared ItemCache; the selected file is
                // cleared so only the app is set.
                ItemCache.getInstance().setSelectedApp(shownApps.get(position));
                ItemCache.getInstance().setSelectedFile(null);
                startActivity(new Intent(getActivity(), DetailsActivity.class));
                // true consumes the long press, so no tap toggle follows.
                return true;
            }
        });

        view.findViewById(R.id.btn_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNothingChosen())
                    return;
                // A copy of the set is handed over so taps made during the copy do not change the
                // task's list while it iterates.
                new BackupTask(new ArrayList<>(chosenApps)).execute();
            }
        });
        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNothingChosen())
                    return;
                // Shares the installed APK files themselves, in choice order, not copies in the
                // archive.
                List<String> paths = new ArrayList<>();
                for (AppInfo app : chosenApps)
                    paths.add(app.getPath());
                ((BackupActivity) getActivity()).shareFiles(paths, null);
            }
        });

        new LoadTask().execute();
        return view;
    }

    /**
     * Shows a toast when the set is empty and returns whether it was, so callers just return.
     */
    private boolean isNothingChosen() {
        if (chosenApps.isEmpty())
            Toast.makeText(getActivity(), R.string.nothing_chosen, Toast.LENGTH_SHORT).show();
        return chosenApps.isEmpty();
    }

    /** Shows these apps (all of installedApps or a filtered copy). */
    public void updateList(List<AppInfo> apps) {
        shownApps = apps;
        // When called before the view exists only shownApps is set; the adapter reads that field
        // once it is created.
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
        // The empty message follows the list just shown, not the full list.
        emptyText.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class LoadTask extends AsyncTask<Void, Void, List<AppInfo>> {
        @Override
        protected List<AppInfo> doInBackground(Void... params) {
            // Runs on a background thread, away from the UI thread.
            return dataManager.getInstalledApps();
        }

        @Override
        protected void onPostExecute(List<AppInfo> apps) {
            // Replaces the full list and shows all of it, dropping any filtered list shown before.
            installedApps = apps;
            progressBar.setVisibility(View.GONE);
            updateList(installedApps);
        }
    }

    /** Copies each chosen APK into the archive folder, named after its app. */
    private class BackupTask extends AsyncTask<Void, Void, List<AppInfo>> {
        private final List<AppInfo> apps;

        BackupTask(List<AppInfo> apps) {
            this.apps = apps;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<AppInfo> doInBackground(Void... params) {
            List<AppInfo> backups = new ArrayList<>();
            File dir = new File(BackupActivity.archiveDir);
            // mkdirs does nothing when the folder exists; if it cannot be made, each copy below
            // throws and that app is skipped.
            dir.mkdirs();
            for (AppInfo app : apps) {
                // Characters not allowed in file names become _, so an app named A/B: C is saved
                // as A_B_ C.apk. Apps whose names clean to the same text are written to the same
                // file, the later copy replacing the earlier.
                File target = new File(dir, app.getAppName().replaceAll("[\\\\/:*?\"<>|]", "_") + ".apk");
                try {
                    copy(new File(app.getPath()), target);
                    // The backup entry points to the archive copy and takes its size from that
                    // copy.
                    backups.add(new AppInfo(app.getAppName(), app.getPackageName(),
                            target.getPath(), target.length()));
                } catch (IOException e) {
                    // A failed copy removes any partial file and the app is left out, so the toast
                    // counts only finished copies.
                    target.delete();
                }
            }
            return backups;
        }

        @Override
        protected void onPostExecute(List<AppInfo> backups) {
            progressBar.setVisibility(View.GONE);
            BackupActivity activity = (BackupActivity) getActivity();
            // The fragment may have been detached during the copy; then only the progress bar is
            // hidden.
            if (activity == null)
                return;
            // Results go to the activity, with pendingUpdate set, rather than straight to a
            // fragment.
            activity.selectedApps.addAll(backups);
            activity.pendingUpdate = true;
            // Empties the choice and redraws so every tick goes.
            chosenApps.clear();
            adapter.notifyDataSetChanged();
            // The plurals resource picks its wording by the count of successful backups.
            Toast.makeText(activity, getResources().getQuantityString(R.plurals.apps_backed_up,
                    backups.size(), backups.size()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Streams in 8 KB blocks. The nested finally blocks close the output and then the input even
     * when a read or write throws, and if the output cannot be opened the input is still closed.
     */
    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at end of file, which ends the loop.
                while ((count = in.read(buffer)) > 0)
                    out.write(buffer, 0, count);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
