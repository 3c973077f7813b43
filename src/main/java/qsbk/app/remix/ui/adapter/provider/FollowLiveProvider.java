/*
 * Binds view type 4 rows, each holding a horizontal inner list, to the item's VideoList. The
 * videos pass through FollowLiveAdapter.wrapLive and are shown by a new FollowLiveAdapter on every
 * bind. The inner list also receives the refresh view held by the provider.
 */
package qsbk.app.remix.ui.adapter.provider;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.widget.SafeLinearLayoutManager;
import qsbk.app.remix.R;
import qsbk.app.remix.model.VideoList;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.remix.ui.follow.FollowLiveAdapter;
import qsbk.app.remix.ui.widget.VideoRecommendRecyclerView;

public class FollowLiveProvider extends NewestBaseProvider{

    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public int layout() {
        return R.layout.item_newest_follow_live;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NewestAdapter.AdapterItem data, int position) {
        VideoList listItem = data.getListItem();
        // Rows whose item has no VideoList keep whatever adapter the inner list already had.
        if (listItem == null) {
            return;
        }
        VideoRecommendRecyclerView innerRv = helper.getView(R.id.newest_item_inner_rv_live);
        List<FollowLiveAdapter.LiveItem> wrapLives = FollowLiveAdapter.wrapLive(1, listItem.list);
        // The adapter and the layout manager on the next line are rebuilt on each bind, so nothing
        // from the previously bound item carries over.
        FollowLiveAdapter followAdapter = new FollowLiveAdapter(wrapLives);
        innerRv.setLayoutManager(SafeLinearLayoutManager.create(mContext, LinearLayoutManager.HORIZONTAL));
        innerRv.setAdapter(followAdapter);
        // mRefreshView is inherited through NewestBaseProvider and is handed to the inner list.
        innerRv.setView(mRefreshView);
    }
}
