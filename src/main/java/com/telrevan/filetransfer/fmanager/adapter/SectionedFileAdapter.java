/*
 * Shows grouped files in a RecyclerView grid by flattening the groups into one run of positions,
 * each group giving a header followed by its files. locate turns a flat position back into a group
 * and child index, and the item count, view types, binding and both click handlers all rely on it,
 * so they agree as long as children is not changed without updateData. Binding starts a background
 * loader for images, videos and APKs and sets a fixed icon for the rest. Selection is not held
 * here but asked of the hosting activity on each bind, so the host must notify the adapter after a
 * selection changes to redraw the check marks.
 */
package com.telrevan.filetransfer.fmanager.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.filetransfer.R;
import com.telrevan.filetransfer.activity.ReceivedFilesActivityNew;
import com.telrevan.filetransfer.activity.SearchActivityNew;
import com.telrevan.filetransfer.fmanager.FileItem;
import com.telrevan.filetransfer.fmanager.loader.ApkIconLoader;
import com.telrevan.filetransfer.fmanager.loader.ExecutorType;
import com.telrevan.filetransfer.fmanager.loader.ThumbnailLoader;
import com.telrevan.filetransfer.fmanager.utils.FileUtils;

import java.util.List;

/**
 * Files in sections: each parent is a header across the whole row, followed by its children as
 * grid cells. A cell shows its check mark while the hosting screen has its path selected.
 */
public class SectionedFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    public interface OnItemClickListener {
        /**
         * groupPosition and childPosition index children as found by locate; viewId is the flat
         * adapter position, since getItemId returns it.
         */
        void onItemClick(View view, int groupPosition, int childPosition, int viewType, long viewId);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int groupPosition, int childPosition, int viewType, long viewId);
    }

    private final Context context;
    /**
     * parents is indexed by group and needs an entry for every group in children; updateData
     * replaces only children, so the titles stay as given here.
     */
    private final List<String> parents;
    private List<List<FileItem>> children;
    private final int thumbnailSize;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public SectionedFileAdapter(Context context, List<String> parents, List<List<FileItem>> children) {
        this.context = context;
        this.parents = parents;
        this.children = children;
        // The cell height in pixels, used as the size thumbnails and APK icons are loaded at.
        this.thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.grid_item_height);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    /** Headers take the whole row of the grid. */
    public void setGridLayoutManager(final GridLayoutManager layoutManager) {
        // Without this lookup every position takes one span; giving headers the full span count
        // puts each header on its own row and starts its group's files on a new row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == VIEW_TYPE_HEADER ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public void updateData(List<List<FileItem>> children) {
        this.children = children;
        // Redraws every row, as any change in a group's size shifts the positions of all later
        // items.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Each group counts its files plus one header, so groups of 3 and 0 files give 5
        // positions; an empty group still shows its header.
        for (List<FileItem> group : children)
            count += group.size() + 1;
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a different item once the data changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    /** The group and child of a position; child -1 is the group's header. */
    private int[] locate(int position) {
        // Walks the groups, subtracting each group's size plus its header. With groups of 3 and 2
        // files: position 0 gives {0,-1}, 3 gives {0,2}, 4 gives {1,-1} and 6 gives {1,1}. It runs
        // for every view type lookup, span lookup, bind and click, and its cost grows with the
        // number of groups.
        for (int group = 0; group < children.size(); group++) {
            int size = children.get(group).size() + 1;
            if (position < size)
                return new int[]{group, position - 1};
            position -= size;
        }
        // Reached for a position at or beyond getItemCount.
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER)
            return new HeaderHolder(inflater.inflate(R.layout.item_file_header, parent, false));
        return new ItemHolder(inflater.inflate(R.layout.item_file_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] location = locate(position);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).title.setText(parents.get(location[0]));
            return;
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        // The child index is 0 or more here because the view type came from the same locate call.
        FileItem item = children.get(location[0]).get(location[1]);
        itemHolder.name.setText(item.getName());
        // Asked on every bind, so a recycled cell never keeps the previous file's check mark.
        itemHolder.check.setVisibility(isSelected(item.getPath()) ? View.VISIBLE : View.GONE);

        ImageView image = itemHolder.image;
        // The view is tagged with the path it now shows before any loader starts, so the tag names
        // the file of the latest bind even after recycling.
        image.setTag(item.getPath());
        switch (item.getType()) {
            case FileItem.TYPE_IMAGE:
                // The loader is given the type's icon resource along with the view and the size.
                new ThumbnailLoader(context, image, thumbnailSize, FileUtils.getIconForType(item.getType()))
                        .executeOnExecutor(ExecutorType.THREAD_POOL_EXECUTOR, item.getPath());
                break;
            case FileItem.TYPE_VIDEO:
                // Videos load from getThumbnailPath, which LoadFileListTask sets to the video
                // file's own path.
                new ThumbnailLoader(context, image, thumbnailSize, FileUtils.getIconForType(item.getType()))
                        .executeOnExecutor(ExecutorType.THREAD_POOL_EXECUTOR, item.getThumbnailPath());
                break;
            case FileItem.TYPE_APK:
                // APK icons are loaded from the archive at the item's path, not from its stored
                // applicationInfo.
                new ApkIconLoader(context, image, false, thumbnailSize, FileUtils.getIconForType(item.getType()))
                        .executeOnExecutor(ExecutorType.THREAD_POOL_EXECUTOR, item.getPath());
                break;
            default:
                // Audio, other files and installed apps get a fixed icon at once, with no
                // background work.
                image.setImageResource(FileUtils.getIconForType(item.getType()));
                break;
        }
    }

    private boolean isSelected(String path) {
        // Selection lives in the hosting activity; any other context has no selection, so no check
        // marks show.
        if (context instanceof ReceivedFilesActivityNew)
            return ((ReceivedFilesActivityNew) context).isPathSelected(path);
        if (context instanceof SearchActivityNew)
            return ((SearchActivityNew) context).isPathSelected(path);
        return false;
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_header);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView image;
        final TextView name;
        final View check;

        ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_file);
            name = view.findViewById(R.id.txt_file_name);
            check = view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            // The whole cell is the tap target; header views get no listeners, so taps on headers
            // are never reported.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time because the one given at bind can be outdated;
            // NO_POSITION means the item is being removed or a layout is pending.
            int position = getAdapterPosition();
            if (onItemClickListener == null || position == RecyclerView.NO_POSITION)
                return;
            int[] location = locate(position);
            // viewType is always VIEW_TYPE_ITEM because only file cells carry listeners.
            onItemClickListener.onItemClick(view, location[0], location[1], VIEW_TYPE_ITEM, SectionedFileAdapter.this.getItemId(position));
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            // Returning false with no listener lets the long press fall through to normal
            // handling.
            if (onItemLongClickListener == null || position == RecyclerView.NO_POSITION)
                return false;
            int[] location = locate(position);
            onItemLongClickListener.onItemLongClick(view, location[0], location[1], VIEW_TYPE_ITEM, SectionedFileAdapter.this.getItemId(position));
            // true consumes the long press, so no click follows it.
            return true;
        }
    }
}
