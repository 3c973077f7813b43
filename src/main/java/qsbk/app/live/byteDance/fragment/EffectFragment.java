/*
 * Keeps the panel's choices in fields that outlive its views: a map of active composer nodes keyed
 * by item id, the selected node id, the filter position and the filter strength. Item taps and
 * slider drags change this state and push it through EffectCallback: the full node list when the
 * set of nodes changes, one node's intensity when a value changes, and the filter file and
 * strength. The three tabs share one RecyclerView, whose ItemAdapter reads the current tab's list
 * on each bind. onDefaultClick and onClose check that the adapter exists before redrawing, because
 * they can run before the views are created.
 */
package qsbk.app.live.byteDance.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.live.R;
import qsbk.app.live.beauty.option.BeautyNodeHelper;
import qsbk.app.live.beauty.option.FilterItemProvider;
import qsbk.app.live.beauty.option.impl.DefaultBeautyItemProvider;
import qsbk.app.live.beauty.option.impl.DefaultBeautyNodeHelper;
import qsbk.app.live.beauty.option.impl.DefaultFilterItemProvider;
import qsbk.app.live.byteDance.base.BaseView;
import qsbk.app.live.byteDance.model.BeautyItem;
import qsbk.app.live.byteDance.model.ComposerNode;
import qsbk.app.live.byteDance.model.FilterItem;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;

/**
 * The beauty panel: face beauty, face reshape and filters. Choosing an option turns its composer
 * node on (at its default strength) and the slider sets its strength; "off" turns the whole group
 * off. Everything chosen is kept, so the panel can put it back ({@link #recoverState()}) after
 * another effect replaced it.
 */
public class EffectFragment extends Fragment implements BaseView {

    /**
     * Receives the panel's state; every call site skips it while none is set.
     */
    public interface EffectCallback {
        /**
         * null clears the filter.
         */
        void onFilterSelected(File path);

        void onFilterValueChanged(float strength);

        void updateComposeNodeIntensity(ComposerNode node);

        /**
         * Receives the full list built from every active node each time, not a change set; an
         * empty array turns every node off.
         */
        void updateComposeNodes(String[] nodes);

        void setEffectOn(boolean isOn);

        void onDefaultClick();
    }

    private static final int TAB_BEAUTY = 0;
    private static final int TAB_RESHAPE = 1;
    private static final int TAB_FILTER = 2;
    /**
     * On the 0..1 scale, so it shows as slider position 80.
     */
    private static final float DEFAULT_FILTER_STRENGTH = 0.8f;

    private EffectCallback mCallback;
    private ByteDanceRenderPresenter.CheckAvailableCallback mCheckAvailableCallback;

    private final BeautyNodeHelper mNodeHelper = new DefaultBeautyNodeHelper();
    private final DefaultBeautyItemProvider mBeautyItemProvider = new DefaultBeautyItemProvider();
    private final FilterItemProvider mFilterItemProvider = new DefaultFilterItemProvider();

    /**
     * An entry exists only after its item was chosen or the defaults were applied, and it is
     * removed when its group is turned off.
     */
    private final Map<Integer, ComposerNode> mNodes = new HashMap<>();
    /**
     * -1 equals the off items' id, so after choosing "off" the off item is the selected cell.
     */
    private int mSelectedNodeId = -1;
    /**
     * Position 0, the first filter entry, is treated as no filter.
     */
    private int mSelectedFilter = 0;
    private float mFilterStrength = DEFAULT_FILTER_STRENGTH;
    /**
     * Kept in a field, so a recreated view reopens on the last tab.
     */
    private int mTab = TAB_BEAUTY;

    private TextView[] mTabs;
    private SeekBar mSeekBar;
    private ItemAdapter mAdapter;

    public EffectFragment setCheckAvailableCallback(ByteDanceRenderPresenter.CheckAvailableCallback callback) {
        mCheckAvailableCallback = callback;
        return this;
    }

    public EffectFragment setCallback(EffectCallback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives both helpers this fragment as their view, so they can reach its Context.
        mNodeHelper.attachView(this);
        mBeautyItemProvider.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabs = new TextView[]{view.findViewById(R.id.tab_beauty), view.findViewById(R.id.tab_reshape), view.findViewById(R.id.tab_filter)};
        for (int i = 0; i < mTabs.length; i++) {
            final int tab = i;
            mTabs[i].setOnClickListener(v -> selectTab(tab));
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mAdapter = new ItemAdapter();
        recyclerView.setAdapter(mAdapter);
        mSeekBar = view.findViewById(R.id.seek_bar);
        // The slider runs from 0 to 100 and maps to strength / 100, so 35 gives 0.35.
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change state; the setProgress calls in updateSeekBar also arrive
                // here and are ignored.
                if (fromUser) {
                    onStrengthChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Restores the tab kept in mTab, which need not be the beauty tab when the view is
        // recreated.
        selectTab(mTab);
    }

    private void selectTab(int tab) {
        mTab = tab;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == tab);
        }
        // The adapter's count and items depend on mTab, so the whole list is rebound.
        mAdapter.notifyDataSetChanged();
        updateSeekBar();
    }

    private int getTabType() {
        // The filter tab also maps to the beauty type; this is only used on the beauty and reshape
        // tabs.
        return mTab == TAB_RESHAPE ? DefaultBeautyItemProvider.TYPE_BEAUTY_RESHAPE : DefaultBeautyItemProvider.TYPE_BEAUTY_FACE;
    }

    private void updateSeekBar() {
        if (mSeekBar == null) {
            return;
        }
        if (mTab == TAB_FILTER) {
            // INVISIBLE rather than GONE, so the slider keeps its space while the no-filter entry
            // 0 is chosen.
            mSeekBar.setVisibility(mSelectedFilter > 0 ? View.VISIBLE : View.INVISIBLE);
            mSeekBar.setProgress(Math.round(mFilterStrength * 100));
        } else {
            ComposerNode node = mNodes.get(mSelectedNodeId);
            // The slider shows only when the selected node belongs to this tab and the helper
            // reports an intensity for it; a selected 0x20300 node masks to 0x20000, so it stays
            // hidden on the beauty tab.
            boolean inTab = node != null && (node.getId() & 0xffff0000) == getTabType() && mNodeHelper.hasIntensity(node.getId());
            mSeekBar.setVisibility(inTab ? View.VISIBLE : View.INVISIBLE);
            if (inTab) {
                mSeekBar.setProgress(Math.round(node.getValue() * 100));
            }
        }
    }

    private void onBeautyItemClick(BeautyItem item) {
        // The check can veto the tap and leave all state untouched.
        if (mCheckAvailableCallback != null && !mCheckAvailableCallback.checkAvailable(getTabType())) {
            return;
        }
        ComposerNode node = item.getNode();
        if (node.getId() == -1) {
            // The off item removes every node of this tab's group and then pushes the shorter
            // list.
            mNodeHelper.removeNodesOfType(mNodes, getTabType());
            mSelectedNodeId = -1;
            updateNodes();
        } else {
            // A first pick starts at the helper's default value and changes the node list; picking
            // the item again keeps the value already set.
            if (!mNodes.containsKey(node.getId())) {
                node.setValue(mNodeHelper.getDefaultValue(node.getId()));
                // The provider's own node object is stored, so the map and the item share it along
                // with its value.
                mNodes.put(node.getId(), node);
                updateNodes();
            }
            mSelectedNodeId = node.getId();
            if (mCallback != null) {
                // Sent on every tap, so the renderer gets this node's value even when the list did
                // not change.
                mCallback.updateComposeNodeIntensity(mNodes.get(node.getId()));
            }
        }
        notifyEffectOn();
        mAdapter.notifyDataSetChanged();
        updateSeekBar();
    }

    private void onFilterItemClick(int position) {
        mSelectedFilter = position;
        applyFilter();
        notifyEffectOn();
        mAdapter.notifyDataSetChanged();
        updateSeekBar();
    }

    private void applyFilter() {
        if (mCallback == null) {
            return;
        }
        List<FilterItem> filters = mFilterItemProvider.getItems();
        // Position 0 and any out-of-range position give no resource, so the filter is cleared.
        String resource = mSelectedFilter > 0 && mSelectedFilter < filters.size() ? filters.get(mSelectedFilter).getResource() : null;
        mCallback.onFilterSelected(TextUtils.isEmpty(resource) ? null : new File(resource));
        // Strength is sent only while a filter is set; otherwise it is just remembered for the
        // next filter.
        if (!TextUtils.isEmpty(resource)) {
            mCallback.onFilterValueChanged(mFilterStrength);
        }
    }

    private void onStrengthChanged(float strength) {
        if (mTab == TAB_FILTER) {
            mFilterStrength = strength;
            if (mCallback != null) {
                mCallback.onFilterValueChanged(strength);
            }
        } else {
            // With no node selected (-1, or a node that was removed), a drag only refreshes the on
            // flag.
            ComposerNode node = mNodes.get(mSelectedNodeId);
            if (node != null) {
                node.setValue(strength);
                if (mCallback != null) {
                    mCallback.updateComposeNodeIntensity(node);
                }
            }
        }
        notifyEffectOn();
    }

    private void updateNodes() {
        if (mCallback != null) {
            mCallback.updateComposeNodes(mNodeHelper.generateComposerNodes(mNodes));
        }
    }

    private void sendAllIntensities() {
        if (mCallback != null) {
            // Iterates a copy, so a callback that changes the map cannot break the loop.
            for (ComposerNode node : new ArrayList<>(mNodes.values())) {
                mCallback.updateComposeNodeIntensity(node);
            }
        }
    }

    private void notifyEffectOn() {
        if (mCallback != null) {
            mCallback.setEffectOn(hasEffect());
        }
    }

    /**
     * Turns on the default beauty (the default strength of each beauty and reshape option).
     */
    public void onDefaultClick() {
        mNodes.clear();
        // Replaces every node choice but leaves the selected node id and the filter as they were.
        mNodeHelper.generateDefaultBeautyNodes(mNodes);
        updateNodes();
        sendAllIntensities();
        notifyEffectOn();
        if (mCallback != null) {
            mCallback.onDefaultClick();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            updateSeekBar();
        }
    }

    public boolean hasCachedState() {
        // True whenever there is anything to put back, even nodes whose values are 0, unlike
        // hasEffect.
        return !mNodes.isEmpty() || mSelectedFilter > 0;
    }

    /**
     * Puts back every node, strength and the filter chosen before.
     */
    public void recoverState() {
        // Pushes the node list before the intensities of its nodes, in the same order as
        // onDefaultClick.
        updateNodes();
        sendAllIntensities();
        applyFilter();
        notifyEffectOn();
    }

    public boolean hasEffect() {
        // A filter counts at any strength; a node counts only with a value above 0.
        if (mSelectedFilter > 0) {
            return true;
        }
        for (ComposerNode node : mNodes.values()) {
            if (node.getValue() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns every effect of the panel off (another effect took its place).
     */
    public void onClose() {
        if (mCallback != null) {
            // Clears the renderer only: mNodes and the filter choice stay, so recoverState can put
            // them back.
            mCallback.updateComposeNodes(new String[0]);
            mCallback.onFilterSelected(null);
            mCallback.setEffectOn(false);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            updateSeekBar();
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            if (mTab == TAB_FILTER) {
                FilterItem item = mFilterItemProvider.getItems().get(position);
                holder.ivIcon.setImageResource(item.getIcon());
                holder.tvTitle.setText(item.getTitle());
                holder.itemView.setSelected(position == mSelectedFilter);
                // Reads the position at tap time, because the holder may have been rebound to
                // another row.
                holder.itemView.setOnClickListener(v -> onFilterItemClick(holder.getAdapterPosition()));
            } else {
                BeautyItem item = mBeautyItemProvider.getItems(getTabType()).get(position);
                holder.ivIcon.setImageResource(item.getIcon());
                holder.tvTitle.setText(item.getTitle());
                holder.itemView.setSelected(item.getNode().getId() == mSelectedNodeId);
                // Captures the item bound now; items come from the provider's cached list, so they
                // are the same objects that mNodes stores.
                holder.itemView.setOnClickListener(v -> onBeautyItemClick(item));
            }
        }

        @Override
        public int getItemCount() {
            // Counts the current tab's list, so the adapter must be rebound whenever mTab changes.
            return mTab == TAB_FILTER ? mFilterItemProvider.getItems().size() : mBeautyItemProvider.getItems(getTabType()).size();
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvTitle;

        ItemHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
