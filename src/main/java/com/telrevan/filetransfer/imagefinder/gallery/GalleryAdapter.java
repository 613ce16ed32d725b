/*
 * Shows one item per image file. Each holder is inflated from item_gallery, and binding loads the
 * file at that position into the holder's image with Picasso, scaled to fit inside the view. The
 * overlay is never set here; the code that holds a holder calls setOverlayColor to mark the
 * current image.
 */
package com.telrevan.filetransfer.imagefinder.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.telrevan.filetransfer.R;

import java.io.File;
import java.util.List;

/** One page of the gallery picker per image, with a colour overlay that marks the current one. */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryItemHolder> {
    /**
     * Kept as the caller's list and not copied, so getItemCount and binding follow later changes
     * to it once the adapter is notified.
     */
    private final List<File> items;

    public GalleryAdapter(List<File> items) {
        this.items = items;
    }

    @Override
    public GalleryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(GalleryItemHolder holder, int position) {
        // fit() waits until the image view is measured and scales the picture to that size, so
        // large files are not shown at full resolution.
        Picasso.with(holder.itemView.getContext()).load(items.get(position)).fit().centerInside()
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class GalleryItemHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final View overlay;

        public GalleryItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.gallery_image);
            overlay = view.findViewById(R.id.gallery_overlay);
        }

        public void setOverlayColor(int color) {
            overlay.setBackgroundColor(color);
        }
    }
}
