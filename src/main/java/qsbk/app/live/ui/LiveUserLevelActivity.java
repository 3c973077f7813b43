/*
 * Shows a two-tab pager with the user level page at index 0 and the anchor level page at index 1,
 * under a MagicIndicator tab strip. initView creates the ViewPager and a CommonNavigator whose
 * title views change the pager's page when clicked, and MagicIndicatorHelper.bind keeps the strip
 * in step when the user swipes. initData then attaches the fragment adapter, and it reads mPager,
 * so initView must already have run. The navigator adapter and LevelPagerAdapter each hard-code a
 * count of 2 and the same index-to-page mapping, so a page added to one must be added to the
 * other.
 */
package qsbk.app.live.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.MagicIndicatorFactory;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.live.R;
import qsbk.app.live.ui.fragment.LiveLevelOfAnchorFragment;
import qsbk.app.live.ui.fragment.LiveLevelOfUserFragment;

@Route(path = "/live/level")
public class LiveUserLevelActivity extends BaseActivity {
    private ViewPager mPager;
    private MagicIndicator mTabs;
    private LevelPagerAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_exp_activity;
    }

    @Override
    protected void initView() {
        setUp();
        mPager = findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either page.
        mPager.setOffscreenPageLimit(2);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            // Only the position is used. The strip's highlight follows through the bind on the
            // pager at the end of initView, not through this call.
            private void selectPage(int pos, View view) {
                mPager.setCurrentItem(pos);
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                return MagicIndicatorFactory.generateWithColorResId(context, R.color.white);
            }

            @Override
            public int getCount() {
                return 2;
            }

            // Index 0 gets the user level title and every other index gets the anchor title,
            // matching getItem in LevelPagerAdapter.
            public CharSequence getPageTitle(int index) {
                if (index == 0) {
                    return getString(R.string.level_user);
                } else {
                    return getString(R.string.level_anchor);
                }
            }

            @Override
            public PagerTitleView getTitleView(Context context, int index) {
                // The subclass enlarges the selected title to 18 and shrinks deselected ones to
                // 16, on top of the colour change done by the base class.
                SimplePagerTitleView simpleTitleView = new SimplePagerTitleView(getActivity()) {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        setTextSize(16);
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        setTextSize(18);
                    }
                };
                simpleTitleView.setId(index);
                // Starts at the selected size of 18. The onDeselected callback later brings the
                // titles that are not current down to 16.
                simpleTitleView.setTextSize(18);
                simpleTitleView.setNormalColor(context.getResources().getColor(R.color.user_exp_text_color_1_unselected));
                simpleTitleView.setSelectedColor(context.getResources().getColor(R.color.user_exp_text_color_1));
                // The lambda captures this title's index, so each tab opens its own page.
                simpleTitleView.setOnClickListener(v -> selectPage(index, v));
                simpleTitleView.setText(getPageTitle(index));
                return simpleTitleView;
            }
        };
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(commonNavigatorAdapter);

        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(commonNavigator);
        // Ties the strip to the pager after the navigator has its adapter, so swiping the pager
        // moves the tab highlight.
        MagicIndicatorHelper.bind(mTabs, mPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window background to transparent after super.onCreate, so whatever lies behind
        // shows through any area the layout leaves uncovered.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initData() {
        mAdapter = new LevelPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
    }

    /**
     * A new fragment is created per position. FragmentPagerAdapter then keeps it in the
     * FragmentManager, so getItem normally runs once for each position.
     */
    private static class LevelPagerAdapter extends FragmentPagerAdapter {
        public LevelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                return new LiveLevelOfUserFragment();
            } else {
                return new LiveLevelOfAnchorFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
