/*
 * A vertical panel of level privileges with a title, an optional FAQ icon and a list. The first
 * bindData call attaches an adapter whose rows are filled by convertPrvItem, which takes a row's
 * remote privilege when it has one and otherwise its local resource ids. Row taps and FAQ taps go
 * through dispatch methods that read the listener fields at tap time, so the fluent setters can be
 * called before or after binding.
 */
package qsbk.app.live.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.listener.OnItemChildClickListener;
import qsbk.app.core.model.RemotePrivilege;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.R;

public class LevelPrivilegeView extends LinearLayout {


    private RecyclerView mRecyclerView;
    private ImageView ivFAQ;
    private TextView tvTitle;
    /**
     * Receives row taps with the adapter and the holder's position; it stays unused while null or
     * when rows are bound in anchor role.
     */
    private OnItemChildClickListener mOnItemChildClickListener;
    private View.OnClickListener mFAQClickListener;

    public LevelPrivilegeView(Context context) {
        super(context);
        init(context);
    }

    public LevelPrivilegeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LevelPrivilegeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }



    /**
     * Reads the position at tap time rather than bind time, so it reflects the row's current place
     * in the adapter.
     */
    private void dispatchItemChildClick(BaseViewHolder helper, View view) {
        if (mOnItemChildClickListener != null) {
            mOnItemChildClickListener.onItemChildClick(mRecyclerView.getAdapter(), view,
                    helper.getAdapterPosition());
        }
    }

    private void dispatchFaqClick(View view) {
        if (mFAQClickListener != null) {
            mFAQClickListener.onClick(view);
        }
    }

    /**
     * Every constructor ends here, so the three view fields are set before any public method can
     * use them.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.live_level_privilige_view, this, true);

        tvTitle = findViewById(R.id.live_level_title);
        ivFAQ = findViewById(R.id.live_level_frag_iv_prv_question);
        mRecyclerView = findViewById(R.id.live_level_frag_rv_prv);

        // The icon always gets this handler, and it forwards only while a FAQ listener is set.
        ivFAQ.setOnClickListener(view -> dispatchFaqClick(view));
    }

    /**
     * Only the first call builds the adapter; later calls just refresh it, so the list, level and
     * role captured by that first call are the ones rows keep using.
     */
    public void bindData(final boolean isAnchorRole, final int curLevel,
                         List<LiveLevelFragment.LevelPrivilegeItem> prvList) {
        RecyclerView.Adapter rvAdapter = mRecyclerView.getAdapter();
        if (rvAdapter != null) {
            rvAdapter.notifyDataSetChanged();
        } else {
            BaseQuickAdapter<LiveLevelFragment.LevelPrivilegeItem, BaseViewHolder> adapter = new BaseQuickAdapter<LiveLevelFragment.LevelPrivilegeItem, BaseViewHolder>(R.layout.item_prv_list, prvList) {
                @Override protected void convert(@NonNull BaseViewHolder helper, LiveLevelFragment.LevelPrivilegeItem item) {
                    convertPrvItem(helper, item, curLevel, isAnchorRole);
                }
            };
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * A privilege unlocks when the current level reaches its own level: with curLevel 3 and
     * defLevel 5 the row shows the unused icon at half opacity, while defLevel 3 shows the normal
     * icon fully opaque.
     */
    protected void convertLocalPrvItem(@NonNull BaseViewHolder helper,
                                       @NonNull LiveLevelFragment.LevelPrivilegeItem item,
                                       final int curLevel) {
        final int prvLevel = item.defLevel;
        final String prvName = getContext().getString(item.defNameResId);
        // A level of zero or below shows the waiting text instead of an "LV." label.
        final String prvLevelStr = (prvLevel > 0) ? ("LV." + prvLevel) : getContext().getString(R.string.level_waiting);

        final int icon;
        if (curLevel >= prvLevel) {
            icon = item.defIconResId;
            helper.itemView.setAlpha(1.0f);
        } else {
            icon = item.defUnuseIconResId;
            helper.itemView.setAlpha(0.5f);
        }
        helper.setImageResource(R.id.prv_item_iv_icon, icon)
                .setText(R.id.prv_item_tv_name, prvName)
                .setText(R.id.prv_item_tv_level, prvLevelStr);

    }

    protected void convertPrvItem(@NonNull BaseViewHolder helper,
                                  final LiveLevelFragment.LevelPrivilegeItem item,
                                  final int curLevel, boolean isAnchorRole) {
        // A null item binds nothing, so a reused holder keeps whatever content it showed before.
        if (item == null) return;

        RemotePrivilege remotePrv = item.remotePrv;
        if (remotePrv != null) {
            convertRemotePrvItem(helper, remotePrv, curLevel);
        } else {
            convertLocalPrvItem(helper, item, curLevel);
        }
        // In anchor role the row root gets no click handler, so taps never reach the item
        // listener.
        if(isAnchorRole) return;
        helper.setOnClickListener(R.id.prv_item_ll_root, view -> dispatchItemChildClick(helper, view));

    }

    /**
     * Remote rows load their icon from a URL and take their name from the model; unlike local
     * rows, they set no alpha and no locked icon, so curLevel is not used here.
     */
    protected void convertRemotePrvItem(@NonNull BaseViewHolder helper,
                                        @NonNull RemotePrivilege prvItem,
                                        final int curLevel) {
        final int prvLevel = prvItem.level;
        final String prvName = prvItem.name;
        final String prvLevelStr = (prvLevel > 0) ? ("LV." + prvLevel) : getContext().getString(R.string.level_waiting);
        final String prvBadge = TemplateUtils.templateReplace(prvItem.template, prvItem.iconUrl);
        // Writes the resolved badge URL back into the model, so later reads of iconUrl return it.
        prvItem.iconUrl = prvBadge;
        helper.setImageURI(R.id.prv_item_iv_icon, prvBadge)
                .setText(R.id.prv_item_tv_name, prvName)
                .setText(R.id.prv_item_tv_level, prvLevelStr);

    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Hides the icon with GONE, which frees its space, and stores the listener regardless of
     * visibility.
     */
    public LevelPrivilegeView setFaqVisible(boolean visible, @Nullable View.OnClickListener listener) {
        if (visible) {
            ivFAQ.setVisibility(VISIBLE);
        } else {
            ivFAQ.setVisibility(GONE);
        }
        mFAQClickListener = listener;
        return this;
    }

    public LevelPrivilegeView setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
        return this;
    }

    public LevelPrivilegeView setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }
}
