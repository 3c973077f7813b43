/*
 * Hosts a weekly gift ranking split into a sent page and a received page inside a ViewPager, with
 * two text tabs above it. Tab clicks move the pager, and the adapter is also registered as the
 * page-change listener so swipes update the tabs. Both paths go through setPageSelectItem, which
 * keeps at most one tab selected. Visibility changes of this fragment are forwarded to both pages
 * as hidden-state changes.
 */
package qsbk.app.live.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.tab.EmptyStateProvider;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;

public class LiveRankFragment extends BaseFragment implements EmptyStateProvider {

    private GiftRankFragment mGiftSendFragment;
    private GiftRankFragment mGiftReceiveFragment;
    private ViewPager mPager;
    private TextView mSend;
    private TextView mReceiver;

    private GiftRankData mAnchorGiftRank;

    private void selectSendPage(View v) {
        setPageSelectItem(0);
        mPager.setCurrentItem(0);
    }

    private void selectReceivePage(View v) {
        setPageSelectItem(1);
        mPager.setCurrentItem(1);
    }

    /**
     * Clears both tabs, then selects one; an index other than 0 or 1 leaves neither selected.
     */
    private void setPageSelectItem(int index) {
        mSend.setSelected(false);
        mReceiver.setSelected(false);

        if (index == 0) {
            mSend.setSelected(true);
        } else if (index == 1) {
            mReceiver.setSelected(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_rank_fragment;
    }

    @Override
    protected void initData() {
        // Starts on the sent page and selects its tab explicitly rather than relying on the
        // page-change callback.
        mPager.setCurrentItem(0);
        setPageSelectItem(0);
    }

    @Override
    protected void initView() {
        mSend = findViewById(R.id.week_rank_sended);
        mReceiver = findViewById(R.id.week_rank_received);

        mSend.setOnClickListener(v -> selectSendPage(v));
        mReceiver.setOnClickListener(v -> selectReceivePage(v));

        RankPagerAdapter adapter = new RankPagerAdapter(getChildFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        // With only two pages, this limit keeps both page fragments created while either one is
        // shown.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mPager is null until initView has run, so earlier calls only update the hint.
        // instantiateItem returns the page fragment already held for that position or creates one
        // through getItem. Each page is told it is hidden whenever this fragment is not visible to
        // the user.
        if (mPager != null) {
            PagerAdapter adapter = mPager.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    Fragment fragment = (Fragment) adapter.instantiateItem(mPager, i);
                    fragment.onHiddenChanged(!isVisibleToUser);
                }
            }
        }
    }

    private class RankPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page fragments are cached in fields and created on first request, so later calls for
            // the same position return the same instance. Position 1 also receives
            // mAnchorGiftRank. Any other position returns null, which the fixed count of 2 keeps
            // from being requested.
            Fragment f = null;
            switch (position) {
                case 0:
                    if (mGiftSendFragment == null)
                        mGiftSendFragment = GiftRankFragment.newInstance(GiftRankFragment.TYPE_SEND, null, false, GiftRankFragment.DATE_WEEK, null);
                    f = mGiftSendFragment;
                    break;
                case 1:
                    if (mGiftReceiveFragment == null) {
                        mGiftReceiveFragment = GiftRankFragment.newInstance(GiftRankFragment.TYPE_RECEIVE, null, false, GiftRankFragment.DATE_WEEK, mAnchorGiftRank);
                    }
                    f = mGiftReceiveFragment;
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageSelectItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public String getTabIndex() {
        // Identifies this tab as rank through the EmptyStateProvider interface.
        return "rank";
    }
}
