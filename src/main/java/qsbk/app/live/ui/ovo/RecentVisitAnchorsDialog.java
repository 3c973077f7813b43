/*
 * Centered dialog, 90% of the width and 80% of the height, listing recently visited Ovo entries.
 * Tapping a row dismisses the dialog and opens the author's user page. Tapping the row's call
 * button dismisses it and forwards the adapter, view and position to the caller's listener. The
 * button reads as a watch-live or a video-chat action depending on isLive.
 */
package qsbk.app.live.ui.ovo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.utils.LiveUtils;

public class RecentVisitAnchorsDialog extends BaseDialog {

    private final List<Ovo> mItems;
    private final BaseQuickAdapter.OnItemClickListener<Ovo> mItemClickListener;

    public RecentVisitAnchorsDialog(Context context, List<Ovo> items, BaseQuickAdapter.OnItemClickListener<Ovo> itemClickListener) {
        super(context);
        mItems = items;
        mItemClickListener = itemClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_ovo_recent_visit_anchors_dialog;
    }

    @Override
    protected void initView() {
        LiveUtils.setCornerAfterLollipop(findViewById(R.id.container), DisplayUtils.dp2Px(10));
        // The tracker records the click before the dialog closes.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecentVisitAnchorAdapter adapter = new RecentVisitAnchorAdapter(getContext(), mItems);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<Ovo>() {
            @Override
            public void onItemClick(BaseQuickAdapter<Ovo, BaseViewHolder> adapter, View view, int position) {
                dismiss();
                // The position indexes mItems, the same list given to the adapter, so it matches
                // the tapped row.
                Ovo ovo = mItems.get(position);
                // The cast assumes the dialog was created with an Activity as its base context.
                AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) getBaseContext(), ovo.author);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener<Ovo>() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<Ovo, BaseViewHolder> adapter, View view, int position) {
                // Only btn_call is registered for child clicks in updateData; this check keeps any
                // other child id from triggering a call.
                if (view.getId() == R.id.btn_call) {
                    dismiss();
                    if (mItemClickListener != null) {
                        // The caller's listener receives the inner adapter and position, and can
                        // read the Ovo from the list it supplied.
                        mItemClickListener.onItemClick(adapter, view, position);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected float getWidthFactor() {
        return 0.9f;
    }

    @Override
    protected float getHeightFactor() {
        return 0.8f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * Binds each Ovo's author avatar and name plus its state text; every item is expected to have
     * a non-null author.
     */
    private static class RecentVisitAnchorAdapter extends BaseRecyclerViewAdapter<Ovo> {

        public RecentVisitAnchorAdapter(Context context, List<Ovo> items) {
            super(context, items);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.live_ovo_recent_visit_anchors_item;
        }

        @Override
        protected void updateData(int viewType, ViewHolder viewHolder, int position, Ovo ovo) {
            viewHolder.setImageURI(R.id.iv_avatar, ovo.author.getAvatar());
            viewHolder.setText(R.id.tv_name, ovo.author.getName());
            viewHolder.setText(R.id.tv_content, ovo.state);
            viewHolder.setText(R.id.btn_call, ovo.isLive() ? "观看直播" : "视频聊天");
            // Registering btn_call routes its taps to the dialog's child-click listener instead of
            // the row click.
            viewHolder.addOnClickListener(R.id.btn_call);
        }
    }
}
