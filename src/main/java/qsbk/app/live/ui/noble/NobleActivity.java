/*
 * Shows one pager page per visible noble tier with matching tabs, plus a bottom bar with the
 * selected tier's opening and renewal prices and a buy or renew button. The tier list `mItems` is
 * filled from `NobleManager`'s cached map, refreshed over the network once, and shared by the
 * pager adapter, the tab navigator and the bottom bar. Selecting a page updates the bottom bar,
 * records the tier level and moves the header-fade scroll listener onto that page's list. Status
 * is refreshed on every resume and after a successful payment, which recreates all pages and
 * updates the button text.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.NobleStatus;
import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import app.core.stat.StatLogger;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.MagicIndicatorFactory;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.core.utils.OriginType;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.live.R;

@Route(path = "/live/noble")
public class NobleActivity extends BaseActivity implements EmptyPlaceholderView.EmptyClickListener, ViewPager.OnPageChangeListener {
    /**
     * Request code handed to `NoblePayActivity`; a result with this code and `RESULT_OK` triggers
     * a status refresh.
     */
    private static final int REQUEST_CODE_NOBLE_PAY = 1001;

    private ViewPager mPager;
    private MagicIndicator mTabs;

    /**
     * Sorted visible tiers; a tab and pager index is also an index into this list, so it must be
     * changed only together with notifying both adapters.
     */
    private final List<NobleData> mItems = new ArrayList<>();

    private User mAnchor;
    private NoblePagerAdapter mAdapter;
    private TextView tvPrice, tvReward, btnDraw;
    private EmptyPlaceholderView mEmptyView;
    private View mHeaderTabBg;

    private RecyclerView mBindRecyclerView;

    @Autowired(name = "level")
    public long mNobleLevel;

    /**
     * Becomes true after the first successful config request, so later calls to `initNobleData`
     * (including the one from that success callback) do not request again and loop.
     */
    private boolean mRefreshDataOnNetwork = false;

    /**
     * Scroll distance of the bound list, stored negated; only its absolute value is used.
     */
    private float totalDy = 0.0f;

    // Fades in the tab header background as the current page's list scrolls
    private final RecyclerView.OnScrollListener mRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: tabs 100px high, list scrolled down by 40px in total gives totalDy = -40,
            // so alpha is 0.4; from 100px onward alpha stays at 1.
            totalDy -= dy;
            if (mTabs != null && mHeaderTabBg != null) {
                float abs = Math.abs(totalDy);
                if (abs > mTabs.getHeight()) {
                    mHeaderTabBg.setAlpha(1.0f);
                } else {
                    mHeaderTabBg.setAlpha(abs / mTabs.getHeight());
                }
            }
        }
    };

    private final int mHighlightColor = Color.parseColor("#D9B08F");

    /**
     * Moves the single scroll listener to the current page's list, so earlier pages stop driving
     * the header fade.
     */
    private void bindRecyclerViewScroll() {
        if (mBindRecyclerView != null) {
            mBindRecyclerView.removeOnScrollListener(mRecyclerViewScrollListener);
            mBindRecyclerView = null;
        }

        mBindRecyclerView = findRecyclerView(mPager);
        if (mBindRecyclerView != null) {
            mBindRecyclerView.addOnScrollListener(mRecyclerViewScrollListener);
            // Starts from the list's existing offset, so a page revisited in a scrolled state gets
            // the right alpha immediately rather than counting from zero.
            totalDy = -mBindRecyclerView.computeVerticalScrollOffset();
            if (mTabs != null && mTabs.getHeight() > 0) {
                // Applies the alpha once without scrolling; skipped while the tabs have no height
                // yet, since the ratio divides by that height.
                mRecyclerViewScrollListener.onScrolled(mBindRecyclerView, 0, 0);
            }
        }
    }

    // Searches the view tree, descending into the current page of a ViewPager
    private RecyclerView findRecyclerView(View parent) {
        if (parent instanceof RecyclerView) {
            return (RecyclerView) parent;
        }
        if (parent instanceof ViewPager) {
            ViewPager pagerView = (ViewPager) parent;
            if (pagerView.getAdapter() != null) {
                // `instantiateItem` with the current index returns the fragment the pager holds
                // for that page; its view can still be null before creation, and then nothing is
                // found.
                Fragment fragment = (Fragment) pagerView.getAdapter().instantiateItem(pagerView, pagerView.getCurrentItem());
                if (fragment.getView() != null) {
                    return findRecyclerView(fragment.getView());
                }
            }
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView recyclerView = findRecyclerView(group.getChildAt(i));
                if (recyclerView != null) {
                    return recyclerView;
                }
            }
        }
        return null;
    }

    private void initBottomBar() {
        tvPrice = findViewById(R.id.tv_price);
        tvReward = findViewById(R.id.tv_reward);
        btnDraw = findViewById(R.id.btn_draw);
        btnDraw.setActivated(true);
        btnDraw.setSelected(true);
        btnDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // When this flag is 1, a toast is shown and the pay screen is not opened.
                if (OriginType.APP_FLAG == 1) {
                    ToastUtils.Long(R.string.noble_open_customer_service_tips);
                    return;
                }
                final int currentItem = mPager.getCurrentItem();
                // Guards against a pager index beyond the list, for example while the list is
                // empty.
                if (currentItem < mItems.size()) {
                    final NobleData data = mItems.get(currentItem);
                    NoblePayActivity.launch(getActivity(), data, mAnchor, REQUEST_CODE_NOBLE_PAY);
                }
            }
        });
    }

    private void initNobleData() {
        // Relies on `mEmptyView` and the bottom-bar views already being bound, as
        // `onUpdateBottomBar` reaches `tvPrice`, `tvReward` and `btnDraw`.
        Map<Long, NobleData> map = NobleManager.instance().getNobleMap();
        if (map != null && !map.isEmpty()) {
            mEmptyView.hide();
            if (!mItems.isEmpty()) {
                mItems.clear();
            }
            for (Long key : map.keySet()) {
                final NobleData data = map.get(key.longValue());
                // Null entries and tiers flagged `hide` get no page or tab.
                if (data != null && !data.hide) {
                    mItems.add(data);
                }
            }
            // Uses `NobleData`'s natural ordering, so map iteration order does not decide tab
            // order.
            Collections.sort(mItems);
            mAdapter.notifyDataSetChanged();
            mTabs.getNavigator().notifyDataSetChanged();
            // Selects the page whose level equals the requested or the user's level; if none
            // matches, the current page stays.
            if (mNobleLevel > 0) {
                for (int i = 0; i < mItems.size(); i++) {
                    NobleData item = mItems.get(i);
                    if (item.level == mNobleLevel) {
                        if (mPager.getCurrentItem() != i) {
                            mPager.setCurrentItem(i);
                        }
                        break;
                    }
                }
            }
            // Called directly because `setCurrentItem` on an unchanged index, such as the first
            // page, does not fire `onPageSelected`.
            onUpdateBottomBar();
        } else {
            // Empty cache: shows a spinner until the network result arrives.
            mEmptyView.showProgressBar();
        }
        if (!mRefreshDataOnNetwork) {
            onLoadNobleConfig();
        }
    }

    public static void launch(Context context) {
        launch(context, null);
    }

    private void onLoadNobleConfig() {
        NobleManager.instance().updateNobleInfo(new RequestCallback() {
            @Override
            public void onFailed(int errCode, String msg) {
                // The error view with retry appears only when nothing is displayed; with cached
                // tiers, the failure just hides the placeholder.
                if (mItems.isEmpty()) {
                    mEmptyView.showError(getActivity(), errCode, msg, new EmptyPlaceholderView.EmptyClickListener() {
                        @Override
                        public void onEmptyClick(View view) {
                            onLoadNobleConfig();
                        }
                    });
                } else {
                    mEmptyView.hide();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mRefreshDataOnNetwork = true;
                initNobleData();
            }
        });
    }

    private void onUpdateBottomBar() {
        if (!mItems.isEmpty()) {
            // Re-runs page selection for the current index to refresh prices and the button;
            // skipped when empty because `onPageSelected` indexes `mItems` directly.
            onPageSelected(mPager.getCurrentItem());
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void forceRefresh() {
        // After statuses update, all pages are recreated (the adapter reports `POSITION_NONE`) so
        // headers show the new state, and the bottom button switches between open and renew.
        NobleManager.instance().updateNobleStatus(new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                onUpdateBottomBar();
            }
        });
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.live_noble_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_activity;
    }

    @Override
    protected void initData() {
        final Intent intent = getIntent();
        if (intent != null) {
            // A level of 0 means none was requested; the logged-in user's own level is then used,
            // and it stays 0 without a user.
            mNobleLevel = intent.getLongExtra("level", 0);
            mAnchor = (User) intent.getSerializableExtra("anchor");
        }
        if (mNobleLevel == 0) {
            final User user = AppHelper.getInstance().getUserInfoProvider().getUser();
            mNobleLevel = user != null ? user.getNobleLevel() : mNobleLevel;
        }
        mAdapter = new NoblePagerAdapter(getSupportFragmentManager());

        mPager = findViewById(R.id.pager);
        // Keeps up to 10 pages on each side alive, so switching tabs rarely rebuilds a page.
        mPager.setOffscreenPageLimit(10);
        mPager.addOnPageChangeListener(this);
        mPager.setAdapter(mAdapter);

        final CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                return MagicIndicatorFactory.generateWithColorResId(context, R.color.white);
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(getActivity());
                // Gives each title view its tab index as its id.
                titleView.setId(index);
                titleView.setTextSize(16);
                titleView.setNormalColor(context.getResources().getColor(R.color.text_content));
                titleView.setSelectedColor(context.getResources().getColor(R.color.white));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);
                        mPager.setCurrentItem(index);
                    }
                });
                // Reads the shared list directly, so the navigator must be notified whenever
                // `mItems` changes.
                NobleData item = mItems.get(index);
                titleView.setText(item.name);
                return titleView;
            }
        };
        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(navigatorAdapter);

        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(commonNavigator);
        // Links tab selection and pager scrolling so each follows the other.
        MagicIndicatorHelper.bind(mTabs, mPager);

        // Runs last because it needs the pager adapter, pager and tab navigator set up above.
        initNobleData();
    }

    @Override
    protected void initView() {
        ImageView ivUp = findViewById(qsbk.app.core.R.id.iv_up);
        ivUp.setImageResource(R.drawable.back_gray);
        ivUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                finish();
            }
        });

        TextView navTitle = findViewById(R.id.tv_title);
        navTitle.setText(R.string.noble_center);
        navTitle.setTextColor(Color.WHITE);

        // Transparent header lets the page content show through until the tab background fades in.
        setHeaderBackgroundColor(Color.TRANSPARENT);
        hideHeaderDivider();

        TextView more = findViewById(R.id.tv_action);
        more.setVisibility(View.VISIBLE);
        more.setText(R.string.noble_more);
        more.setBackgroundColor(Color.TRANSPARENT);
        more.setTextColor(Color.parseColor("#9F9F9F"));
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                FullScreenWebActivity.launch(getActivity(), "https://static.example/appWebPage/nobleRule/index.html");
            }
        });

        mEmptyView = findViewById(R.id.empty);
        mHeaderTabBg = findViewById(R.id.header_tab_bg);
        initBottomBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful return from the pay screen refreshes status.
            if (requestCode == REQUEST_CODE_NOBLE_PAY) {
                forceRefresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window background transparent after the base setup.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onEmptyClick(View view) {
        forceRefresh();
    }

    @Override
    public void onPageSelected(int position) {
        final NobleData data = mItems.get(position);
        // Remembers the selected level, so a later `initNobleData` reselects this tier.
        mNobleLevel = data.level;
        String priceText = getString(R.string.noble_open_price, data.getFirstPrice(), data.getFirstPresent());
        SpannableStringBuilder text = new SpannableStringBuilder(priceText);
        // Highlights from character 2 up to one character before the month marker, then from two
        // characters past the present marker to the end; the positions depend on the format of
        // these string resources.
        text.setSpan(new ForegroundColorSpan(mHighlightColor), 2, priceText.indexOf(getString(R.string.noble_open_price_month)) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(mHighlightColor), priceText.indexOf(getString(R.string.noble_open_price_present)) + 2, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(text);
        tvReward.setText(getString(R.string.noble_renew_price, data.getRenewPrice(), data.getRenewPresent()));
        NobleStatus status = NobleManager.instance().getNobleStatus(mNobleLevel);
        // Shows "renew" only when the status for this level reports it was bought; an absent
        // status counts as not bought.
        btnDraw.setText(status != null && status.hasBuy ? R.string.renew : R.string.noble_open_immediately);
        bindRecyclerViewScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        forceRefresh();
        StatLogger.onEvent("mobile_noble_page_visit");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public static void launch(Context context, User anchor) {
        // Request code -1 means no result is expected.
        launch(context, anchor, -1);
    }

    public static void launch(Context context, User anchor, int requestCode) {
        // Level 0 leaves the page choice to the user's own noble level.
        launch(context, 0, anchor, requestCode);
    }

    public static void launch(Context context, long level, User anchor, int requestCode) {
        final Intent intent = new Intent();
        intent.setClass(context, NobleActivity.class);
        intent.putExtra("anchor", anchor);
        intent.putExtra("level", level);
        // An Activity starts it for a result; other contexts need `FLAG_ACTIVITY_NEW_TASK` to
        // start an activity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Supplies one fragment per tier from the shared list; fragments are built from the tier level
     * alone.
     */
    private class NoblePagerAdapter extends FragmentStatePagerAdapter {

        public NoblePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return NobleFragment.newInstance(mItems.get(position).level);
        }

        // Forces pages to be recreated whenever the data set changes
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
