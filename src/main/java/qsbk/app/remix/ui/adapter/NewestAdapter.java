/*
 * Backs a mixed-type grid feed of lives, videos, tab bars, follow lists, OVO entries and a flow
 * banner, where each row is an AdapterItem whose integer type picks a registered provider to draw
 * it. The static wrap* factories each build an AdapterItem with one type and at most one payload
 * field set, and getViewType hands that type to the provider delegate, which also keys its
 * providers by it. spanSizeOf stretches list-like and banner rows across the whole grid, while
 * lives and videos take one cell. Taps reach the external AdapterView listener only for the
 * playable types, and the static filter and index helpers scan an item list for its live or video
 * payloads.
 */
package qsbk.app.remix.ui.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.multi.MultiItemType;
import qsbk.app.core.adapter.base.multi.delegate.ItemViewDelegate;
import qsbk.app.core.adapter.base.multi.delegate.MultipleItemRvAdapter;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.OvoEntry;
import qsbk.app.core.model.User;
import qsbk.app.live.ui.list.BaseLiveProvider;
import qsbk.app.remix.R;
import qsbk.app.remix.model.IconTextItem;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.model.VideoList;
import qsbk.app.remix.ui.adapter.provider.EmptySpaceProvider;
import qsbk.app.remix.ui.adapter.provider.FollowEmptyProvider;
import qsbk.app.remix.ui.adapter.provider.FollowLiveProvider;
import qsbk.app.remix.ui.adapter.provider.FollowRecommendLiveProvider;
import qsbk.app.remix.ui.adapter.provider.LiveDelegateProvider;
import qsbk.app.remix.ui.adapter.provider.LiveDivOvoProvider;
import qsbk.app.remix.ui.adapter.provider.OvoEntryProvider;
import qsbk.app.remix.ui.adapter.provider.RcmdLiveProvider;
import qsbk.app.remix.ui.adapter.provider.TabBarProvider;
import qsbk.app.remix.ui.adapter.provider.VideoProvider;

/**
 * 最新页面Adapter
 */
public class NewestAdapter extends MultipleItemRvAdapter<NewestAdapter.AdapterItem, BaseViewHolder> {
    /**
     * Row model that pairs a view type with its payload; because the factories fill only the field
     * matching the type, getters for other payloads return null.
     */
    public static class AdapterItem implements MultiItemType {
        /**
         * Equals TYPE_LIVE, so an AdapterItem created without a factory reports itself as a live
         * row.
         */
        private static final int DEFAULT_ITEM_TYPE = 1;
        private int mItemType = DEFAULT_ITEM_TYPE;
        private Video mLive;
        private Video mVideo;
        private IconTextItem mBarItem;

        private FollowEmptyEntity mFollowEmptyEntity;
        private OvoEntry mOvoEntry;
        private VideoList mListItem;
        private Video mLiveDivOvo;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AdapterItem that = (AdapterItem) o;
            // Compares the type and every payload field, matching the fields hashCode hashes, so
            // items can serve as keys or be checked for duplicates.
            return mItemType == that.mItemType && Objects.equals(mLive, that.mLive) && Objects.equals(mVideo, that.mVideo) &&
                    Objects.equals(mBarItem, that.mBarItem) && Objects.equals(mOvoEntry, that.mOvoEntry) && Objects.equals(mListItem, that.mListItem) && Objects.equals(mFollowEmptyEntity, that.mFollowEmptyEntity) &&
                    Objects.equals(mLiveDivOvo, that.mLiveDivOvo);
        }

        public IconTextItem getBarItem() {
            return mBarItem;
        }

        public FollowEmptyEntity getFollowEmptyEntity() {
            return mFollowEmptyEntity;
        }

        @Override
        public int getItemType() {
            return mItemType;
        }

        public VideoList getListItem() {
            return mListItem;
        }

        public Video getLive() {
            return mLive;
        }

        public Video getLiveDivOvo() {
            return mLiveDivOvo;
        }

        public Video getLiveUncertainly() {
            // Checks mLive first, then mVideo, then mLiveDivOvo, which are the three payloads that
            // isLiveTypeUncertainly covers.
            return (mLive == null ? mVideo == null ? mLiveDivOvo : mVideo : mLive);
        }

        public OvoEntry getOvoEntry() {
            return mOvoEntry;
        }

        public Video getVideo() {
            return mVideo;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mItemType, mLive, mVideo, mBarItem, mOvoEntry, mListItem, mFollowEmptyEntity, mLiveDivOvo);
        }

        public boolean isBannerType() {
            return mItemType == NewestAdapter.TYPE_FLOW_BANNER;
        }

        public boolean isFollowEmptyType() {
            return mItemType == NewestAdapter.TYPE_FOLLOW_EMPTY;
        }

        public boolean isFollowLiveType() {
            return mItemType == NewestAdapter.TYPE_FOLLOW_LIVE;
        }

        public boolean isFollowRcmdLiveType() {
            return mItemType == NewestAdapter.TYPE_FOLLOW_RECOMMEND_LIVE;
        }

        public boolean isListItemType() {
            // These are the three types wrapListItem can produce when VideoList.type holds one of
            // their constants.
            return isFollowLiveType() || isFollowRcmdLiveType() || isRcmdLiveType();
        }

        public boolean isLiveDivOvoType() {
            return mItemType == NewestAdapter.TYPE_LIVE_DIV_OVO;
        }

        public boolean isLiveOfLiveDivOvoType() {
            // Splits TYPE_LIVE_DIV_OVO rows by Video.isOvoVideo; a row with a null payload matches
            // neither this nor isOvoOfLiveDivOvoType.
            return isLiveDivOvoType() && mLiveDivOvo != null && !mLiveDivOvo.isOvoVideo();
        }

        public boolean isLiveType() {
            return mItemType == NewestAdapter.TYPE_LIVE;
        }

        public boolean isLiveTypeUncertainly() {
            // True exactly for the types whose payload is a Video, so getLiveUncertainly returns a
            // payload-field value for these.
            return isLiveType() || isVideoType() || isLiveDivOvoType();
        }

        public boolean isOvoEntryType() {
            return mItemType == NewestAdapter.TYPE_OVO_ENTRY;
        }

        public boolean isOvoOfLiveDivOvoType() {
            return isLiveDivOvoType() && mLiveDivOvo != null && mLiveDivOvo.isOvoVideo();
        }

        public boolean isRcmdLiveType() {
            return mItemType == NewestAdapter.TYPE_RECOMMEND_LIVE;
        }

        public boolean isTabBarType() {
            return mItemType == NewestAdapter.TYPE_TAB_BAR;
        }

        public boolean isVideoType() {
            return mItemType == NewestAdapter.TYPE_VIDEO;
        }
    }

    /**
     * Payload of TYPE_FOLLOW_EMPTY rows; the text may be null because wrapFollowEmptyEntity
     * accepts a nullable string.
     */
    public static class FollowEmptyEntity {
        private String text;

        public FollowEmptyEntity() {
        }

        public FollowEmptyEntity(String txt) {
            text = txt;
        }

        public String getText() {
            return text;
        }
    }

    private static final String TAG = "NewestAdapter";
    /**
     * The TYPE_* values double as RecyclerView view types and as keys into the provider
     * SparseArray, so each must stay distinct.
     */
    public static final int TYPE_LIVE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_TAB_BAR = 3;
    public static final int TYPE_FOLLOW_LIVE = 4;
    public static final int TYPE_FOLLOW_RECOMMEND_LIVE = 5;
    public static final int TYPE_RECOMMEND_LIVE = 6;
    public static final int TYPE_FOLLOW_EMPTY = 7;
    public static final int TYPE_OVO_ENTRY = 8;
    public static final int TYPE_LIVE_DIV_OVO = 9;
    public static final int TYPE_FLOW_BANNER = 10;

    /**
     * Read by registerItemProvider when building VideoProvider, so it is assigned before
     * finishInitialize.
     */
    private final boolean mHideRecommendIcon;
    private AdapterView.OnItemClickListener mListener;
    /**
     * When set, onCreateViewHolder uses this view for banner rows instead of inflating a new
     * container.
     */
    public View mFlowBannerView;

    public NewestAdapter(List<AdapterItem> data, boolean hideRecommendIcon) {
        super(data);
        mHideRecommendIcon = hideRecommendIcon;
        finishInitialize();

        // The three-argument lambda cannot match AdapterView.OnItemClickListener, so this resolves
        // to the base adapter's own click-listener overload, leaving mListener free for external
        // callers.
        setSpanSizeLookup((gridLayoutManager, position) -> spanSizeOf(gridLayoutManager, position));
        setOnItemClickListener((adapter, view, position) -> onItemClicked(adapter, view, position));
    }

    /**
     * With a span count of 2, a tab bar returns 2 and fills the row, while a live returns 1, so
     * two lives sit side by side.
     */
    private int spanSizeOf(GridLayoutManager gridLayoutManager, int position) {
        // An empty list reports one cell rather than indexing into missing data.
        if (mData == null || mData.isEmpty())
            return 1;
        AdapterItem item = mData.get(position);
        int type = item.getItemType();
        switch (type) {
            case TYPE_TAB_BAR:
            case TYPE_FOLLOW_LIVE:
            case TYPE_FOLLOW_EMPTY:
            case TYPE_FOLLOW_RECOMMEND_LIVE:
            case TYPE_RECOMMEND_LIVE:
            case TYPE_LIVE_DIV_OVO:
            case TYPE_FLOW_BANNER:
                return gridLayoutManager.getSpanCount();
            default:
                return 1;
        }
    }

    /**
     * Only live, video, OVO entry and divided-OVO rows forward the tap; a null item from getItem
     * and all other types are ignored here.
     */
    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        AdapterItem item = getItem(position);
        if (item == null)
            return;
        int itemType = item.getItemType();
        switch (itemType) {
            case TYPE_LIVE:
            case TYPE_VIDEO:
            case TYPE_OVO_ENTRY:
            case TYPE_LIVE_DIV_OVO:
                delegateItemClick(adapter, view, position);
                return;
            default:
        }
    }

    public static boolean contains(List<AdapterItem> adapterItemList, Video video) {
        return indexOf(adapterItemList, video) >= 0;
    }

    /**
     * The external listener gets a null parent view and an id of 0, so it must rely on the
     * position and the clicked view.
     */
    private void delegateItemClick(BaseQuickAdapter<AdapterItem, BaseViewHolder> adapter, View view, int position) {
        if (mListener != null) {
            mListener.onItemClick(null, view, position, 0);
        }
    }

    public static List<CommonVideo> filterLives(List<AdapterItem> adapterItemList) {
        return filterLives(adapterItemList, false);
    }

    /**
     * Unlike filterVideos, the result skips non-playable rows, so its indices do not line up with
     * adapter positions.
     */
    public static List<CommonVideo> filterLives(List<AdapterItem> adapterItemList, boolean onlyFollowed) {
        List<CommonVideo> lives = new ArrayList<>();
        if (adapterItemList == null || adapterItemList.isEmpty())
            return lives;
        for (AdapterItem adapterItem : adapterItemList) {
            if (adapterItem.isLiveTypeUncertainly()) {
                CommonVideo live = adapterItem.getLiveUncertainly();
                // Audio-room entries are left out whether or not onlyFollowed is set.
                if (live.isAudioRoom())
                    continue;
                // 只保留已关注主播的直播
                if (onlyFollowed) {
                    User author = live.author;
                    // An author that is null counts as not followed and is dropped.
                    if (author == null || !author.isFollow())
                        continue;
                }
                lives.add(live);
            }
        }
        return lives;
    }

    public static List<Object> filterVideos(List<AdapterItem> adapterItemList) {
        List<Object> videos = new ArrayList<>();
        if (adapterItemList == null || adapterItemList.isEmpty())
            return videos;
        // One entry per item keeps indices aligned with adapter positions: for [tab bar, live,
        // video] the result is [placeholder, live, video], so index 1 still names the live.
        for (AdapterItem adapterItem : adapterItemList) {
            if (adapterItem.isLiveTypeUncertainly()) {
                videos.add(adapterItem.getLiveUncertainly());
            } else {
                // 插入一个用于占位的空对象
                videos.add(new Object());
            }
        }
        return videos;
    }

    /**
     * Reads the field for the requested type without checking the row's own type; since other
     * payload fields are null, getLive(3) on a video row returns null. Positions at or past the
     * end return null, as do the banner and follow-empty types, which have no case here.
     */
    private Object getItemContent(int position, int expectType) {
        if (mData == null || mData.isEmpty())
            return null;
        if (position < mData.size()) {
            AdapterItem item = mData.get(position);
            switch (expectType) {
                case TYPE_LIVE:
                    return item.getLive();
                case TYPE_VIDEO:
                    return item.getVideo();
                case TYPE_TAB_BAR:
                    return item.getBarItem();
                case TYPE_FOLLOW_LIVE:
                case TYPE_FOLLOW_RECOMMEND_LIVE:
                case TYPE_RECOMMEND_LIVE:
                    return item.getListItem();
                case TYPE_OVO_ENTRY:
                    return item.getOvoEntry();
                case TYPE_LIVE_DIV_OVO:
                    return item.getLiveDivOvo();
            }
        }
        return null;
    }

    /**
     * Returns the first playable row whose Video equals pk by Video.equals, or -1 for a null or
     * empty list, a null pk or no match.
     */
    public static int indexOf(List<AdapterItem> adapterItemList, Video pk) {
        if (adapterItemList == null || adapterItemList.isEmpty() || pk == null)
            return -1;
        for (int i = 0; i < adapterItemList.size(); i++) {
            AdapterItem adapterItem = adapterItemList.get(i);
            if (adapterItem.isLiveTypeUncertainly() && adapterItem.getLiveUncertainly().equals(pk)) {
                return i;
            }
        }
        return -1;
    }

    public static AdapterItem wrapBanner() {
        AdapterItem adapterItem = new AdapterItem();
        adapterItem.mItemType = NewestAdapter.TYPE_FLOW_BANNER;
        return adapterItem;
    }

    public static AdapterItem wrapBarItem(IconTextItem item) {
        AdapterItem adapterItem = new AdapterItem();
        adapterItem.mItemType = NewestAdapter.TYPE_TAB_BAR;
        adapterItem.mBarItem = item;
        return adapterItem;
    }

    public static AdapterItem wrapFollowEmptyEntity(@Nullable String text) {
        AdapterItem adapterItem = new AdapterItem();
        adapterItem.mItemType = NewestAdapter.TYPE_FOLLOW_EMPTY;
        adapterItem.mFollowEmptyEntity = new FollowEmptyEntity(text);
        return adapterItem;
    }

    /**
     * The row type comes from the VideoList itself, so listItem must be non-null and its type must
     * be a registered TYPE_* value for a provider to draw it.
     */
    public static AdapterItem wrapListItem(VideoList listItem) {
        AdapterItem adapterItem = new AdapterItem();
        adapterItem.mItemType = listItem.type;
        adapterItem.mListItem = listItem;
        return adapterItem;
    }

    private static AdapterItem wrapLive(Video live) {
        AdapterItem adapterItem = new AdapterItem();
        adapterItem.mItemType = TYPE_LIVE;
        adapterItem.mLive = live;
        return adapterItem;
    }

    public static AdapterItem wrapLiveDivOvo(Video liveDivOvo) {
        AdapterItem adapterItem = new AdapterItem();
        adapterItem.mItemType = TYPE_LIVE_DIV_OVO;
        adapterItem.mLiveDivOvo = liveDivOvo;
        return adapterItem;
    }

    public static List<AdapterItem> wrapLiveUncertainly(List<Video> lives) {
        return wrapLiveUncertainly(lives, false);
    }

    /**
     * 包装数据. 按直播或视频区分类型
     */
    public static AdapterItem wrapLiveUncertainly(Video object) {
        return wrapLiveUncertainly(object, false);
    }

    /**
     * 包装数据. divOvo为true时统一包装为OVO分栏类型
     */
    public static AdapterItem wrapLiveUncertainly(Video object, boolean divOvo) {
        // A null Video yields a null item, so list callers can receive null entries.
        if (object == null)
            return null;
        // 对OVO做单独处理
        if (divOvo)
            return wrapLiveDivOvo(object);
        if (object.isLiveVideo())
            return wrapLive(object);
        return wrapVideo(object);
    }

    /**
     * Returns null, not an empty list, for null or empty input; each element is wrapped in order,
     * null elements becoming null items.
     */
    public static List<AdapterItem> wrapLiveUncertainly(List<Video> lives, boolean divOvo) {
        List<AdapterItem> wrapped = null;
        if (lives != null && !lives.isEmpty()) {
            wrapped = new ArrayList<>();
            for (Video live : lives) {
                wrapped.add(wrapLiveUncertainly(live, divOvo));
            }
        }
        return wrapped;
    }

    public static AdapterItem wrapOvoEntry(OvoEntry entry) {
        AdapterItem adapterItem = new AdapterItem();
        adapterItem.mItemType = TYPE_OVO_ENTRY;
        adapterItem.mOvoEntry = entry;
        return adapterItem;
    }

    private static AdapterItem wrapVideo(Video video) {
        AdapterItem adapterItem = new AdapterItem();
        adapterItem.mItemType = TYPE_VIDEO;
        adapterItem.mVideo = video;
        return adapterItem;
    }

    /*
     * 绑定视图布局（刷新用）
     * */
    public void bindRefreshView(View flowSmallBannerContent) {
        // Every RcmdLiveProvider among the registered providers receives the view.
        SparseArray<ItemViewDelegate> delegates = mProviderDelegate.getItemProviders();
        if (delegates != null && delegates.size() > 0) {
            int size = delegates.size();
            for (int i = 0; i < size; i++) {
                ItemViewDelegate delegate = delegates.valueAt(i);
                if (delegate instanceof RcmdLiveProvider) {
                    ((BaseLiveProvider) delegate).bindRefreshView(flowSmallBannerContent);
                }
            }
        }
    }

    @Nullable
    public IconTextItem getBarItem(int position) {
        Object o = getItemContent(position, TYPE_TAB_BAR);
        return o instanceof IconTextItem ? (IconTextItem) o : null;
    }

    @Nullable
    public VideoList getFollowLive(int position) {
        Object o = getItemContent(position, TYPE_FOLLOW_LIVE);
        return o instanceof VideoList ? (VideoList) o : null;
    }

    @Nullable
    public VideoList getFollowRcmdLive(int position) {
        Object o = getItemContent(position, TYPE_FOLLOW_RECOMMEND_LIVE);
        return o instanceof VideoList ? (VideoList) o : null;
    }

    @Nullable
    public Video getLive(int position) {
        // Each typed getter uses the instanceof check to turn a null or absent payload into null.
        Object o = getItemContent(position, TYPE_LIVE);
        return o instanceof Video ? (Video) o : null;
    }

    @Nullable
    public Video getLiveDivOvo(int position) {
        Object o = getItemContent(position, TYPE_LIVE_DIV_OVO);
        return o instanceof Video ? (Video) o : null;
    }

    @Nullable
    public OvoEntry getOvoEntry(int position) {
        Object o = getItemContent(position, TYPE_OVO_ENTRY);
        return o instanceof OvoEntry ? (OvoEntry) o : null;
    }

    @Nullable
    public VideoList getRcmdLive(int position) {
        Object o = getItemContent(position, TYPE_RECOMMEND_LIVE);
        return o instanceof VideoList ? (VideoList) o : null;
    }

    @Nullable
    public Video getVideo(int position) {
        Object o = getItemContent(position, TYPE_VIDEO);
        return o instanceof Video ? (Video) o : null;
    }

    @Override
    protected int getViewType(AdapterItem adapterItem) {
        // The returned type selects the provider registered for it; TYPE_FLOW_BANNER is instead
        // built directly in onCreateViewHolder.
        return adapterItem.mItemType;
    }

    @Override
    public void registerItemProvider() {
        // Ten providers cover every TYPE_* value except TYPE_FLOW_BANNER, plus EmptySpaceProvider.
        mProviderDelegate.registerProvider(new LiveDelegateProvider());
        mProviderDelegate.registerProvider(new VideoProvider(mHideRecommendIcon));
        mProviderDelegate.registerProvider(new TabBarProvider());
        mProviderDelegate.registerProvider(new FollowLiveProvider());
        mProviderDelegate.registerProvider(new FollowEmptyProvider());
        mProviderDelegate.registerProvider(new FollowRecommendLiveProvider());
        mProviderDelegate.registerProvider(new RcmdLiveProvider());
        mProviderDelegate.registerProvider(new OvoEntryProvider());
        mProviderDelegate.registerProvider(new LiveDivOvoProvider());
        mProviderDelegate.registerProvider(new EmptySpaceProvider());
    }

    public void resetRcmdList() {
        resetRcmdList(true);
    }

    public void resetRcmdList(boolean resetLiveState) {
        SparseArray<ItemViewDelegate> delegates = mProviderDelegate.getItemProviders();
        // Looks up the provider stored under TYPE_RECOMMEND_LIVE; if none is there the call does
        // nothing.
        ItemViewDelegate delegate = delegates.get(TYPE_RECOMMEND_LIVE);
        if (delegate instanceof RcmdLiveProvider)
            ((RcmdLiveProvider) delegate).resetRcmdList(resetLiveState);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType == NewestAdapter.TYPE_FLOW_BANNER) {
            // Falls back to inflating live_banner_container when no banner view was supplied
            // through setFlowBannerView.
            View customView = mFlowBannerView != null ? mFlowBannerView : getItemView(R.layout.live_banner_container, parent);
            holder = createBaseViewHolder(customView);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        // Each new recommend-live holder resets the provider's list and live state.
        if (viewType == NewestAdapter.TYPE_RECOMMEND_LIVE) {
            // 无论如何, 对界面状态作复位
            resetRcmdList();
        }
        return holder;
    }

    public void setFlowBannerView(View flowBannerView) {
        mFlowBannerView = flowBannerView;
    }

    public void setHideRecommendIcon(boolean hide) {
        // 更新Provider数据
        SparseArray<ItemViewDelegate> delegates = mProviderDelegate.getItemProviders();
        if (delegates != null && delegates.size() > 0) {
            int size = delegates.size();
            for (int i = 0; i < size; i++) {
                ItemViewDelegate delegate = delegates.valueAt(i);
                if (delegate instanceof RcmdLiveProvider) {
                    ((BaseLiveProvider) delegate).setHideRecommendIcon(hide);
                }
            }
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void statRcmdLiveVisible(@NonNull RecyclerView recyclerView, VideoList listItem) {
        SparseArray<ItemViewDelegate> delegates = mProviderDelegate.getItemProviders();
        // Forwards the visibility statistics to the recommend-live provider, doing nothing when
        // none is registered under that type.
        ItemViewDelegate delegate = delegates.get(TYPE_RECOMMEND_LIVE);
        if (delegate instanceof RcmdLiveProvider)
            ((RcmdLiveProvider) delegate).statRcmdLiveVisible(recyclerView, listItem);
    }
}
