/*
 * Lists the privileges of one noble level in a RecyclerView, with position 0 used as a header
 * showing the tier logo, the user's status for that tier and a lit-out-of-total count. The lit
 * privilege ids are fetched once from `NobleManager` when the adapter is built, and each item is
 * drawn lit or dimmed depending on whether its id is among them. Tapping an item opens a dialog
 * for the privilege entry that matches this level, or otherwise the default entry.
 */
package qsbk.app.live.ui.noble;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.NoblePrivilege;
import qsbk.app.core.model.NobleStatus;
import qsbk.app.core.model.PrivilegeItem;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;

public class NobleAdapter extends BaseRecyclerViewAdapter<NoblePrivilege> {
    private long mNobleLevel;
    /**
     * Ids of privileges active at this level, read once in the constructor; null counts as none
     * lit.
     */
    private List<Long> mLightItems;

    private final int VIEW_HEADER = 0;
    private final int VIEW_ITEM = 1;

    public NobleAdapter(Context context, List<NoblePrivilege> data, long level) {
        super(context, data);
        mNobleLevel = level;
        mLightItems = NobleManager.instance().getNobleLight(mNobleLevel);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == VIEW_HEADER ? R.layout.live_noble_header : R.layout.live_noble_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, final NoblePrivilege data) {
        if (viewType == VIEW_HEADER) {
            final NobleData header = NobleManager.instance().getNobleData(mNobleLevel);
            SimpleDraweeView image = holder.getView(R.id.iv_image);
            image.setImageURI(header != null ? header.logo : null);
            NobleStatus status = NobleManager.instance().getNobleStatus(mNobleLevel);
            // Status 1 shows the tier name with its expiry date and status 2 the expired text; a
            // `src` of 1 adds the experience-card label, and any other or missing status shows
            // "not open".
            if (status != null && status.status == 1) {
                holder.setText(R.id.tv_title, mContext.getString(R.string.noble_open_role, header != null ? header.name : "", status.src == 1 ? mContext.getString(R.string.noble_experience_card) : ""));
                holder.setText(R.id.tv_expire, mContext.getString(R.string.noble_open_expired_at, status.getExpiredAt()));
            } else if (status != null && status.status == 2) {
                holder.setText(R.id.tv_title, mContext.getString(R.string.noble_open_expired, status.src == 1 ? mContext.getString(R.string.noble_experience_card) : ""));
                holder.setText(R.id.tv_expire, mContext.getString(R.string.noble_open_expired_desc));
            } else {
                holder.setText(R.id.tv_title, R.string.noble_not_open);
                holder.setText(R.id.tv_expire, "");
            }
            FrameAnimationView progress = holder.getView(R.id.iv_frame_anim_bg);
            // Both looping frame animations load from assets, cache their frames and start again
            // on every header bind.
            progress.setFramesInAssets("live_noble_medal_bg");
            progress.loop(true);
            progress.enableCache(true);
            progress.start();
            FrameAnimationView effect = holder.getView(R.id.iv_frame_anim);
            effect.setFramesInAssets("live_noble_medal");
            effect.loop(true);
            effect.enableCache(true);
            effect.start();
            // The total excludes the header row: with 12 rows, 11 privileges are counted, for
            // example "3 of 11".
            holder.setText(R.id.tv_privilege, mContext.getString(R.string.noble_privileges, mLightItems != null ? mLightItems.size() : 0, getItemCount() - 1));
        } else {
            // Lit items use the light icon at full opacity, others the dark icon at half opacity;
            // the title's selected state follows the same flag.
            boolean hasRight = mLightItems != null && mLightItems.contains(data.id);
            final SimpleDraweeView icon = holder.getView(R.id.iv_image);
            icon.setAlpha(hasRight ? 1.0f : 0.5f);
            icon.setImageURI(hasRight ? data.lightIcon : data.darkIcon);
            holder.setText(R.id.tv_title, data.label);
            holder.getView(R.id.tv_title).setSelected(hasRight);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    if (data.frameMap != null) {
                        // Level-specific entry wins over the default one stored under key 0
                        PrivilegeItem item = data.frameMap.get(0L);
                        if (data.frameMap.containsKey(mNobleLevel)) {
                            item = data.frameMap.get(mNobleLevel);
                        }
                        if (item != null) {
                            new NoblePrivilegeDialog(mContext, item).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected int getViewType(int position) {
        // Only the first row is the header; every other position is a privilege item.
        return position == 0 ? VIEW_HEADER : VIEW_ITEM;
    }
}
