/*
 * Binds view type 3 rows, a header bar that shows an icon, a title resolved with the context, and
 * a change marker, all taken from the item's IconTextItem.
 */
package qsbk.app.remix.ui.adapter.provider;

import androidx.annotation.NonNull;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.remix.R;
import qsbk.app.remix.model.IconTextItem;
import qsbk.app.remix.ui.adapter.NewestAdapter;

public class TabBarProvider extends NewestBaseProvider{

    @Override
    public int viewType() {
        return 3;
    }

    @Override
    public int layout() {
        return R.layout.item_newest_tab_bar;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NewestAdapter.AdapterItem data, int position) {
        IconTextItem barItem = data.getBarItem();
        if (barItem == null) {
            // Without a bar item the row keeps its previous icon and text.
            return;
        }

        // Each setGone flag comes from the item, so the icon follows isIconVisible and the change
        // marker follows isChangeIconVisible.
        helper.setImageResource(R.id.newest_tab_bar_item_iv_icon, barItem.iconResId)
                .setGone(R.id.newest_tab_bar_item_iv_icon, barItem.isIconVisible())
                .setText(R.id.newest_tab_bar_item_tv_title,barItem.getText(mContext))
                .setGone(R.id.newest_tab_bar_item_tv_change, barItem.isChangeIconVisible);
    }


}
