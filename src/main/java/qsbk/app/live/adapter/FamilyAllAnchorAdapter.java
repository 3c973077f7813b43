/*
 * Lists a family's anchors with their avatar, name, contribution and level, and marks anchors who
 * are live with a WebP indicator. Tapping an avatar opens that anchor's user page through the
 * app's user info provider. The page is built from the item's platform id and source ids. The
 * adapter holds the list by reference, so callers change the list and then notify the adapter.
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

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyAnchorData;
import qsbk.app.live.ui.helper.LevelTextHelper;

public class FamilyAllAnchorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<FamilyAnchorData> mData;
    protected long mFamilyId;

    public FamilyAllAnchorAdapter(Context context, List<FamilyAnchorData> data, long familyId) {
        this.mContext = context;
        this.mData = data;
        this.mFamilyId = familyId;
    }

    /**
     * Copies only the identity fields, name and level into a new User. The context must be an
     * Activity for the cast to succeed.
     */
    private void openUserPage(FamilyAnchorData item, View v) {
        User user = new User();
        user.id = item.platformId;
        user.originId = item.sourceId;
        user.origin = item.source;
        user.name = item.name;
        user.level = item.level;
        AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity)mContext, user);
    }

    @Override
    public int getItemCount() {
        // mData must be non-null, since there is no null check here.
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Out-of-range positions and null items leave the row unbound.
        if (position < 0 || position >= mData.size()) return;

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final FamilyAnchorData item = mData.get(position);
        if (item == null) return;
        itemViewHolder.ivAvatar.setImageURI(item.avatar);
        itemViewHolder.tvUserName.setText(item.name);
        itemViewHolder.tvContribute.setText(String.valueOf(item.contribution));

        itemViewHolder.ivAvatar.setOnClickListener(v -> openUserPage(item, v));

        LevelTextHelper.setLevelText(itemViewHolder.tvLevel, item.level);

        if (item.isLiving) {
            // Builds a resource URI from the raw resource's numeric id, so the image provider
            // loads the bundled WebP instead of a network image.
            String webpUri = "res://raw/" + R.raw.ic_living;
            AppHelper.getInstance().getImageProvider().loadWebpImage(itemViewHolder.ivLiving, webpUri);
        } else {
            // Cleared so that a recycled row does not keep another anchor's live indicator.
            itemViewHolder.ivLiving.setImageBitmap(null);
        }

        itemViewHolder.tvUserName.requestLayout();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_family_member, parent, false);
        return new ItemViewHolder(view);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvUserName;
        public TextView tvContribute;
        public TextView tvLevel;
        public SimpleDraweeView ivLiving;

        public ItemViewHolder(View v) {
            super(v);
            ivAvatar = v.findViewById(R.id.avatar);
            tvUserName = v.findViewById(R.id.tv_username);
            tvContribute = v.findViewById(R.id.tv_contribute);
            tvLevel = v.findViewById(R.id.tv_user_lv);
            ivLiving = v.findViewById(R.id.iv_living);
        }
    }
}
