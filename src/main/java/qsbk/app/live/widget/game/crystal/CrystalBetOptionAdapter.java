/*
 * Single-choice list of integer bet options. Tapping a row records its position as the selection
 * and redraws every row, so only that row shows as selected.
 */
package qsbk.app.live.widget.game.crystal;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;

public class CrystalBetOptionAdapter extends BaseRecyclerViewAdapter<Integer> {

    /**
     * Starts at 0, so the first option is selected by default.
     */
    private int mSelected = 0;

    public CrystalBetOptionAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_game_crystal_bet_option;
    }

    public Integer getSelectedBetOption() {
        // Returns null when there are no options. With options [10, 100] and mSelected 1, it
        // returns 100.
        if (mSelected >= 0 && mSelected < getData().size()) {
            return getData().get(mSelected);
        }
        return null;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, Integer data) {
        holder.setText(R.id.tv_content, data.toString());
        holder.setSelected(R.id.tv_content, mSelected == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                mSelected = position;
                notifyDataSetChanged();
            }
        });
    }
}
