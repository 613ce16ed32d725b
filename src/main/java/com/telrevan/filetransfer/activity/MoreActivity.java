/*
 * Shows a full-screen menu that opens the app's other tools and two promotion slots. onCreate
 * inflates the layout and wires each tool tile to request a full-screen ad, start its screen and
 * close this menu. It then calls loadPromos. Until the promo loader calls back, both promo slots
 * open the more-apps screen. The callback then swaps those listeners for ones that open the first
 * or second promo's deep link or URL, but only when the network is available. The fade-in set in
 * onCreate is paired with the fade-out played in finish.
 */
package com.telrevan.filetransfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.moreapps.MoreAppsOpener;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.promo.LinkOpener;
import com.telrevan.filetransfer.promo.PromoListener;
import com.telrevan.filetransfer.promo.PromoLoader;
import com.telrevan.filetransfer.promo.model.PromoItem;
import com.telrevan.filetransfer.batchuninstaller.BatchUninstaller;
import com.telrevan.filetransfer.cleanexpert.ui.JunkCleanActivity;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;
import com.telrevan.filetransfer.imagefinder.DuplicateImageActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoreActivity extends Activity {

    /**
     * The two promo tiles get click listeners twice: first in onCreate, pointing at the more-apps
     * screen, then again in onPromosLoaded, which replaces them.
     */
    private LinearLayout promoLayout1;
    private LinearLayout promoLayout2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation only; the matching exit fade is applied in finish(), which every button
        // here ends in.
        this.overridePendingTransition(R.anim.more_fade_in, 0);
        setContentView(R.layout.more_activity);
        // Makes the window fill the screen in both directions, whatever size the layout or window
        // theme would otherwise give it.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        promoLayout1 = findViewById(R.id.cp1);
        promoLayout2 = findViewById(R.id.cp2);

        // Default behaviour until the promo callback runs; if the loader never calls back, these
        // listeners stay in place.
        promoLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new MoreAppsOpener().showMoreApps(MoreActivity.this);

            }
        });

        promoLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new MoreAppsOpener().showMoreApps(MoreActivity.this);
            }

        });

        // Each tool tile follows the same order: request a full-screen ad, start the target
        // screen, then finish this menu so back from the tool does not return here.
        findViewById(R.id.layoutPhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new app.pnd.adshandler.AdHandler().showFullAds(MoreActivity.this, false);
                startActivity(new Intent(MoreActivity.this, DuplicateImageActivity.class));
                finish();
            }
        });


        findViewById(R.id.layoutBatch).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new app.pnd.adshandler.AdHandler().showFullAds(MoreActivity.this, false);
                startActivity(new Intent(MoreActivity.this, BatchUninstaller.class));
                finish();
            }
        });

        findViewById(R.id.layoutCache).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new app.pnd.adshandler.AdHandler().showFullAds(MoreActivity.this, false);
                startActivity(new Intent(MoreActivity.this, JunkCleanActivity.class));
                finish();
            }
        });

        findViewById(R.id.layoutAppBackUp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new app.pnd.adshandler.AdHandler().showFullAds(MoreActivity.this, false);
                startActivity(new Intent(MoreActivity.this, BackupActivity.class));
                finish();
            }
        });

        // The close button only finishes, which still plays the fade-out from the overridden
        // finish().
        findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs last, after all views are bound, because the callback looks up the promo views by
        // id.
        loadPromos();
    }

    // Fills the two promo slots once the promo list has been loaded
    private void loadPromos() {
        // Declared final so the anonymous listener can call getPromos on the same loader once
        // loading completes.
        final PromoLoader loader = new PromoLoader(this);
        loader.setPromoListener(new PromoListener() {

            @Override
            public void onPromosLoaded() {
                // Captured once as final, so both slot click listeners below act on this same
                // list.
                final ArrayList<PromoItem> promos = loader.getPromos();
                if (promos != null && promos.size() > 0) {
                    ImageView promoImage1 = findViewById(R.id.ivCp1);
                    TextView promoTitle1 = findViewById(R.id.tvCP1);

                    // The image loads only for a non-empty URL beginning with "http:"; an address
                    // beginning "https:" does not match, so the slot keeps its layout image. The
                    // placeholder shows while Picasso loads.
                    if (promos.get(0).imageUrl != null && !promos.get(0).imageUrl.equalsIgnoreCase("") && promos.get(0).imageUrl.startsWith("http:")) {
                        Picasso.with(MoreActivity.this).load(promos.get(0).imageUrl).placeholder(R.drawable.icon_cp).into(promoImage1);
                    }

                    // An empty title falls back to the fixed label "Free Apps"; the comparison
                    // ignores case.
                    if (!promos.get(0).title.equalsIgnoreCase("")) promoTitle1.setText(promos.get(0).title);
                    else {
                        promoTitle1.setText("Free Apps");
                    }
                }
                // Set even when the list is empty, replacing the onCreate listener. With an empty
                // list and a network, a click still opens the more-apps screen. Without a network
                // it only shows a toast, unlike the earlier listener.
                findViewById(R.id.cp1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FileUtils.isNetworkAvailable(MoreActivity.this)) {
                            System.out.println("0516 checking step 1");
                            if (promos != null && promos.size() > 0) {
                                System.out.println("0516 checking step 2");
                                LinkOpener linkOpener = new LinkOpener(MoreActivity.this);
                                // The type matches case-insensitively. A DEEPLINK item opens its
                                // deeplink. A URL item opens only when its url begins with
                                // "http:". Any other type, or a URL item failing that test, makes
                                // the click do nothing.
                                if (promos.get(0).type.equalsIgnoreCase("DEEPLINK")) {
                                    System.out.println("0516 checking step 3");
                                    linkOpener.openDeepLink(MoreActivity.this, promos.get(0).deeplink);
                                } else if (promos.get(0).type.equalsIgnoreCase("URL")) {
                                    System.out.println("0516 checking step 4");
                                    if (promos.get(0).url != null && !promos.get(0).url.equalsIgnoreCase("") && promos.get(0).url.startsWith("http:")) {
                                        System.out.println("0516 checking step 5");
                                        linkOpener.openUrl(MoreActivity.this, promos.get(0).url);
                                    }
                                }
                            } else {
                                System.out.println("0516 checking step 6");
                                new MoreAppsOpener().showMoreApps(MoreActivity.this);
                            }
                        } else {
                            System.out.println("HomeFragment.onClick 3");
                            Toast.makeText(MoreActivity.this, "Check Internet Connection",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Slot 2 needs at least two items. With exactly one promo, it keeps its layout
                // image and title, and an online click falls through to the more-apps screen.
                if (promos != null && promos.size() > 1) {
                    ImageView promoImage2 = findViewById(R.id.ivCP2);
                    TextView promoTitle2 = findViewById(R.id.tvCP2);

                    if (promos.get(1).imageUrl != null && !promos.get(1).imageUrl.equalsIgnoreCase("") && promos.get(1).imageUrl.startsWith("http:")) {
                        Picasso.with(MoreActivity.this).load(promos.get(1).imageUrl).placeholder(R.drawable.icon_cp).into(promoImage2);
                    }

                    if (!promos.get(1).title.equalsIgnoreCase("")) promoTitle2.setText(promos.get(1).title);
                    else {
                        promoTitle2.setText("Free Apps");
                    }
                }
                findViewById(R.id.cp2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FileUtils.isNetworkAvailable(MoreActivity.this)) {
                            if (promos != null && promos.size() > 1) {
                                LinkOpener linkOpener = new LinkOpener(MoreActivity.this);
                                if (promos.get(1).type.equalsIgnoreCase("DEEPLINK")) {
                                    linkOpener.openDeepLink(MoreActivity.this, promos.get(1).deeplink);
                                } else if (promos.get(1).type.equalsIgnoreCase("URL")) {
                                    if (promos.get(1).url != null && !promos.get(1).url.equalsIgnoreCase("") && promos.get(1).url.startsWith("http:")) {
                                        linkOpener.openUrl(MoreActivity.this, promos.get(1).url);
                                    }
                                }
                            } else {
                                new MoreAppsOpener().showMoreApps(MoreActivity.this);
                            }
                        } else {
                            System.out.println("HomeFragment.onClick 3");
                            Toast.makeText(MoreActivity.this, "Check Internet Connection",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            }
        });
    }

    /**
     * Overridden so every exit plays the fade-out; the transition is set right after
     * super.finish(), which is where it takes effect for this closing activity.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.more_fade_out);
    }
}
