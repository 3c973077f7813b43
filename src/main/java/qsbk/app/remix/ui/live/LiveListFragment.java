/*
 * Shows the main live tab and, on each first page, folds extra response data into the inherited
 * item list mData: a banner header, an optional ovo entry at an index sent by the server, and a
 * recommend row built from the hot_newanchor list. It then may show a one-time newbie guide
 * through a chain of delayed posts on mRecyclerView: guideLiveOrOvo posts a scroll to the top
 * after 100 ms, and guideScrollToTop posts showGuideAfterScroll after 400 ms. showGuideAfterScroll
 * finds an anchor among the first two data items and opens an overlay whose controller is kept so
 * later calls can skip or remove it. Refreshes while visible also log a page visit and request a
 * start-up popup. Clicks log stats with positions corrected for the recommend row.
 */
package qsbk.app.remix.ui.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.OvoEntry;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import app.core.stat.StatLogger;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.BannerJumpHelper;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.BannerView;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.stat.OvoStats;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.utils.GuideHighlightUtils;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.utils.RecyclerViewScrollHelper;
import qsbk.app.live.widget.LiveStartUpDialog;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.model.VideoList;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.remix.util.AppRouter;

public class LiveListFragment extends BaseLiveListFragment {
    private static final String TAG = "LiveListFragment";

    protected BannerView mBannerView;
    /**
     * Holds the banners of the last first-page response that had data; guideScrollToTop uses its
     * emptiness to decide whether a header row sits in front of the data rows.
     */
    protected final List<Banner> mBanners = new ArrayList<>();
    /**
     * Inflated once in initBannerView, but handed to the adapter only when a response actually
     * carries banners.
     */
    protected View mHeaderView;

    /**
     * 推荐列表在mData中的位置，-1表示没有
     */
    private int mRcmdListIndex = -1;
    /**
     * Set again on each first-page response; guideLiveOrOvo uses it to skip the guide when only
     * the ovo step is left and the response had no entry.
     */
    private boolean mHasOvoEntry = false;
    /**
     * Set as soon as the popup request is sent, not when it answers, so the request goes out at
     * most once per fragment instance even if it fails.
     */
    private boolean mStartUpWindowShowed = false;

    /**
     * 对应直播项的guide
     */
    private Controller mGuideLiveController;
    /**
     * 对应OvoEntry的guide
     */
    private Controller mGuideOvoController;
    /**
     * Kept so that a new post can remove the pending one first.
     */
    private Runnable mGuideRunnable;
    /**
     * Created once and then reused, so removeCallbacks always matches the posted instance.
     */
    private Runnable mGuideScrollToTopRunnable;

    @Override
    protected void initView() {
        super.initView();
        initBannerView();
        initRecyclerView();
    }

    @Override
    public String getTabIndex() {
        return "livelist";
    }

    @Override
    protected String getTitle() {
        return getString(R.string.grid_pager_live);
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.videoapp.example/v1/live/stream/list";
    }

    @Override
    protected String getStatLiveOrigin(int position) {
        return "直播列表";
    }

    @Override
    protected int getStatLivePosition(int position) {
        // The position is a data index (the header is already left out), so one is added, e.g.
        // data index 0 becomes stat position 1.
        position++;
        // Positions after the recommend list do not count its slot
        if (mRcmdListIndex != -1 && position > mRcmdListIndex) position -= 1;
        // Example with mRcmdListIndex 4: data index 3 gives 4, and data index 5 gives 6 then 5, so
        // the live items on both sides of the row keep consecutive numbers.
        return position;
    }

    /**
     * The helper is only used to bring the list back to position 0 before the guide looks for an
     * anchor.
     */
    private void initRecyclerView() {
        mGuideScrollHelper = new RecyclerViewScrollHelper(mRecyclerView);
    }

    /**
     * Only the recommend row is handled here, because its lives sit in a nested horizontal list
     * whose visible items are logged separately.
     */
    @Override
    protected void statHorizontalListVisit(NewestAdapter.AdapterItem item, RecyclerView recyclerView) {
        if (item.isRcmdLiveType()) {
            mAdapter.resetRcmdList(false);
            mAdapter.statRcmdLiveVisible(recyclerView, item.getListItem());
        }
    }

    /**
     * Order matters: the ovo entry goes in at its server index before the recommend row goes in at
     * index 4, so the row's index already counts the entry. The guide runs last, so it sees the
     * final mData.
     */
    @Override
    protected void addExtraData(BaseResponse data) {
        if (mPage == 1) {
            addBanner(data);
            addOvoEntry(data);
            addRecommends(data);
            guideLiveOrOvo();
        }
    }

    /**
     * When the list is empty, mBanners stays cleared and the header is not attached, so
     * guideScrollToTop uses no header offset.
     */
    private void addBanner(BaseResponse data) {
        if (data == null) {
            RemixLogger.d(TAG, "addBanner: data is null, return");
            return;
        }

        mBanners.clear();
        List<Banner> banners = BaseResponseExKt.getListResponse(data, "banners", new TypeToken<List<Banner>>() {
        });
        if (banners == null || banners.isEmpty()) {
            RemixLogger.d(TAG, "addBanner: banners is null or empty, return");
            return;
        }

        mBanners.addAll(banners);
        mBannerView.handleBanner(mBanners);
        mAdapter.setHeaderView(mHeaderView);
    }

    private void addOvoEntry(BaseResponse data) {
        if (data == null) {
            RemixLogger.d(TAG, "addOvoEntry: data is null, return");
            return;
        }

        OvoEntry ovoEntry = BaseResponseExKt.getResponse(data, "ovo_enter", new TypeToken<OvoEntry>() {
        });
        mHasOvoEntry = ovoEntry != null;
        if (!mHasOvoEntry) {
            RemixLogger.d(TAG, "addOvoEntry: OvoEntry is null");
            return;
        }
        // ovoEntry.index comes from the response. An index past the end of mData appends the
        // entry instead.
        mData.add(Math.min(ovoEntry.index, mData.size()), NewestAdapter.wrapOvoEntry(ovoEntry));
    }

    /**
     * The row is inserted last, so mRcmdListIndex stays equal to its real position in mData for
     * getStatLivePosition.
     */
    private void addRecommends(BaseResponse data) {
        if (data == null) {
            RemixLogger.d(TAG, "addRecommends: data is null, return");
            return;
        }

        List<Video> recommends = BaseResponseExKt.getListResponse(data, "hot_newanchor", new TypeToken<List<Video>>() {
        });
        if (recommends == null || recommends.isEmpty()) {
            RemixLogger.d(TAG, "addRecommends: recommends is null or empty, and return");
            mRcmdListIndex = -1;
            return;
        }

        // The row needs more than four items already in mData. Example: with five items (four
        // lives and the ovo entry), the row becomes the fifth item at index 4. With four or fewer
        // items it is dropped and stat positions are not shifted.
        if (4 < mData.size()) {
            mRcmdListIndex = 4;
            mData.add(mRcmdListIndex, NewestAdapter.wrapListItem(new VideoList(6, recommends)));
        } else mRcmdListIndex = -1;
    }

    private RecyclerViewScrollHelper mGuideScrollHelper;

    /**
     * Returns early in four cases: both guides are done (any overlay still up is removed), only
     * the ovo guide is left but no entry was in the response, an overlay is still showing, or
     * there is no list or data. Otherwise it schedules the scroll-then-show chain.
     */
    private void guideLiveOrOvo() {
        final Context context = getContext();

        if (GuideManager.isLiveAndOvoGuided(context)) {
            resetOvoGuide();
            resetLiveGuide();
            RemixLogger.d(TAG, "guideLiveOrOvo: Ovo and List had guided, return");
            return;
        }

        // True when the live guide was already shown but the ovo guide was not.
        boolean outdated = GuideManager.isLiveGuided(context) && !GuideManager.isOvoGuided(context);
        if (outdated && !mHasOvoEntry) {
            RemixLogger.e(TAG, "guideLiveOrOvo: Ovo is not guide, and has not OvoEntry, return");
            return;
        }

        // A non-null controller means an overlay is still on screen, and a second one would stack
        // on top of it.
        if (mGuideOvoController != null || mGuideLiveController != null) {
            RemixLogger.d(TAG, "guideLiveOrOvo: Controllers is not null, return");
            return;
        }

        if (mRecyclerView == null || CollectionUtils.isNullOrEmpty(mData)) {
            RemixLogger.d(TAG, "guideLiveOrOvo: mRecyclerView is null or mData is empty, return");
            return;
        }

        if (mGuideScrollToTopRunnable == null) {
            mGuideScrollToTopRunnable = () -> guideScrollToTop(context);
        }

        // Removing before posting (the guide's run too, when the scroll already ran) collapses
        // repeated calls from refreshes and visibility changes into one pending run.
        mRecyclerView.removeCallbacks(mGuideScrollToTopRunnable);
        mRecyclerView.removeCallbacks(mGuideRunnable);
        mRecyclerView.postDelayed(mGuideScrollToTopRunnable, 100);
    }

    private void guideScrollToTop(Context context) {
        // With banners, the header is child 0, so data item i is child i + 1.
        int offset = CollectionUtils.isNotNullAndEmpty(mBanners) ? 1 : 0;
        int count = mRecyclerView.getChildCount();
        // At least offset + 1 children are needed. Example: with a header and only one child,
        // offset 1 > 0 holds and there is no data row to anchor to.
        if (offset > count - 1) {
            RemixLogger.e(TAG, "guildScrollToTop: offset(%d) > count(%d) - 1, and return", offset, count);
            return;
        }

        mGuideScrollHelper.scrollToPosition(0);

        mRecyclerView.removeCallbacks(mGuideRunnable);
        // Rebuilt on every call, so offset and count match the current layout.
        mGuideRunnable = () -> showGuideAfterScroll(context, offset, count);
        // The anchor lookup runs 400 ms after the scroll request and uses the child count taken
        // before it.
        mRecyclerView.postDelayed(mGuideRunnable, 400);
    }

    private void showGuideAfterScroll(Context context, int offset, int count) {
        // The fragment may have been hidden while the delayed run was pending.
        if (!isVisibleToUser()) return;

        Pair<Boolean, View> anchorViewPair = findGuideAnchorView(context, offset, count);
        if (anchorViewPair != null) {
            guideLiveOrOvo(anchorViewPair.first, anchorViewPair.second);
        } else {
            RemixLogger.e(TAG, "guildScrollToTop: anchorViewPair is null, and return");
        }
    }

    /**
     * Returns whether the anchor is the ovo entry, together with its child view, or null. The ovo
     * guide takes precedence, and the search falls back to a live item only if that guide is done
     * or no entry is found. Only data indexes 0 and 1 are checked, capped by count; for example,
     * data index 1 under a banner header is child 2.
     */
    private Pair<Boolean, View> findGuideAnchorView(Context context, int offset, int count) {
        boolean isOvo = false;
        View anchorView = null;

        // Search OvoEntry in first/second item
        if (!GuideManager.isOvoGuided(context)) {
            int end = Math.min(2, count);
            for (int i = 0; i < end; i++) {
                NewestAdapter.AdapterItem bean = CollectionUtils.get(mData, i);
                if (bean != null && bean.isOvoEntryType()) {
                    anchorView = mRecyclerView.getChildAt(i + offset);
                    isOvo = true;
                    break;
                }
            }
        }
        // Search live item in first/second item
        if (anchorView == null && !GuideManager.isLiveGuided(context)) {
            int end = Math.min(2, count);
            for (int i = 0; i < end; i++) {
                NewestAdapter.AdapterItem bean = CollectionUtils.get(mData, i);
                if (bean != null && bean.isLiveTypeUncertainly()) {
                    anchorView = mRecyclerView.getChildAt(i + offset);
                    isOvo = false;
                    break;
                }
            }
        }

        if (anchorView == null) {
            return null;
        }

        anchorView.setFocusable(true);
        anchorView.setFocusableInTouchMode(true);
        anchorView.requestFocus();
        return new Pair<>(isOvo, anchorView);
    }

    @SuppressLint("InflateParams")
    private void initBannerView() {
        // Inflated without a parent, so the root's layout params come from the container the
        // adapter places it in.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.live_header_view, null);
        mHeaderView.findViewById(R.id.search_lin).setOnClickListener(this::onSearchClick);
        mBannerView = mHeaderView.findViewById(R.id.banner_view);
        mBannerView.bindRefreshView(mRecyclerView);
        mBannerView.setOnBannerViewItemClickListener(this::onBannerClick);
    }

    private void onSearchClick(View view) {
        com.bytedance.applog.tracker.Tracker.onClick(view);
        AppRouter.toSearchUser(getActivity());
    }

    private void onBannerClick(View view, Banner banner) {
        BannerJumpHelper.handleBannerClickJump(getActivity(), banner);
    }

    /**
     * Builds a single-page guide that highlights anchorView as a rounded rectangle, with the
     * guide_live layout placed relative to it; the bubble image and the label differ for ovo and
     * live. Taps elsewhere do not close it, so it ends through onGuideClick or the reset methods.
     */
    private void guideLiveOrOvo(boolean isOvo, View anchorView) {
        final int margin = DisplayUtils.dp2Px(2);
        final int paddingBottom = DisplayUtils.dp2Px(10);
        final int anchor_width = anchorView.getWidth();
        final int anchor_height = anchorView.getHeight();
        final int guide_width = anchor_width + DisplayUtils.dp2Px(34);
        final int guide_height = DisplayUtils.dp2Px(180);
        // These feed the centering margin below. Example at density 2: a 500 px anchor and a 284
        // px bubble give (500 - 284) / 2 = 108 px; a bubble wider than the anchor gives a negative
        // margin.
        final int bubble_w = DisplayUtils.dp2Px(142);
        final int bubble_h = DisplayUtils.dp2Px(52);
        // center bubble with anchorView
        final int bubble_left_margin = (anchor_width - bubble_w) / 2;

        final HighlightOptions options = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_live, Gravity.BOTTOM, -anchor_height - bubble_h - margin) {
                    @Override
                    protected void onLayoutInflated(View layout, Controller controller) {
                        ViewGroup.LayoutParams params;
                        params = layout.getLayoutParams();
                        params.width = guide_width;
                        layout.setLayoutParams(params);

                        ImageView iv_bubble = layout.findViewById(R.id.live_guide_iv_bubble);
                        iv_bubble.setImageResource(isOvo ? R.drawable.ic_guide_ovo : R.drawable.ic_guide_live);

                        params = iv_bubble.getLayoutParams();
                        ((FrameLayout.LayoutParams) params).leftMargin = bubble_left_margin;
                        iv_bubble.setLayoutParams(params);
                    }
                }).setOnHighlightDrewListener((canvas, rectF) -> {
                    GuideHighlightUtils.drawHighlight(canvas, rectF, paddingBottom, margin);
                }).setOnClickListener(view -> onGuideClick(isOvo, anchorView, view))
                .isFetchLocationEveryTime(true).build();

        final GuidePage pageBuilder = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, HighLight.Shape.ROUND_RECTANGLE, paddingBottom, options)
                .setEverywhereCancelable(false);

        final Activity context = getActivity();
        // alwaysShow(true) leaves the show decision to the GuideManager checks in guideLiveOrOvo
        // rather than to the library's label-based count.
        final Controller controller = NewbieGuide.with(this)
                .setLabel(isOvo ? "guide_ovo" : "guide_live").alwaysShow(true)
                .anchor(context.getWindow().getDecorView()).addGuidePage(pageBuilder).show();

        // The stored controller is what guideLiveOrOvo checks before showing another overlay, and
        // what the reset methods remove.
        if (isOvo) {
            mGuideOvoController = controller;
            GuideHighlightUtils.stateOvoGuide("show");
        } else {
            mGuideLiveController = controller;
            GuideHighlightUtils.stateLiveRoomGuide("show");
        }
    }

    /**
     * Marks that guide done, removes the overlay and logs an enter event, then clicks the anchor
     * so the tap on the overlay also acts on the item below.
     */
    private void onGuideClick(boolean isOvo, View anchorView, View guide) {
        com.bytedance.applog.tracker.Tracker.onClick(guide);
        if (isOvo) {
            GuideManager.setOvoGuided(getContext());
            dismissOvoGuide();
            GuideHighlightUtils.stateOvoGuide("enter");
        } else {
            GuideManager.setLiveGuided(getContext());
            resetLiveGuide();
            GuideHighlightUtils.stateLiveRoomGuide("enter");
        }
        anchorView.performClick();
    }

    /**
     * Only ovo entries react in this override; other adapter items do nothing.
     */
    @Override
    protected void clickItem(NewestAdapter.AdapterItem item, View anchorView, int position) {
        if (item.isOvoEntryType()) {
            clickOvoEntry();
        }
    }

    /**
     * The ovo flow is started through MainActivity; in any other host the click is only logged.
     */
    private void clickOvoEntry() {
        final FragmentActivity context = getActivity();
        if (context instanceof MainActivity) {
            ((MainActivity) context).startOvoDistinguishGender();
            // 点击ovo入口
            OvoStats.statOvoRoomClick();
        } else RemixLogger.d(TAG, "clickOvoEntry: activity is not instance of MainActivity");
    }

    /**
     * Logs the click, opens the room and drops any ovo guide. It then passes LiveHelper the live
     * items filtered from mData, the clicked video and this tab's URL.
     */
    @Override
    protected void clickItem(Video video, View anchorView, int position) {
        String origin = statLiveClick(video, anchorView, position);
        UserInfoHelper.toLive(getActivity(), video, getTabIndex(), position, 1009, origin);
        resetOvoGuide();

        LiveHelper.cacheLoadSwitchLives(NewestAdapter.filterLives(mData), video, getRequestUrl());
    }

    /**
     * The data index is converted once, and both the click log and the extra JSON carry the
     * converted number. Example: data index 6 with the recommend row at 4 is reported as 6.
     */
    private String statLiveClick(Video video, View anchorView, int position) {
        String oldOrigin = getStatLiveOrigin(position);
        int oldPosition = getStatLivePosition(position);
        LiveStat.statLiveClick(oldOrigin, video, isVideoPlaying(anchorView), oldPosition);
        return LiveStat.generateLiveClickExtraJson(getStatLiveOrigin(oldPosition), oldPosition);
    }

    /**
     * Each refresh while visible re-runs the guide check and the visit log. The popup request
     * itself is sent at most once.
     */
    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        if (isVisibleToUser()) {
            guideLiveOrOvo();
            statLivePagerVisit();
            requestStartUpWindow();
        }
    }

    /**
     * Lets a subclass run the base refresh without the guide, stat and popup steps added above.
     */
    protected void superForceRefreshIfNeed() {
        super.forceRefreshIfNeed();
    }

    private void statLivePagerVisit() {
        if (!AppSettings.INSTANCE.getRcmdFollow() && UserInfoHelper.get().isLogin()) {
            // 首页直播列表页访问
            StatLogger.onEvent("mobile_home_page_visit");
        }
    }

    /**
     * Only a showing ovo guide is removed on stop. A live guide stays until it is clicked or until
     * both guides are marked done.
     */
    @Override
    public void onStop() {
        super.onStop();
        RemixLogger.d(TAG, "onStop() called");

        resetOvoGuide();
    }

    // =============================================================================================

    private void requestStartUpWindow() {
        if (mStartUpWindowShowed) return;
        RequestBuilder.url("https://live.videoapp.example/v1/startup/popupWindow").tag("start_up_window")
                .isSilent(true).onSuccess(this::handleStartUpWindow).request();
        mStartUpWindowShowed = true;
    }

    /**
     * The popup is shown only if popup_url is non-empty, the tab is still visible when the reply
     * arrives, and both guides are done, so it waits until the newbie guides have been completed.
     * Separately, a non-empty openScreenPics value is saved in AppSettings.
     */
    private void handleStartUpWindow(JSONObject object) {
        final JSONObject popupWindow = object.optJSONObject("popupwindow");
        if (popupWindow != null) {
            String popupUrl = popupWindow.optString("popup_url");
            if (!TextUtils.isEmpty(popupUrl) && isVisibleToUser() &&
                    GuideManager.isLiveAndOvoGuided(getContext())) {
                new LiveStartUpDialog(getActivity(), popupUrl).show();
            }
        }

        String url = object.optString("openScreenPics");
        if (!TextUtils.isEmpty(url)) {
            AppSettings.INSTANCE.setOpenScreen(url);
        }
    }

    // =============================================================================================

    private void resetLiveGuide() {
        // Any exception from remove() is swallowed; the field is cleared only when remove()
        // returns normally.
        if (mGuideLiveController != null) {
            try {
                mGuideLiveController.remove();
                mGuideLiveController = null;
                RemixLogger.d(TAG, "resetLiveGuide() called");
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Unlike resetLiveGuide, the field is cleared even when removal fails, because dismissOvoGuide
     * swallows the exception.
     */
    private void resetOvoGuide() {
        if (mGuideOvoController != null) {
            dismissOvoGuide();
            mGuideOvoController = null;
            RemixLogger.d(TAG, "resetOvoGuide() called");
        }
    }

    /**
     * Removes the overlay but keeps the controller. onGuideClick uses it for the ovo case, and
     * resetOvoGuide adds the clearing.
     */
    private void dismissOvoGuide() {
        try {
            if (mGuideOvoController != null) {
                mGuideOvoController.remove();
            }
        } catch (Exception ignore) {
        }
    }
}
