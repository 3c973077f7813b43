/*
 * Adapter for an editable photo grid whose list mixes Gallery entries with any other object, which
 * is shown as an add tile. Photo tiles report taps by position and, in edit mode, show a delete
 * icon that removes the entry from the list. The add tile opens an image picker for the hosting
 * activity. The list passed in is stored as is, so removals here change the caller's list
 * directly.
 */
package qsbk.app.feed.widget.dragimage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.model.Gallery;
import qsbk.app.core.widget.WrapContentDraweeView;
import qsbk.app.feed.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    public static final int TYPE_GALLERY = 0;

    public static final int TYPE_ADD_GALLERY = 1;

    /**
     * Request code under which the picker result returns to the activity's onActivityResult.
     */
    public static final int KEY_GET_GALLERY = 945;

    private Activity activity;

    /**
     * Maximum number of photos; defaults to 8.
     */
    private int size = 8;

    private ArrayList<Object> mList;

    private boolean edit;

    private ItemClickListener itemClickListener;

    public GalleryAdapter() {
    }

    public GalleryAdapter(ArrayList<Object> mList, Activity activity) {
        this.mList = mList;
        this.activity = activity;
    }

    public GalleryAdapter(ArrayList<Object> mList, Activity activity, int size) {
        this(mList, activity);
        this.size = size;
    }

    public GalleryAdapter(ArrayList<Object> mList, Activity activity, int size, boolean edit) {
        this(mList, activity, size);
        this.edit = edit;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Anything not a Gallery, including null, counts as the add tile.
        if (mList.get(position) instanceof Gallery) {
            return TYPE_GALLERY;
        } else {
            return TYPE_ADD_GALLERY;
        }
    }

    public void setItemClickListener(ItemClickListener i) {
        this.itemClickListener = i;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, final int position) {
        Object item = mList.get(position);
        if (item instanceof Gallery) {
            Gallery gallery = (Gallery) item;
            holder.gallery.setImageURI(gallery.galleryUrl);
            holder.gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.bytedance.applog.tracker.Tracker.onClick(view);
                    if (itemClickListener != null) {
                        // Uses the position captured when this holder was bound.
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            holder.delete.setVisibility(edit ? View.VISIBLE : View.GONE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.bytedance.applog.tracker.Tracker.onClick(view);
                    // The holder's current position, so a drag since binding removes the photo
                    // that was tapped.
                    int current = holder.getAdapterPosition();
                    if (current >= 0 && current < mList.size()) {
                        mList.remove(current);
                        // A full refresh makes every holder rebind, so click handlers pick up the
                        // shifted positions.
                        GalleryAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        } else {
            holder.gallery.setImageResource(R.drawable.feed_publish_add);
            holder.gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.bytedance.applog.tracker.Tracker.onClick(view);
                    ARouter.getInstance()
                            .build("/web/picker/image")
                            .withInt("count", size - mList.size() + 1)
                            .navigation(activity, KEY_GET_GALLERY);
                }
            });
            holder.delete.setVisibility(View.GONE);
            // Clears any delete listener left from when this recycled holder showed a photo.
            holder.delete.setOnClickListener(null);
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_gallery_item_list, parent, false);
        return new GalleryViewHolder(view);
    }

    /**
     * Holds the image view and the delete icon found in the item layout.
     */
    class GalleryViewHolder extends RecyclerView.ViewHolder {

        WrapContentDraweeView gallery;

        ImageView delete;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            this.gallery = itemView.findViewById(R.id.gallery);
            this.delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
