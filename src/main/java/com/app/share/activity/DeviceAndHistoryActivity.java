/*
 * Loads the saved device-transfer history from Prefs on a background thread, sorts it newest first
 * and stores it in deviceList. It then builds a two-tab pager, DEVICE and HISTORY, whose pages
 * come from FragmentProvider. setContentLayout and setupViewPager are overridable hooks;
 * loadDevices always ends by calling setupViewPager, so a subclass changes what is shown after
 * each load. onResume reloads only while FragmentProvider.needsReload is set, and setupViewPager
 * clears that flag.
 */
package com.app.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import app.pnd.adshandler.AdHandler;
import com.app.share.fragment.FragmentProvider;
import com.app.share.model.DeviceHistory;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.telrevan.filetransfer.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceAndHistoryActivity extends BaseActivity {

    private HistoryPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * Replaced as a whole on each load; it holds null when Prefs returned no list.
     */
    public List<DeviceHistory> deviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The first load shows the progress dialog; later reloads from onResume do too.
        loadDevices(true);
        AdHandler adsHelper = new AdHandler();
        ((LinearLayout) findViewById(R.id.adsBannerhistory)).addView(adsHelper.getBannerView(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is shared with FragmentProvider; setupViewPager resets it, so each time
        // it is set it triggers one reload.
        if (FragmentProvider.needsReload) {
            loadDevices(true);
        }
    }

    /**
     * Hook for subclasses; DeviceDetailActivity swaps in its own layout here.
     */
    protected void setContentLayout() {
        setContentView(R.layout.activity_device_and_history);
    }

    protected void setupViewPager() {
        FragmentProvider.needsReload = false;
        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        // The selected tab is read before mViewPager is looked up again, so a reload keeps the
        // user's tab: on HISTORY (1) the new adapter is set and 1 is restored; the first call
        // finds null and uses 0.
        int currentPosition = mViewPager == null ? 0 : mViewPager.getCurrentItem();
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(pagerAdapter);
        // A fresh adapter already starts on page 0, so only a non-zero page needs restoring.
        if (currentPosition != 0) {
            mViewPager.setCurrentItem(currentPosition);
        }

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Runs on the UI thread from onPostExecute, so the pager can be rebuilt directly.
     */
    private void applyDeviceList(List<DeviceHistory> deviceList) {
        this.deviceList = deviceList;
        setupViewPager();
    }

    public void loadDevices(final boolean displayProgress) {
        new AsyncTask<Context, Void, List<DeviceHistory>>() {

            @Override
            protected List<DeviceHistory> doInBackground(Context... params) {
                return loadDeviceList(params);
            }

            @Override
            protected void onPostExecute(List<DeviceHistory> details) {
                deliverDeviceList(details);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (displayProgress) {
                    showProgressDialog();
                }
            }

            protected List<DeviceHistory> loadDeviceList(Context... params) {
                // params[0] is the activity passed to executeOnExecutor below.
                List<DeviceHistory> list = Prefs.getDeviceTransferInfoList(params[0]);

                // A null list is not sorted and is delivered as null.
                if (list != null) {
                    Collections.sort(list, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareByDateDesc((DeviceHistory) lhs, (DeviceHistory) rhs);
                        }

                        public int compareByDateDesc(DeviceHistory lhs, DeviceHistory rhs) {
                            // rhs is compared to lhs, reversing the natural order, so a 5 March
                            // entry sorts ahead of a 1 March entry.
                            return Utils.getDateFromString(rhs.getDate()).compareTo(Utils.getDateFromString(lhs.getDate()));
                        }
                    });
                }
                return list;
            }

            protected void deliverDeviceList(List<DeviceHistory> details) {
                super.onPostExecute(details);
                applyDeviceList(details);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * DeviceDetailActivity extends this class, so the detail screen reruns the same load before
     * showing its fragment.
     */
    public void openDeviceDetail(String name) {
        Intent intent = new Intent(this, DeviceDetailActivity.class);
        intent.putExtra("device_name", name);
        startActivity(intent);
    }

    public class HistoryPagerAdapter extends FragmentPagerAdapter {
        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 maps to fragment 1.
            return FragmentProvider.createFragment(position == 0 ? 0 : 1);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 and 1 return a null title.
            String tabName = null;
            switch (position) {
                case 0:
                    tabName = "DEVICE";
                    break;
                case 1:
                    tabName = "HISTORY";
                    break;
            }
            return tabName;
        }
    }
}
