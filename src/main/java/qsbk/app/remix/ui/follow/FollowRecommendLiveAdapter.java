/*
 * Binds each recommended Video in a follow-recommendation list to a row with an avatar or cover, a
 * live badge, a follow button and a close button. Each click handler logs the click through
 * Tracker first. The follow button goes through requestFollow, which looks up UserFollowService
 * via ARouter; on success the author's isFollow flag is flipped locally and the whole list is
 * redrawn. Tapping a row opens the live room with request code 1009, and the close button removes
 * that row's item from the shared mData list.
 */
package qsbk.app.remix.ui.follow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import app.core.user.UserInfoHelper;
import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;

public class FollowRecommendLiveAdapter extends BaseRecyclerViewAdapter<Video> {
    public FollowRecommendLiveAdapter(Context context, List<Video> videos) {
        super(context, videos);
    }


    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, Video item) {
        SimpleDraweeView ivAvatar = holder.getView(R.id.sd_avatar);
        TextView tvFollow = holder.getView(R.id.tv_user_follow);
        ImageView ivLiving = holder.getView(R.id.iv_living);
        // The rounding params are read once from the avatar's hierarchy and changed in place. The
        // audio and live branches write them back with setRoundingParams, so a new border only
        // shows after that call.
        RoundingParams params=ivAvatar.getHierarchy().getRoundingParams();

        // Audio rooms show the cover from getThumbUrl with a purple ring. Live videos show the
        // author avatar with a pink ring. Other items show the author avatar and name and hide the
        // badge; the ring is not set here.
        if (item.isAudioRoom()) {
            holder.setText(R.id.tv_username, item.getAuthorName());
            ivAvatar.setImageURI(item.getThumbUrl());
            // dp2Px(2) turns a 2 dp border width into pixels for the current screen density.
            params.setBorder(0xFFC038FF, DisplayUtils.dp2Px(2));
            params.setRoundAsCircle(true);
            ivAvatar.getHierarchy().setRoundingParams(params);

            ivLiving.setVisibility(View.VISIBLE);
            ivLiving.setImageResource(R.drawable.user_audio_living);
        } else if (item.isLiveVideo()){
            holder.setText(R.id.tv_username, item.getAuthorName());
            ivAvatar.setImageURI(item.getAuthorAvatar());
            params.setBorder(0xFFFF258F, DisplayUtils.dp2Px(2));
            params.setRoundAsCircle(true);
            ivAvatar.getHierarchy().setRoundingParams(params);

            ivLiving.setVisibility(View.VISIBLE);
            ivLiving.setImageResource(R.drawable.user_living);
        } else {
            holder.setText(R.id.tv_username, item.getAuthorName());
            ivAvatar.setImageURI(item.getAuthorAvatar());
            ivLiving.setVisibility(View.INVISIBLE);
        }

        // The button is shown only when there is an author, because requestFollow passes
        // item.author to the service and onFollowToggled reads and writes its isFollow flag. The
        // label shows the current flag.
        if (item.author != null) {
            tvFollow.setVisibility(View.VISIBLE);
            tvFollow.setText(item.author.isFollow ? R.string.user_has_followed : R.string.user_follow);
            tvFollow.setOnClickListener(v -> {
                onFollowClick(item,v);
            });
        } else {
            tvFollow.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(v->{
            onLiveItemClick(item,v);
        });
        View closeView = holder.getView(R.id.close);
        // The handler keeps the position given to this bind, and onCloseClick removes that index
        // from mData.
        closeView.setOnClickListener(v -> {
            onCloseClick(position,v);
        });
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_follow_recommend_live;
    }

    /**
     * The new state comes from inverting the local flag, not from the response, so a followed
     * author becomes unfollowed and the other way round. notifyDataSetChanged then rebinds every
     * row, so the button label updates.
     */
    private void onFollowToggled(Video item,BaseResponse response) {
        item.author.isFollow = !item.author.isFollow;
        notifyDataSetChanged();
    }

    private void onFollowClick(Video item,View view) {
        Tracker.onClick(view);
        requestFollow(item);
    }

    private void onLiveItemClick(Video item,View view) {
        Tracker.onClick(view);
        // mContext is cast to Activity, so the adapter must be built with an Activity context.
        // 1009 is the request code that BaseLiveListFragment.onActivityResult handles.
        UserInfoHelper.toLive((Activity)mContext,item,"followlist",0,1009);
    }

    private void onCloseClick(int currentPosition,View v) {
        Tracker.onClick(v);
        // The item is removed by index and the whole list is redrawn, rather than signalling a
        // single removal.
        mData.remove(currentPosition);
        notifyDataSetChanged();
    }

    public void requestFollow(Video item) {
        UserFollowService followService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(UserFollowService.class);
        // If the ARouter lookup returns no service, the click does nothing beyond the tracking
        // call.
        if (null != followService) {
            followService.followOrCancel(item.author,null,
                    response->onFollowToggled(item,response),
                    null,
                    null);
        }
    }
}
