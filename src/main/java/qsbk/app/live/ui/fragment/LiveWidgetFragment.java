/*
 * Shows a three-column grid of live widget templates, either text or picture kind, chosen by the
 * "type" argument that newInstance stores and onCreate reads back. initData looks up the matching
 * template list, hands it with the listener and type to the adapter, and attaches both to the
 * RecyclerView that initView found, so it relies on initView having run first. The host resets
 * selection with clearSelected and redraws with notifyDataSetChanged, and both need initData to
 * have run.
 */
package qsbk.app.live.ui.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.widget.SpaceItemDecoration;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveWidgetAdapter;

public class LiveWidgetFragment extends BaseFragment {
    /**
     * The type picks the template key in initData and is also passed on to the adapter.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PIC = 2;

    /**
     * Null until initData runs; the same list object goes to the adapter, so flag changes made
     * here are seen by it.
     */
    private ArrayList<LiveWidgetData> mData;
    private int mType;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter<?> mAdapter;
    private WidgetSelectedListener mWidgetSelectedListener;


    public static LiveWidgetFragment newInstance(int type) {
        LiveWidgetFragment live = new LiveWidgetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        live.setArguments(bundle);
        return live;
    }

    /**
     * Only clears the flags in the shared list; rows keep their look until notifyDataSetChanged is
     * called.
     */
    public void clearSelected() {
        for (LiveWidgetData data : mData) {
            data.selected = false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_widget_fragment;
    }

    @Override
    protected void initData() {
        // Any type other than TYPE_TEXT, including the default 0 when no argument was given, reads
        // "pattern_dec".
        String key = mType == TYPE_TEXT ? "text_dec" : "pattern_dec";
        mData = (ArrayList<LiveWidgetData>) TemplateUtils.instance().getLiveWidgetList(key);
        // The listener is handed over here, so setWidgetSelectedListener must be called before
        // initData to reach the adapter.
        mAdapter = new LiveWidgetAdapter(getActivity(), mData, mWidgetSelectedListener, mType);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        mRecyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(defaultItemAnimator);
        // Puts 18dp of spacing around grid items.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2Px(18)));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing argument leaves the type at 0.
            mType = bundle.getInt("type", 0);
        }
    }

    public interface WidgetSelectedListener {
        void onWidgetSelected(LiveWidgetData data, int position);
    }

    public void setWidgetSelectedListener(WidgetSelectedListener listener) {
        mWidgetSelectedListener = listener;
    }
}
