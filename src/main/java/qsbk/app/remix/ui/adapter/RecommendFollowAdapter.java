/*
 * Shows recommended anchors, each row with an avatar, name, anchor level, an optional family
 * badge, an intro line and a follow checkbox. The checkbox writes straight into the AnchorInfo
 * objects of the list passed in, so callers can read each anchor's isFollowed afterwards. Tapping
 * a row builds a User from the AnchorInfo and opens that user's page. The context is cast to
 * Activity on click, so it must be an Activity.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.remix.R;
import qsbk.app.remix.model.AnchorInfo;

public class RecommendFollowAdapter extends RecyclerView.Adapter<RecommendFollowAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied, and must be non-null because getItemCount calls size on it.
     */
    private List<AnchorInfo> mItems;

    public RecommendFollowAdapter(Context context, List<AnchorInfo> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions outside the list leave the row unchanged.
        if (position < 0 || position >= mItems.size())
            return;
        AnchorInfo item = mItems.get(position);
        holder.ivAvatar.setImageURI(item.headUrl);
        holder.tvName.setText(item.name);
        LevelTextHelper.setAnchorLevelText(holder.tvLevel, item.levelAnchor);
        // The family badge is shown only when badge text exists, and hidden with GONE so it takes
        // no space otherwise.
        if (!TextUtils.isEmpty(item.badge)) {
            holder.flLevel.setVisibility(View.VISIBLE);
            holder.flLevel.setLevelAndName(item.familyLevel, item.badge);
        } else {
            holder.flLevel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.intro)) {
            holder.tvIntro.setText(item.intro);
        } else {
            // With no intro, fansNum 120 shows the user_fans string, a space, then 120.
            holder.tvIntro.setText(mContext.getString(R.string.user_fans) + " " + item.fansNum);
        }
        // a recycled row's box still has its old row's listener
        holder.ivChoose.setOnCheckedChangeListener(null);
        holder.ivChoose.setChecked(item.isFollowed);

        // Attached only after setChecked, so every later change comes from the user and flips the
        // stored flag once, keeping it in step with the box.
        holder.ivChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                item.isFollowed = !item.isFollowed;
            }
        });
        //点击进入个人主页
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // sourceId fills both originId and id, and level, badge and intro are copied so
                // the profile page can show them before loading more.
                User user = new User();
                user.origin = item.source;
                user.originId = item.sourceId;
                user.id = item.sourceId;
                user.name = item.name;
                user.headUrl = item.headUrl;
                user.level = item.level;
                user.levelAnchor = item.levelAnchor;
                user.badge = item.badge;
                user.intro = item.intro;

                AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_follow, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public TextView tvLevel;
        public FamilyLevelView flLevel;
        public TextView tvIntro;
        public CheckBox ivChoose;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLevel = itemView.findViewById(R.id.tv_level);
            flLevel = itemView.findViewById(R.id.fl_level);
            tvIntro = itemView.findViewById(R.id.tv_intro);
            ivChoose = itemView.findViewById(R.id.iv_choose);
        }
    }
}
