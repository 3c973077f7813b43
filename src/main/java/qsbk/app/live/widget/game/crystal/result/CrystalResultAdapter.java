/*
 * Binds the gifts won in a crystal-ball round as an icon plus a count. When a double card applies,
 * each count animates from its value to twice that value, e.g. "x3" to "x6".
 */
package qsbk.app.live.widget.game.crystal.result;

import android.content.Context;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameCrystalResultMessageContent;
import qsbk.app.live.widget.NumberAnimTextView;

public class CrystalResultAdapter extends BaseRecyclerViewAdapter<LiveGameCrystalResultMessageContent.LiveGameCrystalGift> {
    /**
     * Fixed at construction and applies to every row.
     */
    private boolean mHasDoubleCard;

    public CrystalResultAdapter(Context context, List<LiveGameCrystalResultMessageContent.LiveGameCrystalGift> mDatas, boolean hasDoubleCard) {
        super(context, mDatas);
        mHasDoubleCard = hasDoubleCard;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_game_crystal_result_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, LiveGameCrystalResultMessageContent.LiveGameCrystalGift data) {
        if (mHasDoubleCard) {
            NumberAnimTextView tvTxt = holder.getView(R.id.tv_content);
            tvTxt.setPrefixString("x");
            // A 120 ms delay plus a 1380 ms run, so the count-up finishes 1.5 s after binding.
            tvTxt.setStartDelay(120);
            tvTxt.setDuration(1380);
            tvTxt.setNumberString(String.valueOf(data.count), String.valueOf(data.count * 2));
        } else {
            // Without a double card the count is shown as static text with the same "x" prefix.
            holder.setText(R.id.tv_content, String.format("x%s", data.count));
        }
        holder.setImageURI(R.id.iv_gift, data.getGiftImageUrl());
    }
}
