/*
 * Screen for backing up and restoring apps. A two-tab pager holds an installed-apps list and a
 * restore list, a toolbar search filters whichever tab is showing, and files can be shared through
 * a system chooser. Apps placed in selectedApps while pendingUpdate is true are handed to the
 * restore tab the next time that tab is selected. Both the list and the flag are then cleared. The
 * backup folder is reloaded from the saved profile each time onCreate runs.
 */
package com.telrevan.filetransfer.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import app.pnd.adshandler.AdHandler;
import com.app.share.activity.BaseActivity;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.adapter.TabPagerAdapter;
import com.telrevan.filetransfer.fmanager.appsbackup.AppInfo;
import com.telrevan.filetransfer.fmanager.appsbackup.InstalledAppsFragment;
import com.telrevan.filetransfer.fmanager.appsbackup.RestoreFragment;
import com.telrevan.filetransfer.fmanager.appsbackup.UserProfileManager;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackupActivity extends BaseActivity {

    /**
     * The backup folder: read from the saved storage path each time the screen starts, and set by
     * Settings when the user picks another one.
     */
    public static String archiveDir = SendActivity.rootPath + File.separator + "Archived";

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Read from the "isNewBackup" intent extra in onCreate, and false when the extra is absent.
     */
    public boolean isNewBackup;
    private ArrayList<File> files = new ArrayList<>();
    /**
     * When true, selecting the restore tab passes selectedApps to it, then empties that list and
     * resets this flag.
     */
    public boolean pendingUpdate = false;
    public List<AppInfo> selectedApps = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backup_search, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();

        // Filtering runs on every text change rather than on submit. Returning false from both
        // callbacks leaves the SearchView's default handling in place.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterList(newText);
                return false;
            }
        });

        return true;
    }

    /**
     * Copies the current tab's full list (installedApps or backupApps) into a new list and removes
     * every app whose name does not contain the query, ignoring case. The remainder goes to that
     * tab's updateList. The tab's own list is never modified, so an empty query brings back every
     * app. Apps with a null name are always kept. For example, the query "ma" keeps "Maps" and
     * "Gmail" and drops "Clock".
     */
    private void filterList(String query) {

        List<AppInfo> rootList = new ArrayList<>();

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof InstalledAppsFragment) {
            rootList.addAll(((InstalledAppsFragment) fragment).installedApps);

        } else if (fragment instanceof RestoreFragment) {
            rootList.addAll(((RestoreFragment) fragment).backupApps);
        }

        Iterator<AppInfo> iterator = rootList.iterator();
        while (iterator.hasNext()) {
            AppInfo item = iterator.next();
            if (item.getAppName() != null &&
                    !item.getAppName().toLowerCase().contains(query.toLowerCase())) {
                iterator.remove();
            }
        }

        if (fragment instanceof InstalledAppsFragment) {
            ((InstalledAppsFragment) fragment).updateList(rootList);

        } else if (fragment instanceof RestoreFragment) {
            ((RestoreFragment) fragment).updateList(rootList);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNewBackup = getIntent().getBooleanExtra("isNewBackup", false);
        archiveDir = UserProfileManager.getInstance(this).getStoragePath();

        setContentView(R.layout.backup_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager);
        setupViewPager();

        if (tabLayout != null)
            tabLayout.setupWithViewPager(viewPager);

        setupAds();
    }

    /**
     * Index 0 is the installed tab and index 1 the restore tab, following the order in which
     * setupViewPager adds them.
     */
    public Fragment getCurrentFragment() {
        return pagerAdapter.getFragment(viewPager.getCurrentItem());
    }


    private void setupViewPager() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new InstalledAppsFragment(), getString(R.string.frag_installed));
        pagerAdapter.addFragment(new RestoreFragment(), getString(R.string.frag_restore));

        viewPager.setAdapter(pagerAdapter);
        // The off-screen limit equals the page count (2), so neither tab's page is torn down when
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Hand newly backed-up apps to the restore tab when it is shown
                if (position == 1 && pendingUpdate) {
                    ((RestoreFragment) pagerAdapter.getItem(position)).addBackups(selectedApps);
                    // Clearing after the hand-off stops the same apps from being added again on a
                    // later visit to the tab.
                    selectedApps.clear();
                    pendingUpdate = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sends all the given paths in one ACTION_SEND_MULTIPLE chooser with request code 101. The
     * MIME type falls back to the APK type when mimeType is null, and each path is passed as a
     * file Uri.
     */
    @SuppressLint("NewApi")
    public void shareFiles(List<String> paths, String mimeType) {
        Intent share = new Intent();

        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.setType("application");
        share.putExtra(Intent.EXTRA_SUBJECT, "Files to Share");

        if (mimeType != null)
            share.setType(mimeType);
        else
            share.setType("application/vnd.android.package-archive");

        ArrayList<Uri> uris = new ArrayList<Uri>();

        for (String s : paths) {
            File f = new File(s);
            // setReadable(true, false) grants read permission to every user, not only the owner,
            // so the receiving app can open the file behind the Uri.
            f.setReadable(true, false);
            uris.add(Uri.fromFile(f));
        }
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivityForResult(Intent.createChooser(share, getString(R.string.share_using)), 101);
    }

    private AdHandler adsHandler;

    /**
     * The banner is added only when ads are allowed and the layout provides the adsbanner
     * container.
     */
    private void setupAds() {
        adsHandler = new AdHandler();
        LinearLayout adsbanner = findViewById(R.id.adsbanner);
        if (FileUtils.shouldShowAds(this)) {
            if (adsbanner != null) {
                adsbanner.setVisibility(View.VISIBLE);
                adsbanner.addView(adsHandler.getBannerView(this));
            }
        }
    }

}
