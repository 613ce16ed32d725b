package com.telrevan.filetransfer.imagefinder.gallery;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telrevan.filetransfer.R;
import com.squareup.picasso.ClearCache;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.io.File;

public class GalleryActivity extends AppCompatActivity
        implements View.OnClickListener,
        DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>,
        DiscreteScrollView.ScrollListener<GalleryAdapter.GalleryItemHolder> {

    private DiscreteScrollView itemPicker;

    private ArgbEvaluator argbEvaluator;
    private int currentItemOverlayColor;
    private int itemOverlayColor;

    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int position) {
        highlightViewHolder((GalleryAdapter.GalleryItemHolder) viewHolder, position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from Lollipop; the translucent flag is cleared and
        // bar-background drawing enabled so the colour set here takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        }


        setContentView(R.layout.activity_gallery);

        // The evaluator and both overlay colours must be ready before any scroll callback, which
        // is registered below.
        argbEvaluator = new ArgbEvaluator();
        currentItemOverlayColor = ContextCompat.getColor(this, R.color.galleryCurrentItemOverlay);
        itemOverlayColor = ContextCompat.getColor(this, R.color.galleryItemOverlay);
        itemPicker = findViewById(R.id.item_picker);
        System.out.println("GalleryActivity.onCreate "+ GalleryStore.getInstance().getItems());
        itemPicker.setAdapter(new GalleryAdapter(GalleryStore.getInstance().getItems()));
        itemPicker.addScrollListener(this);
        itemPicker.addOnItemChangedListener(this);

        // Opens at the index stored in GalleryStore, so the store's items and index must be set
        // before this activity starts.
        itemPicker.scrollToPosition(GalleryStore.getInstance().index);

        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.fab_share).setOnClickListener(this);
    }

    private void shareImage(Uri imageUri) {
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        intentShareFile.setType("image/*");
        intentShareFile.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(intentShareFile, getString(R.string.share_image)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home:
                finish();
                break;
            case R.id.fab_share:
                shareImage(Uri.fromFile(new File(GalleryStore.getInstance().getItems().get(itemPicker.getCurrentItem()).getPath())));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClearCache.clearCache(Picasso.with(this));
    }

    public void onScroll(float position, GalleryAdapter.GalleryItemHolder fromHolder,
            GalleryAdapter.GalleryItemHolder toHolder) {
        // Uses the magnitude of the scroll position as the blend fraction. For example, -0.25
        // gives 0.25: the outgoing holder moves a quarter of the way to the plain overlay colour
        // and the incoming one a quarter of the way to the current colour.
        float positionAbs = Math.abs(position);
        fromHolder.setOverlayColor(interpolateColor(positionAbs, currentItemOverlayColor, itemOverlayColor));
        toHolder.setOverlayColor(interpolateColor(positionAbs, itemOverlayColor, currentItemOverlayColor));
    }

    /**
     * A null holder is skipped; otherwise it takes the current-item overlay colour.
     */
    public void highlightViewHolder(GalleryAdapter.GalleryItemHolder viewHolder, int index) {
        if (viewHolder != null) {
            viewHolder.setOverlayColor(currentItemOverlayColor);
        }
    }

    private int interpolateColor(float fraction, int startValue, int endValue) {
        // ArgbEvaluator blends each colour channel linearly and returns an Object, hence the cast
        // back to an int colour.
        return (int) argbEvaluator.evaluate(fraction, startValue, endValue);
    }
}
