/*
 * Shows the user's backpack as five pager tabs: props, entry scenes, avatar frames, chat effects
 * and medals. Each tab is a MarketListFragment built with true as its second argument, and tab
 * titles are listed in the same order as the fragments so that index i of one list matches index i
 * of the other. The starting tab comes from the "tab" argument that newInstance stores. It is read
 * in initData and clamped in defaultShowPage.
 */
package qsbk.app.live.ui.bag;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;

public class BackpackContainerFragment extends BaseEnterAnimContainerFragment {
    private int mSelectedTab = 0;

    /**
     * Stores the requested tab index in the arguments Bundle so it survives fragment re-creation.
     */
    public static BackpackContainerFragment newInstance(int tab) {
        Bundle args = new Bundle();
        BackpackContainerFragment fragment = new BackpackContainerFragment();
        args.putInt("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        // When no arguments are present the field keeps its default of 0. Bundle.getInt also
        // returns 0 for a missing key.
        if (getArguments() != null) {
            mSelectedTab = getArguments().getInt("tab");
        }
        // The tab is read before super.initData() so the field is already set when the inherited
        // setup runs.
        super.initData();
    }

    @Override
    protected int defaultShowPage() {
        // Indices at or past the tab count fall back to the first tab. The count comes from a
        // freshly built list of five fragments, so requesting tab 7 opens tab 0 and tab 4 opens
        // medals.
        return mSelectedTab >= getTabFragments().size() ? 0 : mSelectedTab;
    }

    @NonNull
    @Override
    protected List<BaseFragment> getTabFragments() {
        // A new list of new fragment instances is built on every call.
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(MarketListFragment.newInstance("https://api.example/v2/backpack/props", true));
        fragments.add(MarketListFragment.newInstance("https://api.example/v2/backpack/join/scene", true));
        fragments.add(MarketListFragment.newInstance("https://api.example/v2/backpack/avatar/frame", true));
        fragments.add(MarketListFragment.newInstance("https://api.example/v2/backpack/chat/effect", true));
        fragments.add(MarketListFragment.newInstance("https://api.example/v2/backpack/medal", true));
        return fragments;
    }

    @NonNull
    @Override
    protected List<String> getTabStrings() {
        List<String> tabs = new ArrayList<>();
        tabs.add("" + getString(R.string.live_market_prop));
        tabs.add("" + getString(R.string.live_level_enter));
        tabs.add("" + getString(R.string.live_market_selfie_decor));
        tabs.add("" + getString(R.string.live_market_chat_box));
        tabs.add("" + getString(R.string.live_market_medal));
        return tabs;
    }
}
