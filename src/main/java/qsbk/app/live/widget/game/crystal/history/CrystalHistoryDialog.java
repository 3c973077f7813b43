/*
 * Two-tab history dialog: the first tab lists past draw results, the second the user's own
 * records. initView looks up the pager and the tab strip, and initData uses both to build the tab
 * titles and bind tabs to pager, so initView must have run first. Each pager page inflates its own
 * list and starts a GET request. The parsed feed is appended to a list held by the dialog, which
 * that page's adapter reads. On failure, the page's placeholder becomes a retry action that
 * repeats the same request.
 */
package qsbk.app.live.widget.game.crystal.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.MagicIndicatorFactory;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.live.R;
import qsbk.app.live.widget.game.crystal.CrystalBaseDialog;

public class CrystalHistoryDialog extends CrystalBaseDialog {

    private ViewPager mPager;
    private MagicIndicator mTabs;
    /**
     * Backing lists for the two pages' adapters. The response handlers append to them, so the
     * adapters show new items after notifyDataSetChanged.
     */
    private List<List<CrystalHistory>> mHistoryItems = new ArrayList<>();
    private List<CrystalMyHistory> mMyHistoryItems = new ArrayList<>();


    public CrystalHistoryDialog(Context context) {
        super(context);
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_game_crystal_history_dialog;
    }

    @Override
    protected int getTitleResId() {
        return R.drawable.live_game_crystal_history_title;
    }

    @Override
    protected void initData() {
        super.initData();
        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            // Index 0 gets the draw-history title; any other index gets the personal-history
            // title.
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return "开启记录";
                }
                return "我的记录";
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                return MagicIndicatorFactory.generateWithColorResId(context, R.color.white);
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                // The selected title grows to 18 and a deselected one shrinks to 16, so the active
                // tab stands out.
                SimplePagerTitleView titleView = new SimplePagerTitleView(getBaseContext()) {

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
                // The index doubles as the view id, which keeps the two title views distinct. Each
                // title starts at the selected size, 18, and onDeselected sets it to 16.
                titleView.setId(index);
                titleView.setTextSize(18);
                titleView.setNormalColor(context.getResources().getColor(R.color.transparent_50_percent_white));
                titleView.setSelectedColor(context.getResources().getColor(R.color.white));
                // Tapping a title moves the pager to that tab's page.
                titleView.setOnClickListener(v -> onTabClick(index, v));
                titleView.setText(getPageTitle(index));
                return titleView;
            }

            private void onTabClick(int index, View v) {
                mPager.setCurrentItem(index);
            }
        };
        CommonNavigator commonNavigator = new CommonNavigator(getBaseContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(adapter);
        mTabs.setNavigator(commonNavigator);
        mPager.setAdapter(new HistoryPagerAdapter(getBaseContext()));
        MagicIndicatorHelper.bind(mTabs, mPager);
    }

    @Override
    protected void initView() {
        super.initView();
        showCloseBtn();
        mPager = findViewById(R.id.pager);
        // A limit of 2 covers both pages, so the ViewPager keeps both alive. As a result, each
        // page's request is normally sent once per dialog rather than on every swipe.
        mPager.setOffscreenPageLimit(2);
        mTabs = findViewById(R.id.tabs);
    }

    /**
     * Builds the two history pages on demand. Each page view is returned as its own key object,
     * which is why isViewFromObject compares by identity.
     */
    private class HistoryPagerAdapter extends PagerAdapter {

        private final Context mContext;

        public HistoryPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(((View) object));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.live_game_crystal_history_view, container, false);
            String url;
            RequestBuilder.ResponseConsumer consumer;
            BaseRecyclerViewAdapter adapter;
            EmptyPlaceholderView empty = view.findViewById(R.id.empty);
            // Position 0 pairs the all-rounds adapter and parser with the draw-history endpoint;
            // any other position uses the personal ones. The consumer captures its page's adapter,
            // so the response refreshes the right list.
            if (position == 0) {
                adapter = new CrystalHistoryAdapter(mContext, mHistoryItems);
                consumer = (response) -> handleHistoryResponse(adapter, response);
                url = "https://api.example/crystal/draw/history";
            } else {
                adapter = new CrystalMyHistoryAdapter(mContext, mMyHistoryItems);
                consumer = response -> handleMyHistoryResponse(adapter, response);
                url = "https://api.example/crystal/draw/myhistory";
            }
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            // Shows a bottom-reached toast when the user keeps scrolling down past the end of the
            // list.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Holds the time of the last toast for this page. It starts at 0, so the first
                // bottom hit always shows a toast.
                private long mLastShowToastTime;

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls (dy > 0) that can no longer move down count, and the
                    // toast repeats at most once per 2000 ms. For example, after a toast at
                    // t=10000 ms, a scroll at 12000 ms is silent and one at 12001 ms shows the
                    // toast again.
                    if (dy > 0) {
                        if (!recyclerView.canScrollVertically(1)) {
                            long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - mLastShowToastTime > 2000) {
                                ToastUtils.Short("别滑了，到底了~");
                                mLastShowToastTime = currentTimeMillis;
                            }
                        }
                    }
                }
            });
            // Each instantiation issues its own request for the page it builds.
            loadData(url, empty, consumer);
            container.addView(view);
            return view;
        }

        private void handleMyHistoryResponse(BaseRecyclerViewAdapter adapter, BaseResponse response) {
            // Parses the feed list. If parsing yields null, nothing is appended, but loadData
            // still hides the placeholder and the list stays as it was.
            List<CrystalMyHistory> list = BaseResponseExKt.getListResponse(response, "feed", new TypeToken<List<CrystalMyHistory>>() {
            });
            if (list != null) {
                mMyHistoryItems.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }

        private void handleHistoryResponse(BaseRecyclerViewAdapter adapter, BaseResponse response) {
            // Each feed element is itself a list of gifts, matching one row of
            // CrystalHistoryAdapter.
            List<List<CrystalHistory>> lists = BaseResponseExKt.getListResponse(response, "feed", new TypeToken<List<List<CrystalHistory>>>() {
            });
            if (lists != null) {
                mHistoryItems.addAll(lists);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadData(String url, EmptyPlaceholderView view, RequestBuilder.ResponseConsumer consumer) {
        // Shows the placeholder's progress bar before sending, then runs the page's consumer on
        // success and hides the placeholder. On failure, the placeholder offers a retry.
        RequestBuilder.url(url)
                .method(Request.Method.GET)
                .lifecycle(this)
                .onPreExecute(() -> view.showProgressBar())
                .onSuccess((RequestBuilder.ResponseConsumer) response -> {
                    if (consumer != null) {
                        consumer.call(response);
                    }
                    view.hide();
                })
                .onFailed((errorNo, errorMsg) -> showLoadError(view, url, consumer, errorNo, errorMsg))
                .request();
    }

    private void showLoadError(EmptyPlaceholderView view, String url, RequestBuilder.ResponseConsumer consumer, int errorNo, String errorMsg) {
        // The retry action calls loadData with the same url, placeholder and consumer, so a retry
        // behaves like the first load, progress bar included.
        view.setEmptyTextAndAction(R.string.live_load_fail, view1 -> retryLoad(url, view, consumer, view1));
    }

    private void retryLoad(String url, EmptyPlaceholderView view, RequestBuilder.ResponseConsumer consumer, View view1) {
        loadData(url, view, consumer);
    }
}
