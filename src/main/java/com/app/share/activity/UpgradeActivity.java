/*
 * Shows an upgrade screen with an ad banner, an up arrow in the action bar and an upgrade button
 * whose tap is passed to MoreAppsOpener.
 */
package com.app.share.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.moreapps.MoreAppsOpener;
import app.pnd.adshandler.AdHandler;

import com.telrevan.filetransfer.R;

public class UpgradeActivity extends AppCompatActivity implements View.OnClickListener{
    String vaultProPackageName = "pnd.app.vault_pro";
    android.support.v7.app.ActionBar actionBar;
    LinearLayout adsBannerLayout;
    Button upgradeButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_activity);

        actionBar = getSupportActionBar();

        adsBannerLayout = findViewById(R.id.adsbanner2);
        // A new AdHandler builds the banner view for this activity, and onDestroy later releases
        // the ad through another AdHandler.
        adsBannerLayout.addView(new AdHandler().getBannerView(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        upgradeButton = findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new MoreAppsOpener().showMoreApps(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id is the up arrow turned on in onCreate, so tapping it finishes the screen,
        // and the item is still passed on to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Ad cleanup runs before super.onDestroy, while the activity is still alive.
        new AdHandler().onDestroyAd(this, true);
        super.onDestroy();
    }
}
