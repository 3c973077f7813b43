/*
 * Binds one cell per mining item for a single mine type. The mine type and the UI config are read
 * on every bind, so changes apply to cells bound after they are set. Each cell gets a gold or
 * silver placeholder, and a click is forwarded to the item listener with the item's i value as the
 * id.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.ext.FrescoImageKt;
import qsbk.app.live.R;

public class MiningGameAdapter extends BaseRecyclerViewAdapter<MiningInfo.MiningItem> {
    private boolean mGoldMine;
    public MiningUIConfig config;

    private AdapterView.OnItemClickListener mListener;

    public MiningGameAdapter(Context context, List<MiningInfo.MiningItem> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_game_mining_item;
    }

    public void setMineType(boolean isGold) {
        mGoldMine = isGold;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void updateData(int viewType, BaseRecyclerViewAdapter.ViewHolder viewHolder, final int position, final MiningInfo.MiningItem data) {
        SimpleDraweeView ivImage = viewHolder.getView(R.id.image);
        ivImage.getHierarchy().setPlaceholderImage(mGoldMine ? R.drawable.live_game_mining_mine_gold : R.drawable.live_game_mining_mine_silver);
        // Image fallback order: the item's own image URL, then the config's gold or silver icon,
        // then an empty URI, which leaves the placeholder showing.
        if (data != null && data.gi != null && !data.gi.isEmpty()) {
            ivImage.setImageURI(data.gi);
        } else if (config != null && config.isValid()){
            FrescoImageKt.load(ivImage, mGoldMine ? config.goldIcon() : config.silverIcon());
        } else {
            FrescoImageKt.load(ivImage, Uri.EMPTY);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                // Clicks are reported only for items whose g is zero or less, and the parent view
                // is passed as null; the int i is widened to the long id.
                if (mListener != null && data.g <= 0L) {
                    mListener.onItemClick(null, v, position, data.i);
                }
            }
        });
        SimpleDraweeView imgBg = viewHolder.getView(R.id.image_bg);
        // The box background loads only when the config is valid; otherwise a recycled cell keeps
        // whatever background it had.
        if (config != null && config.isValid()) {
            FrescoImageKt.load(imgBg, config.getBox_bg_pic());
        }
    }

}
