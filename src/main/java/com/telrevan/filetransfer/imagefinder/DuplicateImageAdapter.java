/*
 * Keeps the duplicate sections and flattens them into one rows list, where a DuplicateSection
 * object is a header and each File after it is an image cell. buildRows must run after any change
 * to sections, followed by notifyDataSetChanged, because every position lookup reads rows. The
 * selected set holds File objects across sections and drives the check boxes, the count and size
 * getters, and deletion. After each selection change, the host DuplicateImageActivity, if that is
 * the context, is asked to refresh its summary.
 */
package com.telrevan.filetransfer.imagefinder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sectioned.grid.SectionedSpanSizeLookup;
import com.squareup.picasso.Picasso;
import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.imagefinder.gallery.GalleryActivity;
import com.telrevan.filetransfer.imagefinder.gallery.GalleryStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The duplicate groups as a sectioned grid: a header row per group, then its images. Selecting
 * all picks every image but the first of each group, so one copy always stays. A tap on an image
 * opens it in the gallery with the rest of its group.
 */
public class DuplicateImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_IMAGE = 1;

    private final Context context;
    private final List<DuplicateFinderTask.DuplicateSection> sections = new ArrayList<>();
    private final List<Object> rows = new ArrayList<>();
    /**
     * Files, not positions, are stored, so the selection survives rebuilding rows.
     */
    private final Set<File> selected = new HashSet<>();

    public DuplicateImageAdapter(Context context) {
        this.context = context;
    }

    public void addSection(DuplicateFinderTask.DuplicateSection section) {
        sections.add(section);
        buildRows();
        notifyDataSetChanged();
    }

    public void selectAll(boolean select) {
        selected.clear();
        if (select) {
            for (DuplicateFinderTask.DuplicateSection section : sections) {
                List<File> images = section.getImages();
                // Skipping index 0 keeps one copy per group, so a group of 3 adds 2 files. Each
                // section here holds at least two images, so subList(1, size) stays in range.
                selected.addAll(images.subList(1, images.size()));
            }
        }
        notifyDataSetChanged();
        updateSummary();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public long getSelectedSize() {
        long size = 0;
        // Lengths are read from disk on each call, so a file that no longer exists counts as 0.
        for (File image : selected) size += image.length();
        return size;
    }

    /**
     * Deletes the selected images on the calling thread; the groups are updated on the main
     * thread.
     */
    public void deleteSelected() {
        final List<File> deleted = new ArrayList<>();
        // Iterating a copy keeps the loop independent of the set, which is changed later, on the
        // main thread.
        for (File image : new ArrayList<>(selected)) {
            // Only files whose delete succeeded are removed from the groups. Failed ones stay
            // selected.
            if (image.delete()) deleted.add(image);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                selected.removeAll(deleted);
                // Walking backwards lets sections be removed without skipping the next one. A
                // group left with one image, for example 3 copies with 2 deleted, is no longer a
                // duplicate and goes.
                for (int i = sections.size() - 1; i >= 0; i--) {
                    // This edits the list held by the DuplicateSection itself.
                    sections.get(i).getImages().removeAll(deleted);
                    if (sections.get(i).getImages().size() < 2) sections.remove(i);
                }
                buildRows();
                notifyDataSetChanged();
                updateSummary();
            }
        });
    }

    private void buildRows() {
        rows.clear();
        for (DuplicateFinderTask.DuplicateSection section : sections) {
            rows.add(section);
            rows.addAll(section.getImages());
        }
    }

    private void updateSummary() {
        if (context instanceof DuplicateImageActivity) {
            ((DuplicateImageActivity) context).updateSummary();
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a File is a section header.
        return rows.get(position) instanceof File ? VIEW_TYPE_IMAGE : SectionedSpanSizeLookup.VIEW_TYPE_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_IMAGE) {
            return new ImageHolder(inflater.inflate(R.layout.item_duplicate_image, parent, false));
        }
        return new HeaderHolder(inflater.inflate(R.layout.item_duplicate_header, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof HeaderHolder) {
            List<File> images = ((DuplicateFinderTask.DuplicateSection) row).getImages();
            long size = 0;
            // The header sums its images' current lengths on every bind.
            for (File image : images) size += image.length();
            ((HeaderHolder) holder).title.setText(context.getString(R.string.duplicate_group,
                    images.size(), SizeFormatter.format(size)));
            return;
        }
        final File image = (File) row;
        ImageHolder imageHolder = (ImageHolder) holder;
        // fit() with centerCrop() scales the image to the cell's size and crops the overflow.
        Picasso.with(context).load(image).fit().centerCrop().into(imageHolder.image);
        // The state is set before the new listener is attached, and setChecked does not fire an
        // OnClickListener, so binding never changes the selection.
        imageHolder.check.setChecked(selected.contains(image));
        // Listeners are replaced on each bind because holders are reused for other files.
        imageHolder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) selected.add(image);
                else selected.remove(image);
                updateSummary();
            }
        });
        imageHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first section containing the file is passed on, and the gallery opens
                // even if no section matches.
                for (DuplicateFinderTask.DuplicateSection section : sections) {
                    int index = section.getImages().indexOf(image);
                    if (index >= 0) {
                        GalleryStore.getInstance().setItems(section.getImages(), index);
                        break;
                    }
                }
                context.startActivity(new Intent(context, GalleryActivity.class));
            }
        });
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.section_title);
        }
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.duplicate_image);
            check = view.findViewById(R.id.duplicate_check);
        }
    }
}
