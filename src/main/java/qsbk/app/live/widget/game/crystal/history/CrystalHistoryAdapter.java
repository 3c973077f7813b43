/*
 * Lists history rounds, where each row holds a nested four-column grid of that round's gifts. All
 * nested grids share one recycled-view pool, so gift cells that scroll out of one row can be
 * reused by another row.
 */
package qsbk.app.live.widget.game.crystal.history;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;

public class CrystalHistoryAdapter extends BaseRecyclerViewAdapter<List<CrystalHistory>> {

    private RecyclerView.RecycledViewPool mViewPool = new RecyclerView.RecycledViewPool();

    public CrystalHistoryAdapter(Context context, List<List<CrystalHistory>> data) {
        super(context, data);
        // Keeps up to 22 spare views of type 0 in the shared pool.
        mViewPool.setMaxRecycledViews(0, 22);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_game_crystal_history;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, List<CrystalHistory> data) {
        RecyclerView recyclerView = holder.getView(R.id.recycler_view);
        // Row holders are reused, so the grid is configured only on a holder's first bind. Later
        // binds only swap in a new item adapter.
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new GridLayoutManager(mContext, 4, RecyclerView.VERTICAL, false);
            layoutManager.setInitialPrefetchItemCount(4);
            layoutManager.setRecycleChildrenOnDetach(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setRecycledViewPool(mViewPool);
        }
        recyclerView.setAdapter(new CrystalHistoryItemAdapter(mContext, data));
    }
}
