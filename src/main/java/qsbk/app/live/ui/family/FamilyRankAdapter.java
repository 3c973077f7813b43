/*
 * Binds a ranked list of families into a RecyclerView, with one row per list entry and then one
 * extra trailing row that uses the empty layout. onCreateViewHolder inflates a layout for each
 * view type, and getItemViewType picks the type from the position. onBindViewHolder fills the rank
 * rows and resets visibilities on every bind, because holders are recycled. Tapping a row calls
 * openFamilyDetail, which either starts login or opens the family detail screen.
 */
package qsbk.app.live.ui.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.OriginType;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyRankData;
import qsbk.app.live.widget.family.FamilyLevelView;

//家族排行榜adapter
public class FamilyRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<FamilyRankData> mData;
    private final Context mContext;
    private static final int ITEM_NORMAL = 0;
    private static final int ITEM_EMPTY = 1;
    private static final int ITEM_HEAD = 2;
    private static final int REQUEST_CODE_LOGIN = 1001;

    public FamilyRankAdapter(Context context, List<FamilyRankData> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemCount() {
        // One more than the list size, so the last position is the trailing empty row; for
        // example, 5 families give 6 items, with positions 0 to 4 as rank rows and 5 as the empty
        // row. A null list gives 0, so getItemViewType and onBindViewHolder are never asked to
        // read it.
        return mData != null ? mData.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int positionInCount = position;
        // Positions inside the list are rank rows; the single position equal to mData.size() falls
        // through to ITEM_EMPTY.
        if (positionInCount >= 0 && positionInCount < mData.size()) {
            return ITEM_NORMAL;
        } else {
            return ITEM_EMPTY;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int positionInCount = position;
        // The trailing empty row is not bound and shows its layout as inflated.
        if (positionInCount >= 0 && positionInCount < mData.size()) {
            ViewHolder itemHolder = (ViewHolder) holder;
            // Hidden first so a recycled holder never keeps the previous row's badge; it is shown
            // again below only when this family has a non-empty badge.
            itemHolder.familyLevelView.setVisibility(View.GONE);

            FamilyRankData data = mData.get(positionInCount);

            if (data != null) {
                itemHolder.usernameTv.setText(data.nickname);
                if (!TextUtils.isEmpty(data.badge)) {
                    itemHolder.familyLevelView.setVisibility(View.VISIBLE);
                    itemHolder.familyLevelView.setLevelAndName(data.level, data.badge);
                } else {
                    itemHolder.familyLevelView.setVisibility(View.GONE);
                }

                itemHolder.avatarSdv.setImageURI(data.crestUrl);
                itemHolder.rankNumTv.setText(Integer.toString(data.rankIndex));
                // A fame of 0 or less hides the count instead of showing 0.
                if (data.fame > 0) {
                    itemHolder.giftNum.setVisibility(View.VISIBLE);
                    itemHolder.giftNum.setText(Long.toString(data.fame));
                } else {
                    itemHolder.giftNum.setVisibility(View.GONE);
                }

                // The lambda captures this row's data, so rebinding a recycled holder replaces the
                // listener with one for the new family.
                itemHolder.itemView.setOnClickListener(view -> openFamilyDetail(data, view));


                int up = data.up;
                // Made visible before the sign check because a recycled holder may have it hidden;
                // an up of 0 hides it again, a positive value shows the up arrow and a negative
                // value the down arrow.
                itemHolder.rankChangeIcon.setVisibility(View.VISIBLE);
                if (up == 0) {
                    itemHolder.rankChangeIcon.setImageResource(R.drawable.live_rank_equal);
                    itemHolder.rankChangeIcon.setVisibility(View.GONE);
                } else if (up > 0) {
                    itemHolder.rankChangeIcon.setImageResource(R.drawable.live_rank_up);
                } else {
                    itemHolder.rankChangeIcon.setImageResource(R.drawable.live_rank_down);
                }
            }

            // The first three list positions show a medal image instead of the number and
            // rank-change views, whatever their up value. The medal is chosen by list position,
            // not by data.rankIndex.
            if (positionInCount < 3) {
                itemHolder.rankNumTv.setVisibility(View.GONE);
                itemHolder.rankChangeNum.setVisibility(View.GONE);
                itemHolder.rankChangeIcon.setVisibility(View.GONE);
                itemHolder.rankHeadIcon.setVisibility(View.VISIBLE);
                switch (positionInCount) {
                    case 0:
                        itemHolder.rankHeadIcon.setBackgroundResource(R.drawable.live_top1);
                        break;
                    case 1:
                        itemHolder.rankHeadIcon.setBackgroundResource(R.drawable.live_top2);
                        break;
                    case 2:
                        itemHolder.rankHeadIcon.setBackgroundResource(R.drawable.live_top3);
                        break;
                    default:
                        break;
                }
            } else {
                // Restores the number and hides the medal for a holder recycled from a top-three
                // row.
                itemHolder.rankNumTv.setVisibility(View.VISIBLE);
                itemHolder.rankHeadIcon.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_NORMAL) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.live_family_rank_item,
                    parent, false);
            return new ViewHolder(view);
        } else if (viewType == ITEM_HEAD) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.live_familyrank_item_head,
                    parent, false);
            if (OriginType.APP_FLAG == 1) {
                view.setBackgroundResource(R.drawable.live_family_rank_banner_qiubai);
            }
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.live_familyrank_item_empty,
                    parent, false);
            return new ViewHolder(view);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView rankNumTv;
        public SimpleDraweeView avatarSdv;
        public TextView usernameTv;
        public FamilyLevelView familyLevelView;
        public TextView giftNum;
        public ImageView rankChangeIcon;
        public TextView rankChangeNum;
        public ImageView rankHeadIcon;
        public ImageView rankIv;

        /**
         * Looks up every row view by id. All three layouts go through this same holder, and only
         * rank rows are bound.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rankNumTv = itemView.findViewById(R.id.rank_num);
            avatarSdv = itemView.findViewById(R.id.avatar);
            usernameTv = itemView.findViewById(R.id.live_gift_username);
            familyLevelView = itemView.findViewById(R.id.fl_level);
            giftNum = itemView.findViewById(R.id.gift_num);
            rankChangeIcon = itemView.findViewById(R.id.rank_change_icon);
            rankChangeNum = itemView.findViewById(R.id.rank_change_num);
            rankHeadIcon = itemView.findViewById(R.id.iv_rank_head);
            rankIv = itemView.findViewById(R.id.iv_rank);
        }
    }

    // Opens the family detail page, or asks the user to log in first
    private void openFamilyDetail(FamilyRankData familyItem, View view) {
        // When the user is not logged in, mContext must be an Activity because it is cast for the
        // login call with REQUEST_CODE_LOGIN; no detail page opens in that case.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            AppHelper.getInstance().getUserInfoProvider().toLogin((Activity) mContext, REQUEST_CODE_LOGIN);
        } else {
            // Passes the family id, crest URL, nickname and badge to FamilyDetailActivity as
            // extras under these string keys.
            Intent i = new Intent(mContext, FamilyDetailActivity.class);
            i.putExtra("familyId", familyItem.familyId);
            i.putExtra("familyAvatar", familyItem.crestUrl);
            i.putExtra("familyName", familyItem.nickname);
            i.putExtra("familyBadge", familyItem.badge);
            mContext.startActivity(i);
        }
    }
}
