/*
 * Shows a two-page swipeable gift ranking screen: page 0 holds the weekly send ranking and page 1
 * the weekly receive ranking. Two tab views move the pager when clicked, and the pager's
 * page-change callback marks the matching tab as selected, so tab state follows both clicks and
 * swipes. initData uses the pager and tabs set up in initView, so initView must run first. The
 * launching intent can pick the starting page and supply an anchor ranking, which only the receive
 * page gets.
 */
package qsbk.app.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.fragment.GiftRankFragment;

@Route(path = "/live/rank")
public class LiveRankActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mPager;
    private LinearLayout mTabGiftSendLL;
    private LinearLayout mTabGiftReceiveLL;
    private GiftRankFragment mGiftSendFragment;
    private GiftRankFragment mGiftReceiveFragment;
    /**
     * Read from the intent in initData and used only when the receive fragment is first created,
     * so later changes do not reach an existing fragment.
     */
    private GiftRankData anchorGiftRank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is transparent, so whatever lies behind this activity shows
        // through wherever the layout leaves the window uncovered.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_rank_activity;
    }

    @Override
    protected void initView() {
        setUp();

        mTabGiftSendLL = findViewById(R.id.ll_tab_gift_send);
        mTabGiftReceiveLL = findViewById(R.id.ll_tab_gift_receive);

        RankPagerAdapter adapter = new RankPagerAdapter(getSupportFragmentManager());

        mPager = findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        // With only two pages, this keeps both fragments attached while either is shown.
        mPager.setOffscreenPageLimit(2);
        // The adapter also listens for page changes, which keeps tab highlighting in sync.
        mPager.addOnPageChangeListener(adapter);

        mTabGiftSendLL.setOnClickListener(this);
        mTabGiftReceiveLL.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        int page = 0;
        if (intent != null) {
            // A missing extra gives page 0; a value such as 5 selects neither tab in
            // setPageSelectItem.
            page = intent.getIntExtra("page", 0);
            anchorGiftRank = (GiftRankData) intent.getSerializableExtra("anchor");
        }
        mPager.setCurrentItem(page);
        // Setting the tab directly is needed because staying on page 0 does not trigger
        // onPageSelected.
        setPageSelectItem(page);
    }

    @Override
    public void onClick(View v) {
        // click tracking hook of the analytics library
        com.bytedance.applog.tracker.Tracker.onClick(v);
        if (v.getId() == R.id.ll_tab_gift_send) {
            mPager.setCurrentItem(0);
        } else if (v.getId() == R.id.ll_tab_gift_receive) {
            mPager.setCurrentItem(1);
        }
    }

    /**
     * Both tabs are cleared first, so at most one is selected and any position other than 0 or 1
     * leaves none selected.
     */
    private void setPageSelectItem(int position) {
        mTabGiftSendLL.setSelected(false);
        mTabGiftReceiveLL.setSelected(false);
        switch (position) {
            case 0:
                mTabGiftSendLL.setSelected(true);
                break;
            case 1:
                mTabGiftReceiveLL.setSelected(true);
                break;
        }
    }

    private class RankPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Fragments are cached in fields, so a repeated getItem call reuses the same
                    // instance instead of building a new one.
                    if (mGiftSendFragment == null) {
                        mGiftSendFragment = GiftRankFragment.newInstance(GiftRankFragment.TYPE_SEND, null, false, GiftRankFragment.DATE_WEEK, null);
                    }
                    fragment = mGiftSendFragment;
                    break;
                case 1:
                    if (mGiftReceiveFragment == null) {
                        mGiftReceiveFragment = GiftRankFragment.newInstance(GiftRankFragment.TYPE_RECEIVE,
                                null, false, GiftRankFragment.DATE_WEEK, anchorGiftRank);
                    }
                    fragment = mGiftReceiveFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the two cases in getItem, because any other position would return null.
            return 2;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Runs for swipes and for the setCurrentItem calls made in onClick.
            setPageSelectItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
