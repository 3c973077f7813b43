/*
 * Binds a list of family members into rows inflated from item_family_elite, each with an avatar, a
 * name and a credit line held by ItemViewHolder. onCreateViewHolder inflates with mContext.
 * onBindViewHolder fills a row either as an empty slot, when the member's sourceId is 0, or with
 * avatar, name and formatted fame, and wires an avatar tap to open the member's user page.
 * FamilyAnchorAdapter extends this class and reuses its layout and holder with a different data
 * list.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.NumberFormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyMemberData;

public class FamilyEliteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<FamilyMemberData> mData = new ArrayList<>();
    /**
     * Must be set before any row is created, since inflation uses it; avatar taps cast it to
     * Activity.
     */
    protected Context mContext;

    /**
     * Leaves mContext null; subclasses that call it, as FamilyAnchorAdapter does, set mContext
     * themselves.
     */
    public FamilyEliteAdapter() {
    }

    private void openUserPage(FamilyMemberData data, View view) {
        User user = new User();
        user.origin = data.source;
        user.id = data.platformId;
        user.name = data.name;
        user.originId = data.sourceId;
        AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder mHolder = (ItemViewHolder) holder;
        // Out-of-range positions and null entries skip binding, so a recycled row keeps whatever
        // it showed before.
        if (position >= 0 && position < mData.size()) {
            final FamilyMemberData member = mData.get(position);
            if (member == null) {
                return;
            }
            // The credit line is hidden here, so the filled branch must make it visible again for
            // recycled holders; setting a click listener there also makes the avatar clickable
            // again.
            if (member.sourceId == 0) {//空位
                mHolder.ivAvatar.setImageResource(R.drawable.ic_family_wait);
                mHolder.tvName.setText(R.string.family_wait);
                mHolder.tvCredit.setVisibility(View.GONE);
                mHolder.ivAvatar.setClickable(false);
            } else {
                mHolder.ivAvatar.setImageURI(member.avatar);
                mHolder.tvName.setText(member.name);
                mHolder.tvCredit.setVisibility(View.VISIBLE);
                String s = mContext.getString(R.string.family_fame, "" + NumberFormatUtils.formatCoupon(member.fame));
                mHolder.tvCredit.setText(s);
                mHolder.ivAvatar.setOnClickListener(v -> openUserPage(member, v));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_family_elite, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public FamilyEliteAdapter(Context context, List<FamilyMemberData> data) {
        mContext = context;
        mData = data;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public TextView tvCredit;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCredit = itemView.findViewById(R.id.tv_credit);
        }
    }
}
