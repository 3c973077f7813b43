/*
 * Binds GuardRankData rows to the monthly rank list. Each row shows the avatar, the name, the
 * guard count ig, the formatted iy and rank r, as a medal drawable for 1 to 3 or as a number
 * otherwise. A click opens the user's page unless nj is 1. The activity passes avatars that are
 * already rewritten with its prefix.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.NumberFormatUtils;
import qsbk.app.live.R;

public class GuardMonthRankAdapter extends BaseRecyclerViewAdapter<GuardRankData> {

    public GuardMonthRankAdapter(Context context, List<GuardRankData> dataList) {
        super(context, dataList);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_month_rank_item;
    }

    @Override
    protected void updateData(int position, ViewHolder holder, int viewType, GuardRankData data) {
        if (data != null) {
            SimpleDraweeView image = holder.getView(R.id.avatar);
            image.setImageURI(data.a);
            holder.setText(R.id.tv_name, data.n);
            holder.setText(R.id.guard_count, mContext.getString(R.string.live_guard_count_rank, data.ig));
            holder.setText(R.id.intimacy_value, NumberFormatUtils.formatGuardNum(data.iy));
            TextView rank = holder.getView(R.id.tv_rank);
            // Text and background are both reset on every bind because holders are recycled:
            // without this, a medal row reused for rank 12 would keep its drawable, and a numbered
            // row reused for rank 2 would keep its digits.
            rank.setText("");
            switch (data.r) {
                case 1:
                    rank.setBackgroundResource(R.drawable.live_guard_month_rank_1);
                    break;
                case 2:
                    rank.setBackgroundResource(R.drawable.live_guard_month_rank_2);
                    break;
                case 3:
                    rank.setBackgroundResource(R.drawable.live_guard_month_rank_3);
                    break;
                default:
                    rank.setBackgroundResource(0);
                    rank.setText(String.valueOf(data.r));
                    break;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rank.getLayoutParams();
            // Both branches give the rank column a 48dp span: 28dp plus 10dp on each side for
            // ranks up to 99, or 48dp with no margins for ranks such as 100 and above.
            if (data.r > 99) {
                params.width = DisplayUtils.dp2Px(48);
                params.leftMargin = params.rightMargin = 0;
            } else {
                params.width = DisplayUtils.dp2Px(28);
                params.leftMargin = params.rightMargin = DisplayUtils.dp2Px(10);
            }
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
                    // mContext is cast to Activity, so the adapter must be built with an Activity
                    // context, as GuardMonthRankActivity does through getActivity().
                    AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
                }
            });
        }
    }
}
