/*
 * Lists the user's own rounds. Each row shows the round's time, a double-card badge when is_double
 * is 1, and a nested four-column grid of gifts. The nested grids share one view pool, and a
 * recycled row refills its existing item adapter instead of creating a new one.
 */
package qsbk.app.live.widget.game.crystal.history;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.live.R;

public class CrystalMyHistoryAdapter extends BaseRecyclerViewAdapter<CrystalMyHistory> {

    private RecyclerView.RecycledViewPool mViewPool = new RecyclerView.RecycledViewPool();

    public CrystalMyHistoryAdapter(Context context, List<CrystalMyHistory> data) {
        super(context, data);
        // Keeps up to 17 spare gift cells of type 0 in the shared pool.
        mViewPool.setMaxRecycledViews(0, 17);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_game_crystal_my_history;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, CrystalMyHistory data) {
        // game_time is multiplied by 1000 before formatting, so it is treated as seconds. For
        // example, 1700000000 becomes 1700000000000 ms, well within long range.
        holder.setText(R.id.tv_time, TimeUtils.getDateStr(data.game_time * 1000));
        holder.setVisible(R.id.iv_double_card, data.is_double == 1);
        RecyclerView recyclerView = holder.getView(R.id.recycler_view);
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new GridLayoutManager(mContext, 4, RecyclerView.VERTICAL, false);
            layoutManager.setInitialPrefetchItemCount(4);
            layoutManager.setRecycleChildrenOnDetach(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setRecycledViewPool(mViewPool);
        }
        // The cast holds because this method is the only place that sets this nested adapter.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new CrystalMyHistoryItemAdapter(mContext, data.list));
        } else {
            ((CrystalMyHistoryItemAdapter)recyclerView.getAdapter()).replaceData(data.list);
        }
    }
}
