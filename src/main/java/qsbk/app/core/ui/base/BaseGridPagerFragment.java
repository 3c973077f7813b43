/*
 * Builds a tabbed pager inside a fragment. initView finds the pager, tab strip and background
 * view. initData refills mTabFragments, gives the pager a FragmentStatePagerAdapter over that list
 * and, when the strip exists, gives it a CommonNavigator whose titles come from getPagerTitleView
 * and whose indicator comes from getPagerIndicator. Title views are cached by index in
 * mPagerTitleViewMap, and the red-dot setters read that cache. As a result, a dot can only be
 * shown on a title the navigator has already asked for.
 */
package qsbk.app.core.ui.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.R;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A fragment of tabbed pages: a MagicIndicator (id tabs) over a ViewPager (id viewpager), with an
 * optional background view (id iv_bg). Subclasses give the pages and their titles.
 */
public abstract class BaseGridPagerFragment extends BaseFragment {

    protected ViewPager mViewPager;
    protected MagicIndicator mMagicIndicator;
    protected CommonNavigator mCommonNavigator;
    protected View mBgIv;
    /**
     * Pages in adapter order, refilled by each initData; the adapter, the navigator and every
     * index check read its size.
     */
    protected final List<BaseFragment> mTabFragments = new ArrayList<>();
    /**
     * Keyed by page index; initData clears it, so a rebuild makes fresh titles.
     */
    protected final Map<Integer, IPagerTitleView> mPagerTitleViewMap = new HashMap<>();
    /** What the pager adapter answers from getItemPosition: POSITION_NONE rebuilds every page. */
    protected int mPageItemPosition = PagerAdapter.POSITION_UNCHANGED;

    @NonNull
    protected abstract List<BaseFragment> getTabFragments();

    @NonNull
    protected abstract List<String> getTabStrings();

    /** Index of the page shown first. */
    protected int defaultShowPage() {
        return 0;
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.viewpager);
        mMagicIndicator = findViewById(R.id.tabs);
        mBgIv = findViewById(R.id.iv_bg);
    }

    @Override
    protected void initData() {
        mTabFragments.clear();
        mTabFragments.addAll(getTabFragments());
        mPagerTitleViewMap.clear();
        // With no pager in the layout, the lists are still refilled, but no adapter, strip or
        // default page is set.
        if (mViewPager == null) {
            return;
        }
        // Keeps every page but the shown one alive, and never less than 1: with 5 tabs the limit
        // is 4, so no page is torn down while swiping; with 1 tab it is 1.
        mViewPager.setOffscreenPageLimit(Math.max(1, mTabFragments.size() - 1));
        // The child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mTabFragments.get(position);
            }

            @Override
            public int getCount() {
                return mTabFragments.size();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Every page gets the same answer, so changing mPageItemPosition affects all pages
                // at the next notifyDataSetChanged.
                return mPageItemPosition;
            }
        });

        if (mMagicIndicator != null) {
            mCommonNavigator = new CommonNavigator(getContext());
            // Adjust mode is on for up to four tabs and off from five.
            mCommonNavigator.setAdjustMode(mTabFragments.size() <= 4);
            mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return mTabFragments.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, int index) {
                    return getPagerTitleView(index);
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    return getPagerIndicator(context);
                }
            });
            mMagicIndicator.setNavigator(mCommonNavigator);
            MagicIndicatorHelper.bind(mMagicIndicator, mViewPager);
        }
        int page = defaultShowPage();
        // A default out of range, such as 3 with two pages or -1, leaves the pager on page 0 and
        // tells the strip nothing.
        if (page >= 0 && page < mTabFragments.size()) {
            // false jumps to the page without a scroll animation.
            mViewPager.setCurrentItem(page, false);
            if (mMagicIndicator != null) {
                mMagicIndicator.onPageSelected(page);
            }
        }
    }

    /** The title of a page, made once and kept in mPagerTitleViewMap. */
    public IPagerTitleView getPagerTitleView(final int index) {
        IPagerTitleView titleView = mPagerTitleViewMap.get(index);
        // Made on first request only, so asking again for the same index returns the same view
        // with its listener.
        if (titleView == null) {
            ScaleTransitionPagerTitleView view = new ScaleTransitionPagerTitleView(getContext());
            // The view id is the page index.
            view.setId(index);
            view.setTextSize(18);
            view.setMinScale(0.8f);
            view.setNormalColor(ContextCompat.getColor(requireContext(), R.color.core_tab_normal));
            view.setSelectedColor(ContextCompat.getColor(requireContext(), R.color.core_tab_selected));
            List<String> titles = getTabStrings();
            // A title list shorter than the page list leaves the extra titles blank instead of
            // throwing.
            view.setText(index < titles.size() ? titles.get(index) : "");
            // index is captured, so each title opens its own page, with the pager's smooth scroll.
            view.setOnClickListener(v -> {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(index);
                }
            });
            titleView = view;
            mPagerTitleViewMap.put(index, titleView);
        }
        return titleView;
    }

    protected IPagerIndicator getPagerIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // Sizes are dp turned into pixels: at a density of 3 the line is 9 px high, 36 px wide and
        // sits 12 px off the bottom.
        float density = context.getResources().getDisplayMetrics().density;
        // Exact mode, so the line keeps the 12 dp width whatever the title's width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(3 * density);
        indicator.setLineWidth(12 * density);
        indicator.setRoundRadius(2 * density);
        indicator.setYOffset(4 * density);
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator());
        indicator.setColors(ContextCompat.getColor(context, R.color.core_tab_selected));
        return indicator;
    }

    /** A result a page asked for (through its activity) goes on to the page shown. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the page on screen hears of it; a page swiped away before the result came gets
        // nothing.
        Fragment fragment = getCurrentFragmentFromViewPagerAdapter();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Shows the page at index. */
    public void setTabSelected(int index) {
        // An index out of range, or a call before the pager is found, is ignored; a valid move is
        // animated.
        if (mViewPager != null && index >= 0 && index < mTabFragments.size()) {
            mViewPager.setCurrentItem(index);
        }
    }

    public int getPageCount() {
        return mTabFragments.size();
    }

    public Fragment getFragmentFromViewPagerAdapter(int index) {
        // The range is checked against mTabFragments, the same list the adapter counts.
        if (index < 0 || index >= mTabFragments.size()) {
            return null;
        }
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        if (adapter != null) {
            // instantiateItem returns the fragment the adapter actually holds for the index,
            // making it if none exists yet. After a state restore, that is the fragment the
            // fragment manager recreated, not always the instance in mTabFragments.
            return (Fragment) adapter.instantiateItem(mViewPager, index);
        }
        // Before initData sets an adapter, the list's own instance is returned.
        return mTabFragments.get(index);
    }

    public Fragment getCurrentFragmentFromViewPagerAdapter() {
        return mViewPager != null ? getFragmentFromViewPagerAdapter(mViewPager.getCurrentItem()) : null;
    }

    public void setPagerTitleRedDotVisible(int index, boolean visible) {
        IPagerTitleView titleView = mPagerTitleViewMap.get(index);
        // An index with no cached title, or a title of another type, is ignored.
        if (titleView instanceof SimplePagerTitleView) {
            ((SimplePagerTitleView) titleView).setRedDotVisible(visible);
        }
    }

    /** Marks the page whose fragment is of the given class. */
    public void setPagerTitleRedDotVisible(Class<? extends Fragment> fragmentClass, boolean visible) {
        // Every matching page is marked, so two pages of the same class both change.
        for (int i = 0; i < mTabFragments.size(); i++) {
            if (fragmentClass.isInstance(mTabFragments.get(i))) {
                setPagerTitleRedDotVisible(i, visible);
            }
        }
    }
}
