/*
 * Feeds the album grid from a list of mixed items: Gallery entries show their image, and any other
 * entry shows the add tile. Tapping a photo asks the OnGalleryClickListener to delete it. Tapping
 * the add tile asks the listener to fetch more images and passes how many may still be added. The
 * list is the caller's own object, so changes made elsewhere appear after a notify.
 */
package qsbk.app.remix.ui.user.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.common.util.UriUtil;

import java.util.ArrayList;

import qsbk.app.core.model.Gallery;
import qsbk.app.core.widget.WrapContentDraweeView;
import qsbk.app.remix.R;

/**
 * 相册适配器
 */
public class EditAlbumAdapter extends RecyclerView.Adapter<EditAlbumAdapter.GalleryViewHolder> {

    /**
     * Kept by reference, not copied. EditAdapter passes EditActivity's mAlbumItems and swaps its
     * entries during drags.
     */
    private ArrayList<Object> mList;
    public static final int TYPE_GALLERY = 0;
    public static final int TYPE_ADD_GALLERY = 1;

    public EditAlbumAdapter(ArrayList<Object> list) {
        mList = list;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item_list, parent, false);
        return new GalleryViewHolder(root);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        Object item = mList.get(position);
        if(item instanceof Gallery){
            Gallery gallery = (Gallery) item;
            holder.gallery.setImageURI(gallery.galleryUrl);
            holder.gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (onItemClickListener != null) {
                        // Tapping a photo asks the listener to delete the one at its current
                        // position.
                        int current = holder.getAdapterPosition();
                        if (current != RecyclerView.NO_POSITION) {
                            onItemClickListener.onDeleteGallery(current);
                        }
                    }
                }
            });
        }else {
            // Non-Gallery entries show the bundled add icon.
            holder.gallery.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_add_gallery));
            holder.gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (onItemClickListener != null) {
                        // The count treats the add tile as one of the entries. With three photos
                        // plus the add tile, size is 4, giving 8 - 4 + 1 = 5, which is 8 minus the
                        // three photos.
                        onItemClickListener.onGetGallery(8 - mList.size() + 1);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-Gallery entry is reported as the add tile, which is the type
        // AlbumTouchHelperCallback refuses to move.
        return mList.get(position) instanceof Gallery ? TYPE_GALLERY : TYPE_ADD_GALLERY;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        WrapContentDraweeView gallery;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            gallery = itemView.findViewById(R.id.gallery);
        }
    }

    /**
     * Clicks are ignored while this is null.
     */
    private OnGalleryClickListener onItemClickListener;

    public void setOnItemClickListener(OnGalleryClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnGalleryClickListener {
        void onDeleteGallery(int position);
        void onGetGallery(int maxNum);
    }
}
