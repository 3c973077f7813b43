package qsbk.app.live.byteDance.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter with one selected position ({@code mSelect}, -1 for none).
 */
public abstract class SelectRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected int mSelect = 0;

    public int getSelect() {
        return mSelect;
    }

    /**
     * Selects the position and redraws the one left and the one chosen.
     */
    public void setSelect(int select) {
        if (select == mSelect) {
            return;
        }
        int old = mSelect;
        mSelect = select;
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (select >= 0 && select < getItemCount()) {
            notifyItemChanged(select);
        }
    }
}
