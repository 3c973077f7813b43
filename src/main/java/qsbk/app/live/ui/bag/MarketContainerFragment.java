/*
 * Store container with four tabs: props, level enter scenes, selfie decorations and chat boxes.
 * Titles and list fragments are built in matching order, and each list loads a different mall
 * endpoint with the same false flag. The opening tab comes from the "tab" argument and falls back
 * to the first tab when it is out of range.
 */
package qsbk.app.live.ui.bag;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;

public class MarketContainerFragment extends BaseEnterAnimContainerFragment {
    private int mSelectedTab = 0;

    /**
     * The index is stored under "tab" and read back in initData.
     */
    public static MarketContainerFragment newInstance(int index) {
        Bundle args = new Bundle();
        final MarketContainerFragment fragment = new MarketContainerFragment();
        args.putInt("tab", index);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    protected List<String> getTabStrings() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.live_market_prop)); // 道具
        titles.add(getString(R.string.live_level_enter)); // 等级进场
        titles.add(getString(R.string.live_market_selfie_decor)); // 自拍装饰
        titles.add(getString(R.string.live_market_chat_box)); // 聊天框
        return titles;
    }

    @NonNull
    @Override
    protected List<BaseFragment> getTabFragments() {
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(MarketListFragment.newInstance("https://api.example/v2/mall/props", false));
        fragments.add(MarketListFragment.newInstance("https://api.example/v2/mall/join/scene", false));
        fragments.add(MarketListFragment.newInstance("https://api.example/v2/mall/avatar/frame", false));
        fragments.add(MarketListFragment.newInstance("https://api.example/v2/mall/chat/effect", false));
        return fragments;
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            // Assigned before super.initData() runs. Without arguments the tab stays 0.
            mSelectedTab = getArguments().getInt("tab");
        }
        super.initData();
    }

    @Override
    protected int defaultShowPage() {
        // Builds a fresh fragment list just to count it. For example, tab 5 against 4 tabs opens
        // tab 0, while tab 2 opens tab 2.
        return mSelectedTab >= getTabFragments().size() ? 0 : mSelectedTab;
    }
}
