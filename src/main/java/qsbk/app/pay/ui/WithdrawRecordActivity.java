/*
 * Shows two record lists, withdrawals and exchanges, as swipeable pages under a tab strip; the
 * screen is reachable by the route "/pay/withdraw/record". WithdrawPagerAdapter takes its page
 * count from getPageCount and its fragments from getPageFragment, and both can be overridden. The
 * tab navigator returns its own fixed count of 2, so both counts must change together.
 * MagicIndicatorHelper.bind links the tab strip and the ViewPager so swipes and tab taps stay in
 * step. setTipsInfo can show an optional info line that opens a web page.
 */
package qsbk.app.pay.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.MagicIndicatorFactory;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.pay.R;

@Route(path = "/pay/withdraw/record")
public class WithdrawRecordActivity extends BaseActivity {

    protected ViewPager mPager;
    private MagicIndicator mTabs;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_record_activity;
    }

    /**
     * Position 0 is the withdraw-record tab and position 1 the exchange-record tab. The state
     * pager adapter calls this only when it needs a new fragment instance.
     */
    protected Fragment getPageFragment(int position) {
        return WithdrawRecordFragment.newInstance(position);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.withdraw_record_title));

        WithdrawPagerAdapter adapter = new WithdrawPagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both fragments alive while the user swipes between
        // them.
        mPager.setOffscreenPageLimit(2);
        // The adapter is registered as a page listener, but all of its page callbacks are empty.
        mPager.addOnPageChangeListener(adapter);

        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // This must match getPageCount(); if one changes without the other, the tabs and
                // pages no longer line up.
                return 2;
            }

            public CharSequence getPageTitle(int index) {
                // Any index other than 0 gets the exchange-record title.
                if (index == 0) {
                    return getString(R.string.pay_withdraw_record);
                } else {
                    return getString(R.string.pay_exchange_record);
                }
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                return MagicIndicatorFactory.generateWithColorResId(context, R.color.remix_color_1);
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView pagerTitleView = new SimplePagerTitleView(WithdrawRecordActivity.this.getActivity());
                // Each title view's id equals its tab index.
                pagerTitleView.setId(index);
                pagerTitleView.setTextSize(16);
                pagerTitleView.setNormalColor(context.getResources().getColor(R.color.remix_color_3));
                pagerTitleView.setSelectedColor(context.getResources().getColor(R.color.remix_color_1));
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // A tapped tab moves the pager; the binding at the end of initView updates
                        // the indicator.
                        mPager.setCurrentItem(index);
                    }
                });
                pagerTitleView.setText(getPageTitle(index));
                return pagerTitleView;
            }
        };

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(commonNavigatorAdapter);

        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(commonNavigator);

        MagicIndicatorHelper.bind(mTabs, mPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public void setTipsInfo(String content, final String infoUrl) {
        TextView tsInfo = findViewById(R.id.tv_info_msg);
        // findViewById returns null if the layout has no tv_info_msg; in that case the call does
        // nothing.
        if (tsInfo != null) {
            tsInfo.setVisibility(View.VISIBLE);
            tsInfo.setText(content);

            // An empty infoUrl leaves the line as plain text; any click listener from an earlier
            // call with a URL stays in place.
            if (!TextUtils.isEmpty(infoUrl)) {
                tsInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        WebActivity.launch(WithdrawRecordActivity.this.getActivity(), infoUrl);
                    }
                });
            }
        }
    }

    /**
     * The adapter uses this count; it must match the navigator count of 2 above.
     */
    protected int getPageCount() {
        return 2;
    }

    /**
     * Turns page positions into fragments through the activity's overridable getPageCount and
     * getPageFragment, so a subclass can change the pages without changing the adapter.
     */
    protected class WithdrawPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public WithdrawPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Fragment getItem(int position) {
            return getPageFragment(position);
        }
    }
}
