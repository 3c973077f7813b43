/*
 * Binds feed comments into a RecyclerView, showing one placeholder row when there are no comments.
 * The comment count, view type and layout choice all rest on the same empty-list test, so they
 * stay in step. Each bound comment row shows the author's avatar, name, VIP flag, gender/age, the
 * text and a formatted time, and tapping the avatar opens the author's user page.
 */
package qsbk.app.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.feed.R;
import qsbk.app.feed.model.Comment;
import qsbk.app.live.widget.GenderAgeView;

public class FeedCommentAdapter extends BaseRecyclerViewAdapter<Comment> {
    /**
     * Placeholder row type, used only when the list is null or empty.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_ITEM = TYPE_EMPTY + 1;

    public FeedCommentAdapter(Context context, List<Comment> data) {
        super(context, data);
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields one row so the placeholder can show: 0 comments gives
        // 1 row, 3 comments give 3 rows.
        return mData == null || mData.isEmpty() ? 1 : mData.size();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == TYPE_EMPTY ? R.layout.feed_detail_item_empty : R.layout.feed_detail_item_comment;
    }

    @Override
    protected int getViewType(int position) {
        // Must match getItemCount: an empty list reports the placeholder type for its single
        // position.
        return mData == null || mData.isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, final Comment data) {
        if (viewType == TYPE_ITEM) {
            // The VIP flag is forced to false whenever AppCheckUtils.isInReview is set, whatever
            // the author's status.
            boolean showVipIcon = !AppCheckUtils.isInReview && data.author.isVip();
            holder.setImageURI(R.id.iv_avatar, data.author.headUrl)
                    .setText(R.id.user_name, data.author.name)
                    .setGone(R.id.iv_vip, showVipIcon)
                    .setText(R.id.tv_content, data.content)
                    .setText(R.id.tv_time, TimeUtils.getTimeFormatString(data.createdAt));
            GenderAgeView ageView = holder.getView(R.id.gender_age);
            ageView.setGenderAge(data.author);

            // A fresh listener is set on every bind, so a recycled view always opens the author of
            // the comment it now shows.
            holder.getView(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.bytedance.applog.tracker.Tracker.onClick(view);
                    // The cast requires the context given to the constructor to be an Activity, or
                    // the click throws ClassCastException.
                    AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, data.author);
                }
            });
        }
    }
}
