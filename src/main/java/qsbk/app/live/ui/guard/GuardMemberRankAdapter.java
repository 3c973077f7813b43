/*
 * Binds GuardRankData rows to the guard member rank list. Each row shows the avatar from a, the
 * name from n, guard and user level badges from il and l, and the formatted iy. A click on a row
 * opens that user's page unless nj is 1. GuardMemberRankActivity passes avatars that are already
 * rewritten with its prefix.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.NumberFormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LevelTextHelper;

public class GuardMemberRankAdapter extends BaseRecyclerViewAdapter<GuardRankData> {

    public GuardMemberRankAdapter(Context context, List<GuardRankData> dataList) {
        super(context, dataList);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_member_rank_item;
    }

    @Override
    protected void updateData(int position, ViewHolder holder, int viewType, GuardRankData data) {
        if (data != null) {
            SimpleDraweeView image = holder.getView(R.id.avatar);
            image.setImageURI(data.a);
            holder.setText(R.id.tv_name, data.n);
            TextView guardLevel = holder.getView(R.id.guard_level);
            TextView userLevel = holder.getView(R.id.user_level);
            // Visibility is set in both branches because a recycled holder may still carry GONE
            // from an earlier row whose nj was not 0.
            if (data.nj == 0) {
                LevelTextHelper.setGuardLevelText(guardLevel, data.il);
                LevelTextHelper.setLevelText(userLevel, data.l, true);
                guardLevel.setVisibility(View.VISIBLE);
                userLevel.setVisibility(View.VISIBLE);
            } else {
                guardLevel.setVisibility(View.GONE);
                userLevel.setVisibility(View.GONE);
            }
            holder.setText(R.id.intimacy_value, NumberFormatUtils.formatGuardNum(data.iy));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (data.nj == 1) {
                        return;
                    }
                    User user = new User();
                    user.id = data.p;
                    user.originId = data.b;
                    user.origin = data.s;
                    // mContext is cast to Activity here, so the adapter must be built with an
                    // Activity context, as GuardMemberRankActivity does through getActivity().
                    AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
                }
            });
        }
    }
}
