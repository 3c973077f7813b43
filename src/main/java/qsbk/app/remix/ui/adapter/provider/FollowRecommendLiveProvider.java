/*
 * Binds view type 5 rows to the item's VideoList through a horizontal inner list. It uses the same
 * layout and inner list id as the follow-live rows, but passes the raw video list and the context
 * straight to FollowRecommendLiveAdapter without wrapping it.
 */
package qsbk.app.remix.ui.adapter.provider;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.widget.SafeLinearLayoutManager;
import qsbk.app.remix.R;
import qsbk.app.remix.model.VideoList;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.remix.ui.follow.FollowRecommendLiveAdapter;
import qsbk.app.remix.ui.widget.VideoRecommendRecyclerView;

public class FollowRecommendLiveProvider extends NewestBaseProvider {

    @Override
    public int viewType() {
        return 5;
    }

    @Override
    public int layout() {
        return R.layout.item_newest_follow_live;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NewestAdapter.AdapterItem data, int position) {
        VideoList listItem = data.getListItem();
        if (listItem == null) {
            // With no VideoList the inner list keeps its previous adapter.
            return;
        }
        VideoRecommendRecyclerView innerRv = helper.getView(R.id.newest_item_inner_rv_live);
        // A new adapter and layout manager are made on each bind, replacing those of the item
        // previously shown in this row.
        FollowRecommendLiveAdapter followAdapter = new FollowRecommendLiveAdapter(mContext, listItem.list);
        innerRv.setLayoutManager(SafeLinearLayoutManager.create(mContext, LinearLayoutManager.HORIZONTAL));
        innerRv.setAdapter(followAdapter);
        innerRv.setView(mRefreshView);
    }

}
