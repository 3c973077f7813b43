/*
 * Binds one gift cell of a personal record: the gift image and its count prefixed with x.
 */
package qsbk.app.live.widget.game.crystal.history;

import android.content.Context;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;

public class CrystalMyHistoryItemAdapter extends BaseRecyclerViewAdapter<CrystalHistory> {

    public CrystalMyHistoryItemAdapter(Context context, List<CrystalHistory> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_game_crystal_my_history_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, CrystalHistory data) {
        holder.setImageURI(R.id.iv_gift, data.getGiftImageUrl());
        // A count of 3 shows as x3.
        holder.setText(R.id.tv_count, String.format("x%s", data.gc));
    }
}
