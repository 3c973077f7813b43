/*
 * Binds one gift cell of a history row, loading the image URL that CrystalHistory builds from its
 * template and path.
 */
package qsbk.app.live.widget.game.crystal.history;

import android.content.Context;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;

public class CrystalHistoryItemAdapter extends BaseRecyclerViewAdapter<CrystalHistory> {

    public CrystalHistoryItemAdapter(Context context, List<CrystalHistory> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_game_crystal_history_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, CrystalHistory data) {
        // No count is shown here, unlike in the personal history cells.
        holder.setImageURI(R.id.iv_gift, data.getGiftImageUrl());
    }
}
