/*
 * Shows the expression list as a paged grid with page dots and sends the tapped expression to the
 * hosting AudioRoomActivity. initView builds the grid, adapter and snap helper. initData then
 * fills mItems from the TemplateUtils cache, or, when the cache is empty, registers a callback,
 * forces a config refresh and shows a spinner until onSuccess re-runs initData. dismiss clears
 * that callback, and show rechecks gift resources and rebinds so the download spinners stay
 * current.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.GiftResSync;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.widget.DotView;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager;
import qsbk.app.live.widget.gridpager.GridPagerSnapHelper;

public class AudioRoomEmojiDialog extends BaseDialog implements EmptyPlaceholderView.EmptyClickListener {

    private RecyclerView mRecyclerView;
    private DotView mDotView;
    private EmptyPlaceholderView mEmptyView;

    private GridPagerLayoutManager mLayoutManager;
    private GridPagerSnapHelper mGridPagerSnapHelper;
    private AudioRoomEmojiAdapter mAdapter;
    private List<GiftData> mItems = new ArrayList<>();

    public AudioRoomEmojiDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The callback is registered on a singleton and refers to this dialog; clearing it stops
        // the singleton from keeping and calling into a closed dialog.
        TemplateUtils.instance().setUpdateConfigCallback(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_room_emoji;
    }

    @Override
    protected void initData() {
        List<GiftData> list = TemplateUtils.instance().getExpressList();
        // Null and empty both take the refresh path.
        if (list == null || list.size() == 0) {
            TemplateUtils.instance().setUpdateConfigCallback(new TemplateUtils.UpdateConfigCallback() {
                @Override
                public void onFailed(int errorCode) {
                    // Shows a failure message whose action is this dialog's onEmptyClick, which
                    // retries while the same callback is still registered.
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, AudioRoomEmojiDialog.this);
                }

                @Override
                public void onSuccess() {
                    // The second pass fills the grid if the cache now has items; if it is still
                    // empty, it registers again and requests another refresh.
                    initData();
                }
            });
            TemplateUtils.instance().updateConfigInfo(true);
            mEmptyView.showProgressBar();
        } else {
            mEmptyView.hide();
            mItems.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mDotView = findViewById(R.id.dot_gifts);
        mEmptyView = findViewById(R.id.empty_view);
        mLayoutManager = new GridPagerLayoutManager(2, 4, 1);
        mLayoutManager.setOnPageChangeListener(new GridPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelect(final int pageIndex) {
                // Posted rather than applied directly, so the dot change runs after the layout
                // manager's current callback returns.
                mDotView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDotView.setSelectedDot(pageIndex);
                    }
                });
            }

            @Override
            public void onPageSizeChanged(final int pageSize) {
                mDotView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDotView.setDotCount(pageSize);
                    }
                });
            }

        });
        mAdapter = new AudioRoomEmojiAdapter(getContext(), mItems, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                Object object = view.getTag();
                // Unwraps the dialog's themed context to reach the activity; the cast assumes
                // getContext() returns a ContextThemeWrapper.
                Context context = ((ContextThemeWrapper) getContext()).getBaseContext();
                if (context instanceof AudioRoomActivity && object instanceof Long) {
                    ((AudioRoomActivity) context).sendEmoji(((Long) object).longValue());
                }
                // Dismisses on every tap, even when no emoji was sent.
                dismiss();
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);
        mGridPagerSnapHelper = new GridPagerSnapHelper();
        mGridPagerSnapHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void onEmptyClick(View view) {
        TemplateUtils.instance().updateConfigInfo(true);
    }

    @Override
    public void show() {
        super.show();
        // Rebinding after the resource check lets each cell's progress bar reflect downloads
        // finished since the last show; mAdapter is null-checked in case show runs before
        // initView.
        GiftResSync.checkUpdate();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
