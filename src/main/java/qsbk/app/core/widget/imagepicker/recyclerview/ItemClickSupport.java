/*
 * Sends taps on RecyclerView items to one OnItemClickListener, along with the item's adapter
 * position. addTo finds the one instance stored in the RecyclerView's tag under
 * R.id.item_click_support, or creates it. The constructor registers an attach listener, so each
 * child attached while a listener is set gets the shared click listener. setOnItemClickListener
 * also updates the children that are already attached. A click finds the child's ViewHolder and
 * reads its position at that moment.
 */
package qsbk.app.core.widget.imagepicker.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.core.R;

/**
 * Item click listeners for any RecyclerView: addTo(recyclerView) sets a click listener on every
 * child as it is attached.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Every child shares this one listener, and the position is read at click time rather than
     * captured at attach, so a recycled view reports the item it holds now.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                int position = holder.getAdapterPosition();
                // NO_POSITION means the holder has no adapter position right now, so the click is
                // ignored.
                if (position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
                }
            }
        }
    };

    /**
     * Listeners are only ever set here; nothing is cleared on detach, so a reattached or recycled
     * child simply gets the same listener again.
     */
    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            if (mOnItemClickListener != null) {
                view.setOnClickListener(mOnClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The tag lets addTo return this instance on later calls instead of registering a second
        // attach listener on the same RecyclerView.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    /** One instance per RecyclerView. */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Children attached before this call never went through the attach listener, so they are
        // updated here; a null listener clears their click listeners.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            mRecyclerView.getChildAt(i).setOnClickListener(listener != null ? mOnClickListener : null);
        }
        return this;
    }
}
