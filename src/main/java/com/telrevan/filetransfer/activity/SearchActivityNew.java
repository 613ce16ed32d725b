/*
 * Runs a file search for the intent's "query" extra and shows the results in a sectioned
 * three-column grid filled by LoadFileListTask, after saving the query to the recent-search
 * suggestions. A tap toggles a file in selectedFiles, and a bottom bar shows the count with send
 * and cancel buttons. A long press opens a dialog that either opens the item, launching it when it
 * is an installed app, or shows its size, path and date. Send hands the selection to
 * SenderDeviceActivity and closes; cancel or back clears it.
 */
package com.telrevan.filetransfer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.pnd.adshandler.AdHandler;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.SenderDeviceActivity;
import com.telrevan.filetransfer.MySuggestionProvider;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fmanager.adapter.SectionedFileAdapter;
import com.telrevan.filetransfer.fmanager.LoadFileListTask;
import com.telrevan.filetransfer.fmanager.FileItem;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchActivityNew extends BaseActivity implements View.OnClickListener {
    private SectionedFileAdapter adapter;
    /**
     * Selection is held as File objects, so the same path toggles in and out.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();
    private Button sendButton;
    private LinearLayout sendLayout;
    private Button cancelButton;
    private RecyclerView recyclerView;
    private LoadFileListTask fileLoadTask;
    private AdHandler adsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra("query");

        // loadSearchResults calls initViews itself, so the layout exists before its view lookups;
        // setupAds runs after for the same reason.
        loadSearchResults(query);
        setupAds();
    }

    @Override
    public void onBackPressed() {
        // With a selection, back only clears it and the screen stays open.
        if (selectedFiles.size() > 0) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // enable the Up button
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Each time the screen is created, the query is stored in the suggestions provider, so it
        // appears in later search suggestions.
        String query = getIntent().getStringExtra("query");
        // save the entered query
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE);
        suggestions.saveRecentQuery(query, null);
        setTitle(query);

        cancelButton = findViewById(R.id.btn_cancel);
        sendButton = findViewById(R.id.btn_send);
        sendLayout = findViewById(R.id.ll_send);

        // Both buttons go to onClick, which tells them apart by view identity.
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public SectionedFileAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // up button in the toolbar closes the screen
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadSearchResults(String query) {
        initViews();

        recyclerView = findViewById(R.id.list);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(layoutManager);
        }

        showProgress();

        // Avoids starting a second search while one is still running.
        if (fileLoadTask == null || fileLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
            fileLoadTask = new LoadFileListTask(this, new LoadFileListTask.Callback() {
                @Override
                public void onFilesLoaded(int count, List<String> parents, final List<List<FileItem>> children) {
                    hideProgress();

                    if (children == null || children.size() == 0) {
                        showEmptyMessage(R.string.no_data);
                    } else {

                        adapter = new SectionedFileAdapter(SearchActivityNew.this, parents, children);

                        adapter.setOnItemClickListener(new SectionedFileAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int groupPosition, int childPosition, int viewType, long viewId) {
                                FileItem fileItem = children.get(groupPosition).get(childPosition);
                                // A tap always toggles selection here; the check overlay on the
                                // tapped cell is updated directly.
                                togglePath(fileItem.getPath());
                                View checkTextView = view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
                                if (isPathSelected(fileItem.getPath())) {
                                    checkTextView.setVisibility(View.VISIBLE);
                                } else {
                                    checkTextView.setVisibility(View.GONE);
                                }

                            }
                        });


                        adapter.setOnItemLongClickListener(new SectionedFileAdapter.OnItemLongClickListener() {
                            @Override
                            public void onItemLongClick(View view, int groupPosition, int childPosition, int viewType, long viewId) {
                                FileItem fileItem = children.get(groupPosition).get(childPosition);

                                showFileOptions(fileItem);
                            }
                        });

                        int sum = 0;
                        for (List<FileItem> c : children) {
                            sum += c.size();
                        }

                        adapter.setGridLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    }
                }

                @Override
                public void onGroupOpened(int position, List<FileItem> openedGroupData, String apkClickChoice, List<FileItem> hierarchyOfClickedItem) {

                }

            }, query, true);
            // Starts the search; the query was passed to the constructor.
            fileLoadTask.load(LoadFileListTask.LOAD_SEARCH);
        }
    }

    /**
     * Dialog index 0 is "open" and 1 is "details", matching the order of the items array.
     */
    private void showFileOptions(final FileItem fileItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new CharSequence[]{getString(R.string.option_open), getString(R.string.option_details)}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    // App items whose package is installed are launched by package; any other
                    // item, including an uninstalled app, is opened by path and MIME type.
                    if (fileItem.getType() == FileItem.TYPE_APP && isPackageInstalled(fileItem.getPackageName())) {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(fileItem.getPackageName());
                        if (launchIntent != null) {
                            startActivity(launchIntent);//null pointer check in case package name was not found
                        }
                    } else {
                        FileUtils.openFile(SearchActivityNew.this, fileItem.getPath(), fileItem.getMimeType());
                    }
                } else if (which == 1) {
                    showFileDetails(fileItem);
                }
            }
        });
        builder.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which maps to false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = this.getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void showFileDetails(final FileItem fileItem) {

        StringBuilder details = new StringBuilder();
        File file = new File(fileItem.getPath());
        String title = file.getName();
        // The details message holds the size, the path and the last-modified date, separated by
        // blank lines.
        details.append(getString(R.string.size_s, FileUtils.formatFileSize(file))).append("\n\n");
        details.append(getString(R.string.path_s, fileItem.getPath())).append("\n\n");
        details.append(getString(R.string.date_s, FileUtils.formatDate(file.lastModified()))).append("\n");

        new AlertDialog.Builder(this).setTitle(title).setMessage(details).setPositiveButton(android.R.string.ok, null).show();

    }

    public void togglePath(String path) {
        // adds the file to the list, or removes it if already there
        toggleFile(new File(path));
    }

    /**
     * After each toggle, the send button label is reformatted with the new count, and the bar is
     * shown on the first selection and hidden when the selection is empty; e.g. selecting two
     * files shows the bar with 2, and deselecting both hides it.
     */
    public void toggleFile(File file) {
        if (selectedFiles.contains(file))
            selectedFiles.remove(file);
        else
            selectedFiles.add(file);
        // sendButton and sendLayout are assigned in initViews, so this must not run before it.
        sendButton.setText(String.format(Locale.getDefault(), getString(R.string.addfile_search), (selectedFiles.size())));

        if (sendLayout.getVisibility() == View.GONE && selectedFiles.size() > 0)
            sendLayout.setVisibility(View.VISIBLE);
        if (selectedFiles.size() == 0)
            sendLayout.setVisibility(View.GONE);
    }

    /**
     * Check if a file is in selected list
     */
    public boolean isFileSelected(File matchFile) {
        return selectedFiles.contains(matchFile);
    }

    /**
     * Check if a path is in selected list
     */
    public boolean isPathSelected(String path) {
        return isFileSelected(new File(path));
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {

            clearSelection();
        }
        if (view == sendButton) {
            // Guards against opening the sender with an empty list by showing a Snackbar instead.
            if (selectedFiles.size() == 0) {
                Snackbar.make(view, "Please add files to send.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                Intent sendIntent;


                sendIntent = new Intent(this, SenderDeviceActivity.class);
                // The ArrayList of File is passed as a serializable extra under "files_list".
                sendIntent.putExtra("files_list", selectedFiles);
                startActivity(sendIntent);
                finish();
            }
        }
    }

    /**
     * adapter must be non-null; this is reached only from back with a selection or from the cancel
     * button, which is visible only while something is selected.
     */
    private void clearSelection() {
        // clear the list
        selectedFiles.clear();

        sendLayout.setVisibility(View.GONE);
        // Asks the adapter to rebind every cell now that the selection is empty.
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc() only requests a collection; the runtime may ignore it.
        System.gc();


    }
    /**
     * The banner is added only when ads are enabled and the layout has the container.
     */
    private void setupAds() {
        adsHandler = new AdHandler();
        LinearLayout adsBanner = findViewById(R.id.adsbanner);
        if (FileUtils.shouldShowAds(this) && adsBanner!=null) {
            adsBanner.setVisibility(View.VISIBLE);
            adsBanner.addView(adsHandler.getBannerView(this));

        }



    }

}
