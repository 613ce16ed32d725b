/*
 * Lists the received files of one media type, named by the launching intent's extras, in a
 * sectioned three-column grid filled by LoadFileListTask. A tap opens a file, or toggles it while
 * the contextual action bar is active. A long press toggles it and starts that bar. The selection
 * is kept in selectedFiles as File objects. The bar's delete action runs DeleteFilesTask, waits
 * for it, then refreshes the adapter and title; its send action hands the selection to
 * SenderDeviceActivity. Leaving with back returns the running delete count and the media type as
 * the activity result.
 */
package com.telrevan.filetransfer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.pnd.adshandler.AdHandler;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.SenderDeviceActivity;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fmanager.adapter.SectionedFileAdapter;
import com.telrevan.filetransfer.fmanager.LoadFileListTask;
import com.telrevan.filetransfer.fmanager.FileItem;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ReceivedFilesActivityNew extends BaseActivity implements ActionMode.Callback {
    /**
     * The same list object handed to the adapter as its children, so removals made by
     * DeleteFilesTask change the adapter's data in place; it stays null until the load callback
     * runs.
     */
    private List<List<FileItem>> fileGroups;
    private LoadFileListTask fileLoadTask;
    private SectionedFileAdapter adapter;
    /**
     * -1 means the intent carried no media type, in which case initViews finishes the activity.
     */
    private int mediaType = -1;
    private String mediaDirectory = null;
    /**
     * Selection is held as File objects, so toggling the same path twice adds it and then removes
     * it again.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();
    /**
     * Running total of successful deletions over the whole life of the activity; it is never reset
     * and is returned to the caller as "count".
     */
    private int deletedCount;
    /**
     * Non-null while the contextual bar is treated as active; toggleFileItem starts it and
     * finishActionMode only drops the reference.
     */
    private ActionMode actionMode;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private AdHandler adsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first because it sets the layout and reads mediaType and
        // mediaDirectory, which the loader and the ad banner lookup then use.
        initViews();
        loadFileList();
        setupAds();
    }

    @Override
    public void onBackPressed() {
        // With a selection, the first back press only clears it; the result intent is set on a
        // later press, when nothing is selected.
        if (selectedFiles.size() > 0) {
            clearSelection();
        } else {
            Intent i = new Intent();
            i.putExtra("count", deletedCount);
            i.putExtra("mediaType", mediaType);
            setResult(RESULT_OK, i);
            super.onBackPressed();
        }
    }

    /**
     * Flips the path in the selection and shows or hides the check overlay on the tapped cell
     * directly, then starts or ends action mode from the new selection size; e.g. the first long
     * press makes the size 1 while actionMode is null, so the bar starts with the title "1
     * selected".
     */
    private void toggleFileItem(final FileItem fileItem, View view) {
        togglePath(fileItem.getPath());
        View checkTextView = view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
        if (isPathSelected(fileItem.getPath())) {
            checkTextView.setVisibility(View.VISIBLE);
        } else {
            checkTextView.setVisibility(View.GONE);
        }
        boolean hasCheckedItems = selectedFiles.size() > 0;

        if (hasCheckedItems && actionMode == null)
            // there are some selected items, start the actionMode
            actionMode = startSupportActionMode(this);
        else if (!hasCheckedItems && actionMode != null) {
            // there no selected items, finish the actionMode
            actionMode.finish();
            // finish() makes the framework call onDestroyActionMode, which finds the selection
            // already empty; dropping the reference here lets the next selection start a fresh
            // mode.
            finishActionMode();
        }

        if (actionMode != null)
            actionMode.setTitle(String.valueOf(selectedFiles.size()) + " selected");

    }

    /**
     * Only forgets the mode; it does not call finish() on it.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode = null;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        // The inflated menu must contain action_delete and action_copy, because
        // onPrepareActionMode looks both up and uses them without a null check.
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // On API 21 and later, the status bar is recoloured with colorPrimaryDark while the bar is
        // shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Before Honeycomb, MenuItem has no setShowAsAction, so the support helper is used there
        // instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_copy), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        } else {
            menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progressDialog.setTitle(getString(R.string.moving_backups));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            // get() waits on this thread for the background result; doInBackground always returns
            // true, so the refresh branch runs unless get() throws.
            AsyncTask task = new DeleteFilesTask().execute();
            try {
                if ((boolean) task.get()) {
                    progressDialog.dismiss();
                    finishActionMode();
                    selectedFiles.clear();
                    // The task has already removed the deleted items from fileGroups in place, so
                    // passing the same lists shows only the remaining files.
                    adapter.updateData(fileGroups);

                    // Remaining count is the intent's starting fileCount minus all deletions so
                    // far; e.g. 10 files with 4 deleted over two actions gives 6, and at 0
                    // onBackPressed returns the result and closes, since the selection was just
                    // cleared.
                    int count = getIntent().getIntExtra("fileCount", 0) - deletedCount;
                    setTitle(getString(R.string.file_count, getIntent().getStringExtra("fileType"), count));
                    if (count == 0) {
                        onBackPressed();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

        } else if (item.getItemId() == R.id.action_copy) {
            sendSelectedFiles();
        }
        // Ending the mode calls onDestroyActionMode, which clears any selection still present,
        // e.g. after a send.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (selectedFiles.size() > 0) {
            clearSelection();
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

        mediaType = getIntent().getIntExtra("mediaType", -1);
        mediaDirectory = getIntent().getStringExtra("mediaDirectory");
        // The title is built from the fileType and fileCount extras; fileCount defaults to 0.
        setTitle(getString(R.string.file_count, getIntent().getStringExtra("fileType"), getIntent().getIntExtra("fileCount", 0)));

        // finish() returns normally, so onCreate still goes on to load the list and set up ads.
        if (mediaType == -1) {
            finish();
        }
    }

    /**
     * Stays null until a load returns non-empty data.
     */
    public SectionedFileAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // up button in the toolbar
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Swallows the IndexOutOfBoundsException RecyclerView may throw while laying out changed data
    public class SafeGridLayoutManager extends GridLayoutManager {
        public SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // If the grid throws while laying out, the error is only logged and this layout pass
            // is abandoned.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    private void loadFileList() {
        showProgress();
        recyclerView = findViewById(R.id.list);
        // Three columns; the same manager is also handed to the adapter once data arrives.
        final GridLayoutManager layoutManager = new SafeGridLayoutManager(this, 3);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(layoutManager);
        }

        showProgress();

        // Avoids starting a second load while one is still running.
        if (fileLoadTask == null || fileLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
            fileLoadTask = new LoadFileListTask(this, new LoadFileListTask.Callback() {
                @Override
                public void onFilesLoaded(int count, List<String> parents, final List<List<FileItem>> children) {
                    // Stored before the empty check, so fileGroups may be null or empty after
                    // this.
                    fileGroups = children;
                    hideProgress();

                    if (children == null || children.size() == 0) {
                        showEmptyMessage(R.string.no_data);
                    } else {
                        adapter = new SectionedFileAdapter(ReceivedFilesActivityNew.this, parents, children);

                        adapter.setOnItemClickListener(new SectionedFileAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int groupPosition, int childPosition, int viewType, long viewId) {
                                // Positions from the adapter index into the children list captured
                                // when the load finished.
                                FileItem fileItem = children.get(groupPosition).get(childPosition);
                                if (actionMode != null) {
                                    toggleFileItem(fileItem, view);
                                } else {
                                    // Outside selection mode, a tap opens the file with its MIME
                                    // type.
                                    FileUtils.openFile(ReceivedFilesActivityNew.this, fileItem.getPath(), fileItem.getMimeType());
                                }
                            }
                        });


                        adapter.setOnItemLongClickListener(new SectionedFileAdapter.OnItemLongClickListener() {
                            @Override
                            public void onItemLongClick(View view, int groupPosition, int childPosition, int viewType, long viewId) {
                                FileItem fileItem = children.get(groupPosition).get(childPosition);
                                toggleFileItem(fileItem, view);
                            }
                        });
                        adapter.setGridLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    }
                }

                @Override
                public void onGroupOpened(int position, List<FileItem> openedGroupData, String apkClickChoice, List<FileItem> hierarchyOfClickedItem) {
                }
            }, mediaType, mediaDirectory);
            // Starts the media-type load; the constructor also receives mediaType and
            // mediaDirectory.
            fileLoadTask.execute(LoadFileListTask.LOAD_MEDIA_TYPE, mediaType);
        }
    }

    /**
     * Passes the selection as the "files_list" extra and closes; this path does not go through
     * onBackPressed, so the count and mediaType extras are not set here.
     */
    private void sendSelectedFiles() {
        Intent sendIntent;
        sendIntent = new Intent(this, SenderDeviceActivity.class);
        sendIntent.putExtra("files_list", selectedFiles);
        startActivity(sendIntent);
        finish();
    }

    public void togglePath(String path) {
        // adds the file to the list, or removes it if already there
        toggleFile(new File(path));
    }

    public void toggleFile(File file) {
        if (selectedFiles.contains(file))
            selectedFiles.remove(file);
        else
            selectedFiles.add(file);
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

    /**
     * adapter must be non-null; callers reach this only with a non-empty selection, which can only
     * come from clicks on the adapter.
     */
    private void clearSelection() {
        finishActionMode();
        // clear the list
        selectedFiles.clear();

        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the selected files on a background thread, reading selectedFiles and changing
     * fileGroups and deletedCount.
     */
    private class DeleteFilesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {

            for (final File file : selectedFiles) {
                boolean deleted = file.delete();
                if (deleted) {
                    // also remove from list
                    for (final List<FileItem> group : fileGroups)
                    for (final FileItem fileItem : group) {
                        // Matches an item's stored path against the File's absolute path.
                        if (fileItem.getPath().equals(file.getAbsolutePath())) {
                            // The break leaves the inner loop right after the removal, so its
                            // iterator is not used again after the list changed; later groups are
                            // still scanned.
                            group.remove(fileItem);
                            // Asks the media scanner to rescan the deleted path so the media
                            // database drops its entry.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(fileItem.getPath())));
                            sendBroadcast(intent);
                            break;
                        }
                    }
                    // Counts every successful delete, even when no list item matched the path.
                    deletedCount++;
                }
            }
            return true;
        }
    }


    private void setupAds() {
        adsHandler = new AdHandler();
        LinearLayout adsBanner = findViewById(R.id.adsbanner);
        // The banner is added only when ads are enabled and the layout has the container.
        if (FileUtils.shouldShowAds(this) && adsBanner != null) {
            adsBanner.setVisibility(View.VISIBLE);
            adsBanner.addView(adsHandler.getBannerView(this));

        }



    }
}
