/*
 * Shows a family's anchors in a RecyclerView, reusing the row layout and ItemViewHolder of
 * FamilyEliteAdapter but binding its own FamilyAnchorData list. An anchor with sourceId 0 is drawn
 * as an empty slot with placeholder image and text. Any other anchor shows avatar, name and
 * formatted contribution, and tapping the avatar opens that user's page.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.NumberFormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyAnchorData;

public class FamilyAnchorAdapter extends FamilyEliteAdapter {
    /**
     * getItemCount and onBindViewHolder read only this list, so the inherited mData keeps its
     * empty default.
     */
    private final List<FamilyAnchorData> mAnchorData;

    /**
     * The parent's no-arg constructor runs implicitly, so mContext must be set here; inflating
     * rows needs it, and avatar taps cast it to Activity.
     */
    public FamilyAnchorAdapter(Context context, List<FamilyAnchorData> data) {
        mContext = context;
        mAnchorData = data;
    }

    private void openUserPage(FamilyAnchorData data, View view) {
        User user = new User();
        user.origin = data.source;
        user.id = data.platformId;
        user.originId = data.sourceId;
        user.name = data.name;
        AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
    }

    @Override
    public int getItemCount() {
        return mAnchorData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        if (position >= 0 && position < mAnchorData.size()) {

            final FamilyAnchorData anchor = mAnchorData.get(position);
            if (anchor == null) {
                return;
            }
            // Clearing the text and the listener matters because holders are recycled: a row that
            // last showed an anchor would otherwise keep its credit and open that anchor's page.
            if (anchor.sourceId == 0) {
                mHolder.ivAvatar.setImageResource(R.drawable.ic_family_wait);
                mHolder.tvName.setText(R.string.family_wait);
                mHolder.tvCredit.setText("");
                mHolder.ivAvatar.setOnClickListener(null);
            } else {
                mHolder.ivAvatar.setImageURI(anchor.avatar);
                mHolder.tvName.setText(anchor.name);
                Resources res = mContext.getResources();
                String s = res.getString(R.string.family_coupon, "" + NumberFormatUtils.formatCoupon(anchor.contribution));
                mHolder.tvCredit.setText(s);
                mHolder.ivAvatar.setOnClickListener(v -> openUserPage(anchor, v));
            }
        }
    }
}
