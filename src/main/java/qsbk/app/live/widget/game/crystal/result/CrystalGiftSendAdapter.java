/*
 * Binds the gifts a viewer can send back after a crystal-ball round, each shown as an icon with a
 * count or a coin amount, and keeps one row selected. Tapping a row stores its position and
 * rebinds all rows so only that row gets the highlighted border. The dialog reads the choice
 * through getSelectGift.
 */
package qsbk.app.live.widget.game.crystal.result;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameCrystalResultMessageContent;

public class CrystalGiftSendAdapter extends BaseRecyclerViewAdapter<LiveGameCrystalResultMessageContent.LiveGameCrystalSend> {

    /**
     * Selected row position; 0 by default, so the first item is preselected whenever the list is
     * non-empty.
     */
    private int mSelect = 0;

    public CrystalGiftSendAdapter(Context context, List<LiveGameCrystalResultMessageContent.LiveGameCrystalSend> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_game_crystal_result_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, LiveGameCrystalResultMessageContent.LiveGameCrystalSend data) {
        // The resolved picture is written back into the data item, so later binds of the same row
        // reuse it.
        data.giftPic = TemplateUtils.templateReplace(data.giftTemplate, data.giftPic);

        //number
        TextView tvTxt = holder.getView(R.id.tv_content);
        // showCoin 0 shows the count as "x3" with no icon; any other value shows the coin amount
        // with a diamond icon on the left. The drawable is set or cleared on every bind because
        // rows are recycled.
        if (data.showCoin == 0) {
            tvTxt.setText(String.format("x%s", data.count));
            tvTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            tvTxt.setText(String.valueOf(data.coin));
            tvTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_balance_diamond, 0, 0, 0);
        }

        int iconId = R.id.iv_gift;
        holder.setImageURI(iconId, data.giftPic);
        SimpleDraweeView ivGift = holder.getView(iconId);
        // The border colour changes only when the hierarchy already has rounding params: the
        // highlight colour for the selected row, 0 (transparent) for the others.
        RoundingParams roundingParams = ((GenericDraweeHierarchy)ivGift.getHierarchy()).getRoundingParams();
        if(roundingParams != null) {
            roundingParams.setBorderColor(mSelect == position ? Color.parseColor("#FDDB2E") : 0);
            ((GenericDraweeHierarchy)ivGift.getHierarchy()).setRoundingParams(roundingParams);
        }

        holder.itemView.setOnClickListener(view -> selectPosition(position, view));
    }

    private void selectPosition(int position, View view) {
        mSelect = position;
        notifyDataSetChanged();
    }

    public LiveGameCrystalResultMessageContent.LiveGameCrystalSend getSelectGift() {
        // Returns null for an empty list instead of indexing past the end.
        return mSelect < getItemCount() ? getItem(mSelect) : null;
    }
}
