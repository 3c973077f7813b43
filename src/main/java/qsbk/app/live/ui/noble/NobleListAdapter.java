/*
 * Binds the nobles in a room (GiftRankData) into list rows showing avatar, name, user level, noble
 * medal and border, and family level. The noble artwork for each row is looked up from
 * NobleManager by the item's noble level. Rows flagged notJump == 1 hide level and family info and
 * do not navigate when tapped. Other taps open the user's page through the app's user info
 * provider. The list is held by reference, so whoever changes it must notify the adapter, as
 * NobleListDialog does.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.widget.family.FamilyLevelView;

public class NobleListAdapter extends RecyclerView.Adapter<NobleListAdapter.ViewHolder> {
    private Context mContext;
    private List<GiftRankData> mItems;

    /**
     * The context is cast to Activity when a row is tapped, so it must be an Activity. The list is
     * stored as given, not copied.
     */
    public NobleListAdapter(Activity context, List<GiftRankData> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mItems !=null?mItems.size():0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GiftRankData item = mItems.get(position);
        holder.ivAvatar.setImageURI(item.getAvatarUrl());
        holder.tvName.setText(item.nickname);
        // Null when NobleManager has no data for this level. In that case the medal is removed
        // from the layout and the border is hidden.
        NobleData nobleData = NobleManager.instance().getNobleData(item.nobelLevel);

        if (nobleData != null) {
            holder.ivNl.setImageURI(nobleData.medal);
            holder.ivNl.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(nobleData.avatarBorder)) {
                holder.ivAvatarBorder.setImageURI(nobleData.avatarBorder);
                holder.ivAvatarBorder.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the border view's space in the layout.
                holder.ivAvatarBorder.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.ivNl.setVisibility(View.GONE);
            holder.ivAvatarBorder.setVisibility(View.INVISIBLE);
        }
        LevelTextHelper.setLevelText(holder.tvLv, item.level);
        // The level stays hidden for rows that cannot be opened.
        holder.tvLv.setVisibility(item.notJump == 1 ? View.GONE : View.VISIBLE);
        //特殊应用、无家族徽章或不可跳转时不显示家族等级
        if (AppHelper.getInstance().isSpecialApp()||TextUtils.isEmpty(item.badge)|| item.notJump == 1) {
            holder.tvFl.setVisibility(View.GONE);
        } else {
            holder.tvFl.setVisibility(View.VISIBLE);
            holder.tvFl.setLevelAndName(item.familyLevel, item.badge);
        }
        // A new listener on each bind captures this position's item, so a recycled row acts on the
        // data it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Rows with notJump == 1 still log the click but do not open a page.
                if(item.notJump!=1){
                    User user = new User();
                    // The User built here carries only platformId, source and originId from the
                    // row.
                    user.id = item.platformId;
                    user.origin = item.source;
                    user.originId = item.originId;
                    AppHelper.getInstance()
                            .getUserInfoProvider()
                            .toUserPage((Activity)mContext, user);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_noble_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public SimpleDraweeView ivNl;
        public SimpleDraweeView ivAvatarBorder;
        public TextView tvLv;
        public FamilyLevelView tvFl;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.avatar);
            ivAvatarBorder = itemView.findViewById(R.id.avatar_border);
            tvName = itemView.findViewById(R.id.tv_name);
            ivNl = itemView.findViewById(R.id.iv_noble_medal);
            tvLv = itemView.findViewById(R.id.tv_lv);
            tvFl = itemView.findViewById(R.id.tv_fl);
        }
    }

}
