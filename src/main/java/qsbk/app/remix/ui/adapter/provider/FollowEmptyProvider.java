/*
 * Binds view type 7 rows, which use the follow-empty layout, by copying the text of the item's
 * follow-empty entity into the row's text view.
 */
package qsbk.app.remix.ui.adapter.provider;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adapter.NewestAdapter;

public class FollowEmptyProvider extends NewestBaseProvider{

    @Override
    public int viewType() {
        return 7;
    }

    @Override
    public int layout() {
        return R.layout.item_newest_follow_empty;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NewestAdapter.AdapterItem data, int position) {
        NewestAdapter.FollowEmptyEntity followEmptyEntity = data.getFollowEmptyEntity();
        // A missing entity leaves the row exactly as inflated or last bound.
        if (followEmptyEntity == null) {
            return;
        }
        String text = followEmptyEntity.getText();
        // Null or empty text leaves the view's current text unchanged rather than clearing it.
        if (!TextUtils.isEmpty(text)) {
            helper.setText(R.id.newest_follow_empty_item_tv_empty, text);
        }
    }
}
