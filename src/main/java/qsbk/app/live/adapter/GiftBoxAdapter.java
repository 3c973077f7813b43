/*
 * Shows gifts as GiftItemView rows and keeps at most one of them selected. Items are stored as
 * Object and cast to GiftData wherever they are read, so the list must hold only GiftData. A row
 * tap reaches handleGiftClick, which redraws the list with only that gift selected if the gift
 * reports itself selected, then forwards the click to the listener. clearGiftCheck resets or
 * forces the selection. giftCheckAndScrollTo finds a gift by id, scrolls to it and clicks its row,
 * which works only after attachRecyclerView.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.live.widget.gift.GiftItemView;

public class GiftBoxAdapter extends RecyclerView.Adapter<GiftBoxAdapter.ViewHolder> {

    private final Context mContext;
    private final List<Object> mItems;
    private OnGiftItemClickListener mListener;
    private RecyclerView mRecyclerView;

    public static boolean sUsingDiamond = true;

    /**
     * Each GiftItemView gets this type when created, so it must be set before rows are built; rows
     * already created keep the old type.
     */
    private int mGiftType;
    /**
     * Starts at 0, and becomes -1 when clearGiftCheck matches no gift.
     */
    private int mSelectedItem;

    public GiftBoxAdapter(Context context, List<Object> giftDataList) {
        mContext = context;
        mItems = giftDataList;
    }

    private void handleGiftClick(int position, GiftItemView giftItemView, GiftData giftData) {
        // Selection state arrives on giftData.selected; a tap that leaves the gift unselected
        // still reaches the listener, but mSelectedItem and the other rows stay unchanged.
        if (mSelectedItem != position && giftData.selected) {
            mSelectedItem = position;
        }
        if (giftData.selected) {
            // For example, tapping position 2 in a list of five sets selected only at index 2 and
            // clears it at 0, 1, 3 and 4; the full redraw then repaints the previously selected
            // row.
            for (int i = 0; i < mItems.size(); i++) {
                GiftData tempGift = (GiftData) mItems.get(i);
                if (i != position) {
                    tempGift.selected = false;
                } else {
                    tempGift.selected = true;
                }
            }
            notifyDataSetChanged();
        }
        if (mListener != null) {
            mListener.onGiftItemClick(position, giftData);
        }
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void clearGiftCheck() {
        clearGiftCheck(null);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public List<Object> getItems() {
        return mItems;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    public void giftCheckAndScrollTo(GiftData data) {
        if (data == null) {
            return;
        }
        if (mItems == null) {
            return;
        }
        if (mRecyclerView == null) {
            return;
        }
        int position = -1;
        for (int i = 0; i < mItems.size(); i++) {
            if (((GiftData) mItems.get(i)).getId() == data.getId()) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            return;
        }
        mRecyclerView.scrollToPosition(position);
        // An already selected gift is only scrolled into view. Right after scrollToPosition the
        // row may not be laid out yet, so the holder lookup can return null and the click is then
        // skipped.
        if (!data.selected) {
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                return;
            }
            holder.itemView.performClick();
        }
    }

    public void setGiftType(int type) {
        mGiftType = type;
    }

    public void setOnGiftItemClickListener(OnGiftItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Selects the gift whose id equals data's id and deselects all others; the no-arg overload
     * passes null here to clear the selection.
     */
    public void clearGiftCheck(GiftData data) {
        mSelectedItem = -1;
        if (mItems != null) {
            long id = 0;
            if (data != null) {
                id = data.getId();
            }
            for (int i = 0; i < mItems.size(); i++) {
                GiftData giftData = (GiftData) mItems.get(i);
                if (giftData.getId() != id) {
                    giftData.selected = false;
                } else {
                    mSelectedItem = i;
                    giftData.selected = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GiftData giftData = (GiftData) mItems.get(position);
        holder.giftItemView.bind(position, giftData);
        holder.giftItemView.setOnGiftItemClickListener((v, data) -> handleGiftClick(position, v, data));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GiftItemView giftItemView = new GiftItemView(mContext);
        giftItemView.setGiftType(mGiftType);
        return new ViewHolder(giftItemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public GiftItemView giftItemView;

        public ViewHolder(GiftItemView itemView) {
            super(itemView);
            giftItemView = itemView;
        }
    }

    public interface OnGiftItemClickListener {
        void onGiftItemClick(int position, GiftData giftData);
    }
}
