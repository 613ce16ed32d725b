/*
 * Builds the junk screen's list header in code: a large size text, a one-line title and a
 * horizontal progress bar, stacked and centred with 24dp padding. The two texts are public so the
 * screen can set them directly. Progress goes through setProgress, and showResultsView fills the
 * bar and then removes it from the layout.
 */
package com.telrevan.filetransfer.cleanexpert.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The list header of the junk screen: the total size, a title line and the scan progress. */
public class JunkHeaderView extends LinearLayout {
    public final TextView sizeText;
    public final TextView titleText;
    private final ProgressBar progressBar;

    public JunkHeaderView(Context context, AbsListView listView) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 24dp converted to pixels for the screen's density; for example, at density 2.0 it is 48.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        // List-view layout params, so the header fits as a row of the list.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        sizeText = new TextView(context);
        sizeText.setTextColor(Color.WHITE);
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        sizeText.setGravity(Gravity.CENTER);
        addView(sizeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setSingleLine(true);
        addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar runs from 0 to 100, so setProgress takes a percentage.
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /** Called once every scan is done: the progress bar gives way to the results. */
    public void showResultsView() {
        progressBar.setProgress(100);
        progressBar.setVisibility(GONE);
    }
}
