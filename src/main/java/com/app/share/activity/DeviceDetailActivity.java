/*
 * Reuses the history screen's background load and sort but with its own layout. Once the list is
 * delivered, it shows a single DetailFragment in fragment_container with a fade, instead of
 * building the tab pager.
 */
package com.app.share.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.app.share.fragment.DetailFragment;
import com.telrevan.filetransfer.R;

public class DeviceDetailActivity extends DeviceAndHistoryActivity {

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_device_detail);
    }

    @Override
    protected void setupViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        DetailFragment fragment = new DetailFragment();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }
}
