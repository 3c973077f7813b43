/*
 * Live-room gift picker panel built on GiftBox: a ViewPager with one page per gift category, a tab
 * indicator bound to it, a send-count label and a user level and experience bar. getGiftList turns
 * one category's gift ids into the GiftData list a page shows, hiding zero-count free and bag
 * gifts, marking locked and selected state and putting matching special gifts in front.
 * notifyDataSetChanged pushes fresh lists into the attached pages, or only records that a sync
 * happened while the box is hidden. requestBalance fetches level experience, which onUpdateLevel
 * and onUpdateSendGiftExp draw as primary and secondary progress. show(categoryId, giftId,
 * continuouslySelect) switches page and, 100 ms later, checks and scrolls to the chosen gift.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import app.core.user.UserInfoHelper;
import qsbk.app.core.ext.ViewExt;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.MagicIndicatorFactory;
import qsbk.app.core.utils.NumberFormatUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ImageScaleType;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.widget.ExpProgressView;

public class LiveGiftBox extends GiftBox {
    public static final String TAG = "gift";

    protected SimpleDraweeView bgGiftBox;
    private GiftBoxPagerAdapter mGiftViewPagerAdapter;
    private MagicIndicator mTabs;
    private ViewPager mViewPager;
    /**
     * Id of the selected page's GiftCategory, set in onPageSelected; 0 means not set yet, and
     * tryToGetCurrentCategoryId then reads the pager's current item instead.
     */
    private long mCurrentCategoryId;
    /**
     * Set by setRefreshWhenSelectBag and used up the next time the category 6 page is selected,
     * which then rebuilds the whole pager rather than only clearing gift checks.
     */
    private boolean mRefreshWhenSelectBag = false;
    private View mGiftBagTips;
    private ImageView ivNoble;
    private int mCurrentGiftPosition;
    private TextView tvLevelProgress;
    private TextView tvUserLevel;
    private ExpProgressView expProgressView;
    protected TextView tvExp;
    protected TextView tvSendCount;

    /**
     * The three experience values feed onUpdateLevel: with progress 40 and add 15 the bar shows
     * primary 40 and secondary 55; the max defaults to 100 so the bar has a nonzero range before
     * requestBalance answers.
     */
    private int mLevelExpProgress = 0;// 当前等级经验
    private int mLevelExpMax = 100;// 升级所需经验
    private int mLevelExpAdd = 0;// 送一个礼物的经验

    public LiveGiftBox(Context context) {
        super(context);
    }

    public LiveGiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveGiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GiftBoxPagerAdapter getAdapter() {
        return this.mGiftViewPagerAdapter;
    }

    public long getCurrentCategoryId() {
        return this.mCurrentCategoryId;
    }

    public int getCurrentGiftPosition() {
        return this.mCurrentGiftPosition;
    }

    @Override
    protected int getGiftCategory() {
        return this.tryToGetCurrentCategoryId();
    }

    public List<Object> getGiftList(int position) {
        List<Object> result = new ArrayList<>();
        // An out-of-range position or a null category yields an empty list. The method also has a
        // side effect: it may clear or replace mCurrentGift.
        if (position >= 0 && this.mItems.size() > position) {
            GiftCategory category = (GiftCategory) this.mItems.get(position);
            if (category == null) {
                return result;
            }

            TemplateUtils configInstance = this.getConfigInstance();
            List<Long> ids = category.giftIds;
            if (ids != null) {
                // The selected id is taken once before the loop, so clearing mCurrentGift inside
                // the loop does not change what later items are compared against.
                long currentGiftId = 0;
                if (mCurrentGift != null) {
                    currentGiftId = mCurrentGift.getId();
                }
                for (long id : ids) {
                    GiftData data = configInstance.getGiftDataById(id);
                    if (data == null) {
                        // 礼物本地数据不存在
                        continue;
                    }
                    // Free gifts and every gift in category 6 depend on a stored count; a count of
                    // 0 drops the gift from the page.
                    if (data.isFreeGift() || category.id == 6) {
                        // 免费礼物 & 礼物包 需要判断当前数量
                        int count = configInstance.getGiftCountById(data.getId());
                        if (count == 0) {// 数量为0，直接不显示
                            // When the dropped gift was the selected one, the selection is cleared
                            // and setGiftSendBtnBg runs, which here also hides tvSendCount because
                            // mCurrentGift is now null.
                            if (data.getId() == currentGiftId) {
                                mCurrentGift = null;
                                setGiftSendBtnBg();
                            }
                            continue;
                        }
                    }
                    List<Long> mLockedGiftIds = category.lockedGiftIds;
                    // A gift counts as unlocked when the category has no locked list or its id is
                    // not in that list.
                    data.isUnlocked = mLockedGiftIds == null || !mLockedGiftIds.contains(id);
                    if (id == currentGiftId) {// 更新当前选中的礼物
                        RemixLogger.i(TAG, "getGiftList 更新礼物数据后，选中的礼物数据更新 giftId=" + id);
                        // The selection is pointed at the GiftData instance just read from config,
                        // so later reads of mCurrentGift see the refreshed data.
                        mCurrentGift = data;
                    }
                    // selected is set for every item in the list, which clears flags left over
                    // from an earlier build.
                    data.selected = (data.getId() == currentGiftId);
                    result.add(data);
                }
            }

            // 活动礼物处理
            if (this.mSpecialGifts != null) {
                Iterator iterator = this.mSpecialGifts.iterator();
                while (iterator.hasNext()) {
                    GiftData data = (GiftData) iterator.next();
                    if (data.classifyId == category.id) {
                        data = configInstance.getGiftDataById(data.giftId);
                        if (data != null && !result.contains(data)) {
                            result.add(0, data);
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_gift_box;
    }

    public int getSendCount() {
        // Text made only of digits is parsed; any other text, such as "1,000", gives 1.
        String sendCount = tvSendCount.getText().toString();
        if (TextUtils.isDigitsOnly(sendCount)) {
            return Integer.parseInt(sendCount);
        }
        return 1;
    }

    public ViewPager getViewPager() {
        return this.mViewPager;
    }

    @Override
    protected void initGiftBox() {
        this.bgGiftBox = this.findViewById(R.id.bg_gift_box);
        this.expProgressView = this.findViewById(R.id.exp_user_exp);
        this.tvLevelProgress = this.findViewById(R.id.tv_level_progress);
        this.tvExp = this.findViewById(R.id.tv_exp);
        this.tvUserLevel = this.findViewById(R.id.tv_user_lv);
        this.ivNoble = this.findViewById(R.id.iv_noble);
        // The noble icon is always made visible here, and its click opens NobleActivity.
        this.ivNoble.setVisibility(View.VISIBLE);
        this.ivNoble.setOnClickListener((view) -> onNobleClick(view));

        this.mGiftBagTips = this.findViewById(R.id.gift_bag_tips);
        this.mGiftViewPagerAdapter = new GiftBoxPagerAdapter(this, this.getGiftType());
        this.mViewPager = this.findViewById(R.id.gift_pager);
        // Only one page on each side stays attached; notifyDataSetChanged and onPageSelected reach
        // only those attached children.
        this.mViewPager.setOffscreenPageLimit(1);
        this.mViewPager.setAdapter(this.mGiftViewPagerAdapter);
        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting category 6 hides the bag tip and stores that it was shown, so show()
                // will not display it again.
                mCurrentCategoryId = ((GiftCategory) LiveGiftBox.this.mItems.get(position)).id;
                if (mCurrentCategoryId == 6 && mGiftBagTips.getVisibility() == VISIBLE) {
                    mGiftBagTips.setVisibility(GONE);
                    AppSettings.INSTANCE.setLiveGiftBagTipsShowed(true);
                }

                // A pending bag refresh rebuilds every page through the pager adapter; otherwise
                // each attached page's GiftBoxAdapter clears its checks, given the current gift.
                if (LiveGiftBox.this.mRefreshWhenSelectBag && mCurrentCategoryId == 6) {
                    LiveGiftBox.this.mRefreshWhenSelectBag = false;
                    LiveGiftBox.this.mGiftViewPagerAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < LiveGiftBox.this.mViewPager.getChildCount(); ++i) {
                        View child = LiveGiftBox.this.mViewPager.getChildAt(i);
                        if (child != null) {
                            View rv = child.findViewById(R.id.recycler_view);
                            if (rv instanceof RecyclerView) {
                                RecyclerView.Adapter adapter = ((RecyclerView) rv).getAdapter();
                                if (adapter instanceof GiftBoxAdapter) {
                                    ((GiftBoxAdapter) adapter).clearGiftCheck(LiveGiftBox.this.mCurrentGift);
                                }
                            }
                        }
                    }
                }
            }
        });
        this.mTabs = this.findViewById(R.id.tab_layout);
        // The balance switch is on only when the package config flag equals 1.
        this.mBalanceSwitchOn = AppSettings.INSTANCE.getConfigGiftPackageOn() == 1;
        this.tvSendCount = this.findViewById(R.id.tv_send_count);
        this.tvSendCount.setOnClickListener((view) -> onSendCountClick(view));
        // Background loading waits 1000 ms after setup.
        this.postDelayed(() -> {
            this.loadBackground();
        }, 1000);
    }

    @Override
    public void notifyDataSetChanged(boolean force) {
        // A pending force is kept in mForceRefresh while hidden. A hidden box, or one with no
        // pager adapter yet, only marks mGiftResSyncCompleted true.
        RemixLogger.d(TAG, "notifyDataSetChanged force " + force + ", showing " + this.isShowing());
        this.mForceRefresh = force || (this.mGiftResSyncCompleted && this.mForceRefresh);
        if (this.mGiftViewPagerAdapter != null && this.isShowing()) {
            // Showing and having an adapter consumes the deferred sync, so the flag is reset
            // before the refresh.
            this.mGiftResSyncCompleted = false;
            // No attached pages means none were built yet, so the pager adapter is refreshed and
            // the tab indicator is built from scratch.
            if (this.mViewPager.getChildCount() <= 0) {
                RemixLogger.e(TAG, "notifyDataSetChanged pager is empty");
                this.mGiftViewPagerAdapter.notifyDataSetChanged();
                this.initIndicator();
            } else {
                for (int i = 0; i < this.mViewPager.getChildCount(); ++i) {
                    View rootView = this.mViewPager.getChildAt(i);
                    if (rootView != null && rootView.getTag() != null) {
                        // Each page root carries its page index as its tag; checkGiftAndScroll
                        // looks pages up by that same tag.
                        int pagerIndex = (int) rootView.getTag();
                        RemixLogger.e(TAG, "notifyDataSetChanged pager " + pagerIndex + " found");
                        RecyclerView rv = rootView.findViewById(R.id.recycler_view);
                        if (rv == null) {
                            RemixLogger.e(TAG, "notifyDataSetChanged pager " + pagerIndex + " recyclerView is null");
                        } else {
                            GiftBoxAdapter adapter = (GiftBoxAdapter) rv.getAdapter();
                            if (adapter == null) {
                                RemixLogger.e(TAG, "notifyDataSetChanged pager " + pagerIndex + " adapter is null");
                            } else {
                                // force replaces the adapter's items in place with a fresh
                                // getGiftList for that page; without force the existing items are
                                // only rebound.
                                if (force) {
                                    List<Object> items = adapter.getItems();
                                    if (items != null) {
                                        items.clear();
                                        items.addAll(this.getGiftList(pagerIndex));
                                        RemixLogger.e(TAG, "notifyDataSetChanged pager " + pagerIndex + " adapter refresh items");
                                    } else {
                                        RemixLogger.e(TAG, "notifyDataSetChanged pager " + pagerIndex + " adapter items is null");
                                    }
                                }

                                adapter.notifyDataSetChanged();
                                RemixLogger.e(TAG, "notifyDataSetChanged pager " + pagerIndex + " adapter notify data set changed");
                            }
                        }
                    } else {
                        RemixLogger.e(TAG, "notifyDataSetChanged pager " + i + " view root is null");
                    }
                }
            }
        } else {
            this.mGiftResSyncCompleted = true;
        }
    }

    @Override
    public void onGiftItemClick(int position, GiftData giftData) {
        super.onGiftItemClick(position, giftData);
        // 根据是否选中显示经验bar，未选中隐藏
        onUpdateSendGiftExp(giftData.selected ? (int) giftData.getExpr() : 0);
        this.mCurrentGiftPosition = position;
    }

    public void onUpdateLevel() {
        //更新等级
        int level = AppHelper.getInstance().getUserInfoProvider().getLevel();
        LevelTextHelper.setLevelText(this.tvUserLevel, level, true);
        this.expProgressView.setMax(this.mLevelExpMax);
        this.expProgressView.setProgress(this.mLevelExpProgress);
        // The secondary band previews the experience one send would add on top of current
        // progress.
        this.expProgressView.setSecondaryProgress(this.mLevelExpProgress + this.mLevelExpAdd);
        // 更新距离升级
        long nextLevelNeed = this.mLevelExpMax - this.mLevelExpProgress;
        if (nextLevelNeed >= 100000000) {
            this.tvLevelProgress.setText(AppHelper.getString(R.string.live_gift_upgrade_yi, NumberFormatUtils.formatDecimal( nextLevelNeed / 100000000f)));
        } else if (nextLevelNeed >= 10000) {
            this.tvLevelProgress.setText(AppHelper.getString(R.string.live_gift_upgrade_wan, NumberFormatUtils.formatDecimal( nextLevelNeed / 10000f)));
        } else {
            this.tvLevelProgress.setText(AppHelper.getString(R.string.live_gift_upgrade, nextLevelNeed));
        }
    }

    public void onUpdateLevel(int levelExpProgress, int levelExpMax) {
        // Stores the new values and then redraws through onUpdateLevel.
        this.mLevelExpProgress = levelExpProgress;
        this.mLevelExpMax = levelExpMax;
        onUpdateLevel();
    }

    public void onUpdateSendCount(String count) {
        tvSendCount.setText(count);
    }

    public void onUpdateSendGiftExp(int gitExp) {
        this.mLevelExpAdd = gitExp;
        // A gift exp of 20 shows "+20" and a secondary progress of progress + 20; zero or less
        // empties the text and makes the secondary equal to the primary, so no band shows.
        if (gitExp > 0) {
            this.tvExp.setText(String.format("+%s", gitExp));
            this.expProgressView.setSecondaryProgress(this.mLevelExpProgress + this.mLevelExpAdd);
        } else {
            this.tvExp.setText("");
            this.expProgressView.setSecondaryProgress(this.mLevelExpProgress);
        }
    }

    @Override
    protected void requestBalance() {
        super.requestBalance();
        // After the base balance request, this fetches the user's level data with user_id as the
        // only parameter; on success the level goes to the user info provider and the max and
        // progress fields are replaced before redrawing.
        HttpClient.getInstance().get("https://live.example/user/expr", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map params = new HashMap<>();
                params.put("user_id", UserInfoHelper.getUserIdStr());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                int level = response.getSimpleDataInt("l");
                AppHelper.getInstance().getUserInfoProvider().setLevel(level);
                mLevelExpMax = response.getSimpleDataInt("a");
                mLevelExpProgress = response.getSimpleDataInt("e");
                onUpdateLevel();
            }
        }, "my_level", true);
    }

    @Override
    public void setBalanceView(long balance, long balanceSecond) {
        super.setBalanceView(balance, balanceSecond);
        // Each balance update also redraws the level bar from the stored experience fields.
        this.onUpdateLevel();
    }

    @Override
    protected void setGiftSendBtnBg() {
        super.setGiftSendBtnBg();
        // The count label is shown only while a gift is selected and that gift allows group
        // sending.
        this.tvSendCount.setVisibility(this.mCurrentGift != null && this.mCurrentGift.canGroupSend() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setGiftType(int type) {
        super.setGiftType(type);
        // The pager adapter is created in initGiftBox, so this override needs initGiftBox to have
        // run first.
        this.mGiftViewPagerAdapter.setGiftType(this.getGiftType());
    }

    public void setRefreshWhenSelectBag() {
        this.mRefreshWhenSelectBag = true;
    }

    public void show(long categoryId, long giftId, boolean continuouslySelect) {
        super.show();
        long categoryIdFirst;
        int categoryIndex;
        // The first jump goes to the requested category only when it differs from the current one
        // and is non-negative; the gift lookup below may move the pager again.
        if (this.mCurrentCategoryId != categoryId && categoryId >= 0) {
            for (int i = 0; i < this.mItems.size(); ++i) {
                if (categoryId == ((GiftCategory) this.mItems.get(i)).id) {
                    this.mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }

        categoryIdFirst = giftId;
        // A giftId of 0 selects the first gift id from config.
        if (giftId == 0) {
            categoryIdFirst = this.getConfigInstance().getFirstGiftId();
        }

        if (categoryIdFirst >= 0) {
            Pair<Long, Integer> categoryIndexPair = this.getConfigInstance().getGiftCategoryIndex(categoryIdFirst);
            // A negative index in the pair means the gift has no category, so the first gift id is
            // looked up instead.
            if (categoryIndexPair.second < 0) {
                categoryIdFirst = this.getConfigInstance().getFirstGiftId();
                categoryIndexPair = this.getConfigInstance().getGiftCategoryIndex(categoryIdFirst);
            }

            categoryIndex = categoryIndexPair.second;
            // The pair's index serves both as pager position and as the page tag that
            // checkGiftAndScroll looks for.
            this.mViewPager.setCurrentItem(categoryIndex);
            final long selectGiftId = categoryIndexPair.first;
            final int selectIndex = categoryIndexPair.second;
            // The check runs 100 ms later through postDelayedSafely; if the page with that tag is
            // still not attached, checkGiftAndScroll does nothing.
            ViewExt.postDelayedSafely(this, this, 100, () -> {
                return checkGiftAndScroll(selectIndex, selectGiftId, continuouslySelect);
            });
        }

    }

    @Override
    public void switchBgCorner(boolean smallCorner) {
        // Small corners use the drawable background; otherwise a plain color resource fills the
        // box.
        this.bgGiftBox.setBackgroundResource(smallCorner ? R.drawable.live_gift_box_bg : R.color.live_gift_box_bg);
    }

    public int tryToGetCurrentCategoryId() {
        long categoryId = this.mCurrentCategoryId;
        // With no stored id, the pager's current item is mapped to its category; any exception,
        // such as an empty mItems list, leaves 0. The result is narrowed to int.
        if (this.mCurrentCategoryId == 0L) {
            categoryId = 0L;

            try {
                int position = this.mViewPager.getCurrentItem();
                categoryId = ((GiftCategory) this.mItems.get(position)).id;
            } catch (Exception e) {
                // ignore
            }
        }

        return (int) categoryId;
    }

    private void onNobleClick(View view) {
        // The context is cast to LiveBaseActivity, so the box must be hosted by that activity for
        // the click to work.
        NobleActivity.launch(this.getContext(), ((LiveBaseActivity) this.getContext()).getAnchor());
    }

    private void onSendCountClick(View view) {
        LiveBaseActivity activity = (LiveBaseActivity) this.getContext();
        // Toggles the send-count popup: shows the option list when no popup is showing, otherwise
        // hides the one that is.
        if (!activity.isPopupListViewShowing()) {
            activity.mGiftSendPresenter.showSendCountOptionList(view);
        } else {
            activity.hidePopupListView();
        }
    }

    private void loadBackground() {
        String wallpaper = TemplateUtils.instance().getGiftBoxBackground();
        // An empty background value leaves the layout's default background in place.
        if (!TextUtils.isEmpty(wallpaper)) {
            this.bgGiftBox.getHierarchy().setActualImageScaleType(ImageScaleType.INSTANCE);
            this.bgGiftBox.setImageURI(wallpaper);
        }

    }


    /**
     * Returns Unit (always null here) to fit the Kotlin lambda passed to postDelayedSafely; any
     * Throwable is printed and swallowed.
     */
    private Unit checkGiftAndScroll(int index, long giftId, boolean continuouslySelect) {
        try {
            // index对应的是礼物类型
            View page = mViewPager.findViewWithTag(index);
            if (page == null) {
                return null;
            }
            RecyclerView rv = page.findViewById(R.id.recycler_view);
            GiftBoxAdapter adapter = (GiftBoxAdapter) rv.getAdapter();
            if (adapter != null) {
                GiftData data = getConfigInstance().getGiftDataById(giftId);
                if (data != null) {
                    // isOnlyChecked carries the continuouslySelect flag into the adapter; a null
                    // data is still passed to giftCheckAndScrollTo.
                    data.isOnlyChecked = continuouslySelect;
                }
                adapter.giftCheckAndScrollTo(data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showGiftBagTips(View view) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.mGiftBagTips.getLayoutParams();
            // The tip is placed 8 dp left of the tab's left edge; its bottom margin is screen
            // height minus the tab's top minus 10 dp, e.g. 2000 - 1200 - 30 = 770 px when 10 dp is
            // 30 px.
            lp.leftMargin = location[0] - DisplayUtils.dp2Px(8);
            lp.bottomMargin = DisplayUtils.getScreenExactHeight() - location[1] - DisplayUtils.dp2Px(10);
            this.mGiftBagTips.setLayoutParams(lp);
            this.mGiftBagTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        super.show();

        // The bag tip is offered only until it has been marked as shown, and only for the first
        // category 6 that has gift ids.
        if (!AppSettings.INSTANCE.getLiveGiftBagTipsShowed()) {
            int categoryCount = mItems.size();
            for (int index = 0; index < categoryCount; index++) {
                GiftCategory category = (GiftCategory) mItems.get(index);
                if (category.id != 6) {
                    continue;
                }
                if (category.giftIds == null || category.giftIds.isEmpty()) {
                    continue;
                }

                // The navigator's first child holds the tab views in page order, so the tab at the
                // category's index is the one the tip points to.
                ViewGroup container = (ViewGroup) mTabs.getChildAt(0);
                View infoView = container.getChildAt(index);
                // Waits 100 ms so the tab has been laid out before its screen position is read.
                postDelayed(() -> showGiftBagTips(infoView), 100);
                break;
            }
        }
    }

    private void initIndicator() {
        // init indicator
        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            // Tab count and titles come from the pager adapter, so the indicator matches the pages
            // it was built for.
            @Override
            public int getCount() {
                return mGiftViewPagerAdapter.getCount();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(LiveGiftBox.this.getContext());
                titleView.setId(index);
                titleView.setTextSize(14f);
                titleView.setNormalColor(context.getResources().getColor(R.color.transparent_50_percent_white));
                titleView.setSelectedColor(context.getResources().getColor(R.color.white));
                // Clicking a title moves the pager to that page, which in turn fires
                // onPageSelected.
                titleView.setOnClickListener(v -> selectPage(index, v));
                titleView.setText(getPageTitle(index));
                return titleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                return MagicIndicatorFactory.generate(context,
                        Color.WHITE,
                        DisplayUtils.dp2Px(6),
                        DisplayUtils.dp2Px(3));
            }

            public CharSequence getPageTitle(int position) {
                return mGiftViewPagerAdapter.getPageTitle(position);
            }

            private void selectPage(int position, View v) {
                mViewPager.setCurrentItem(position);
            }
        };
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(adapter);
        // Adjust mode spreads the tabs across the width; bind keeps the indicator in step with
        // pager scrolling and selection.
        navigator.setAdjustMode(true);
        mTabs.setNavigator(navigator);
        MagicIndicatorHelper.bind(mTabs, mViewPager);
    }
}
