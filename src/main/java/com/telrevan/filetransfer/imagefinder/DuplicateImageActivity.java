/*
 * Scans the public DCIM directory for duplicate images and shows each group of duplicates as a
 * section in a three-column grid. Finder callbacks hand their UI work to the UI thread with
 * runOnUiThread: each found section is appended both to the local list and to the adapter. When
 * the scan finishes, every item is selected, the progress bar is hidden, and an empty-state
 * message replaces the clean button if nothing was found. The clean button asks for confirmation,
 * then a second AsyncTask deletes the selected images, refreshes the grid and closes the activity
 * 450 ms later.
 */
package com.telrevan.filetransfer.imagefinder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.pnd.adshandler.AdHandler;

import com.sectioned.grid.SectionedSpanSizeLookup;
import com.telrevan.filetransfer.R;
import com.squareup.picasso.ClearCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DuplicateImageActivity extends AppCompatActivity implements DuplicateFinderTask.DuplicateFinderListener {

    private TextView imageCountView;
    private TextView totalSizeView;
    private TextView messageView;
    private Button cleanButton;
    private RecyclerView imageList;
    private DuplicateImageAdapter adapter;
    private LinearLayout adsBannerLayout;

    /**
     * Builds a banner view from AdHandler and appends it to the banner container; runs last in
     * onCreate, after the grid and buttons are set up.
     */
    private void loadAds() {

        adsBannerLayout = findViewById(R.id.adsBannerPhoto);
        AdHandler adHandler = new AdHandler();
        adsBannerLayout.addView(adHandler.getBannerView(this));
    }

    /**
     * Shows the no-data text and hides the clean button; called only when a finished scan leaves
     * the adapter with zero items.
     */
    private void showNoData() {
        findViewById(R.id.txt_nodata).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_clean).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_images);


        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(getResources().getString(R.string.photo_cleaner_title));
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        imageList = findViewById(R.id.junk_list);

        adapter = new DuplicateImageAdapter(this);
        imageList.setAdapter(adapter);
        // Three columns; the span-size lookup is built from both the adapter and this manager, so
        // both must exist before it is set.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(adapter, layoutManager));
        imageList.setLayoutManager(layoutManager);

        // The first argument matches the three spans of the layout manager above.
        RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(3, 10, false);
        imageList.addItemDecoration(itemDecoration);
        imageList.setItemAnimator(new DefaultItemAnimator());

        // The scan starts before messageView and the clean button are looked up below; the finish
        // callback touches messageView only through runOnUiThread.
        startScan();

        Switch selectAll = findViewById(R.id.enable);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch selects or clears every item in the adapter at once.
                adapter.selectAll(isChecked);
            }
        });

        imageCountView = findViewById(R.id.txt_image_count);
        totalSizeView = findViewById(R.id.txt_total_size);
        messageView = findViewById(R.id.txt_message);
        cleanButton = findViewById(R.id.btn_clean);


        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    selectedCount = adapter.getSelectedCount();
                    // With nothing selected no dialog is shown, only a toast asking the user to
                    // select images.
                    if (adapter.getSelectedCount() > 0) {
                        showDeleteConfirm(adapter.getSelectedCount(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion starts only from the dialog's positive button; cancel
                                // just dismisses it.
                                new DeleteImagesTask().execute();
                            }
                        });
                    } else {
                        Toast.makeText(DuplicateImageActivity.this, getString(R.string.select_images), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        loadAds();
    }

    /**
     * Rebuilds the selection summary from the adapter: the count, the formatted total size, and
     * the button label, e.g. 4 selected gives the delete string followed by "(4)".
     */
    public void updateSummary() {
        imageCountView.setText(String.valueOf(adapter.getSelectedCount()));
        totalSizeView.setText(SizeFormatter.format(adapter.getSelectedSize()));
        cleanButton.setText(getResources().getString(R.string.delete) + "(" + String.valueOf(adapter.getSelectedCount()) + ")");
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pooled grid views and clears Picasso's cache when the screen goes away.
        if (imageList != null) {
            imageList.getRecycledViewPool().clear();
        }
        ClearCache.clearCache(Picasso.with(this));
    }

    int selectedCount;
    /**
     * Sections in the order they arrived; appended only on the UI thread, alongside the adapter.
     */
    private List<DuplicateFinderTask.DuplicateSection> sections = new ArrayList<>();

    private void startScan() {
        // Runs on the thread-pool executor, so the scan is not queued behind other AsyncTasks on
        // the default serial executor; the root is the absolute path of the public DCIM directory.
        new DuplicateFinderTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
    }

    @Override
    public void onDuplicateFindStart(String path, int totalFiles) {
        // The start, per-file and progress callbacks only log to standard output.
        System.out.println("MainActivity.onDuplicateFindStart " + path + " " + totalFiles);
    }

    @Override
    public void onDuplicateFindExecute(String checksum, long size) {
        System.out.println("MainActivity.onDuplicateFindExecute " + checksum + " " + size);
    }

    @Override
    public void onDuplicateFindProgressUpdate(double completePercent) {
        System.out.println("MainActivity.onDuplicateFindProgressUpdate " + completePercent);
    }

    @Override
    public void onDuplicateFindFinished(final int count, final long size) {
        System.out.println("MainActivity.onDuplicateFindFinished " + count + " " + SizeFormatter.format(size));
        // View updates are posted to the UI thread because this callback may arrive from the
        // scanning task.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // For example, count 12 gives "12 (<formatted size>) " followed by the
                // scanned-images string.
                messageView.setText(String.valueOf(count) + " (" + SizeFormatter.format(size) + ") " + getString(R.string.image_scanned));
                // Everything starts selected, so pressing clean without changes deletes all the
                // duplicates that were found.
                adapter.selectAll(true);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                if (adapter.getItemCount() == 0) {
                    showNoData();
                }
            }
        });
    }

    @Override
    public void onDuplicateSectionFind(final DuplicateFinderTask.DuplicateSection section) {
        System.out.println("MainActivity.onDuplicateSectionFind " + section.getChecksum() + " " + section.getImages().size());
        // Images are sorted in their natural order on the calling thread, before the section
        // reaches the adapter.
        Collections.sort(section.getImages());
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                sections.add(section);
                adapter.addSection(section);
            }
        });
    }

    /**
     * Builds a non-cancelable dialog whose title includes the count; the caller's listener runs on
     * the positive button, and the negative button only dismisses.
     */
    public void showDeleteConfirm(final int count, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.photo_delete) + " " + count + " " + getString(R.string.delete_photos))
                .setCancelable(false)
                .setMessage(getString(R.string.delete_msg))
                .setPositiveButton(getString(R.string.photo_delete),
                        listener)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Deletes the adapter's selected images off the UI thread behind a blocking progress dialog,
     * then refreshes the grid and closes the activity.
     */
    private class DeleteImagesTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user cannot interrupt the deletion.
            progressDialog = ProgressDialog.show(DuplicateImageActivity.this, "", getString(R.string.duplicate_deleting), true, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; the adapter is told its data changed only in onPostExecute,
            // on the UI thread.
            adapter.deleteSelected();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A full refresh, since the set of removed positions is not known here.
            adapter.notifyDataSetChanged();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // This Handler belongs to the UI thread because onPostExecute runs there; the activity
            // finishes 450 ms after the dialog is dismissed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DuplicateImageActivity.this.finish();
                }
            }, 450);
        }
    }
}
