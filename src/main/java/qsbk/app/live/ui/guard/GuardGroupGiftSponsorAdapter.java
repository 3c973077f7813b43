/*
 * Binds a list of users to a recycler view in which each row shows only the user's avatar, loaded
 * from getAvatar through setImageURI, with no click handling and no other user fields.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.live.R;

public class GuardGroupGiftSponsorAdapter extends BaseRecyclerViewAdapter<User> {
    public GuardGroupGiftSponsorAdapter(Context context, List<User> dataList) {
        super(context, dataList);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_group_gift_sponsor_item;
    }

    @Override
    protected void updateData(int position, ViewHolder holder, int viewType, User data) {
        SimpleDraweeView image = holder.getView(R.id.iv_image);
        image.setImageURI(data.getAvatar());
    }
}
