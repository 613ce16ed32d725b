/*
 * About screen that shows the installed version name and opens one of three web pages when its row
 * is tapped. It also adds a banner ad when FileUtils.shouldShowAds allows it. initViews stores the
 * three rows before attaching this activity as their click listener, so onClick can tell them
 * apart by comparing the tapped view with the stored references.
 */
package com.telrevan.filetransfer.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pnd.adshandler.AdHandler;
import com.app.share.activity.BaseActivity;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout websiteLayout;
    private RelativeLayout termsLayout;
    private RelativeLayout policyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        initViews();
        setupAds();
    }


    private void initViews() {

        websiteLayout = findViewById(R.id.rl_website);
        termsLayout = findViewById(R.id.rl_terms);
        policyLayout = findViewById(R.id.rl_policy);

        TextView appVersion = findViewById(R.id.txt_app_version);
        PackageInfo pinfo;
        try {
            // Flag 0 requests only basic package info, which is enough for versionName. A
            // NameNotFoundException is only logged, and the version text keeps whatever the layout
            // gave it.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (appVersion != null)
                appVersion.setText(getString(R.string.app_version, pinfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        websiteLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        policyLayout.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen and returns to the one below it.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        String url = "";

        // The tapped view is matched against the stored rows by identity. The chosen address is
        // then sent in an ACTION_VIEW intent, so the system picks the app that handles it.
        if (view == policyLayout) {
            url = "http://publisher.example/privacy-policy.php";
        } else if (view == termsLayout) {
            url = "http://publisher.example/terms-conditions.php";
        } else if (view == websiteLayout) {
            url = "http://publisher.example/app";
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }


    private AdHandler adsHandler;

    private void setupAds() {
        adsHandler = new AdHandler();
        LinearLayout adsbanner = findViewById(R.id.adsbanner);
        // The container is made visible and filled only when ads are allowed and the layout has
        // one. Otherwise it keeps its layout visibility.
        if (FileUtils.shouldShowAds(this)) {
            if (adsbanner != null) {
                adsbanner.setVisibility(View.VISIBLE);
                adsbanner.addView(adsHandler.getBannerView(this));
            }
        }
    }

}
