package qsbk.app.remix.ui.live;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.user.UserInfoHelper;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.ui.base.BaseGridPagerFragment;
import qsbk.app.core.utils.AppPackageUtil;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import qsbk.app.live.ui.fragment.LiveRankFragment;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.message.ChatListActivity;
import qsbk.app.remix.util.AccountManager;

/**
 * Home pager whose tabs come from the remote top-index config, falling back to a built-in default
 * list when that config is off, empty or unreadable.
 */
public class HomeGridPagerFragment extends BaseGridPagerFragment {
    private static final String TAG = "HomeGridPagerFragment";

    /**
     * Once set, this stays true for the fragment's life, so later calls build both titles and
     * pages from the default list.
     */
    private boolean mUseDefTabConfig;

    private TextView mUnreadMsgTv;
    private View mRankBtn, mRankTv;

    private final View.OnClickListener mRankClickListener = v -> onRankClick(v);

    /**
     * 默认显示第几个（默认显示「热门」）
     */
    private int mDefPageIndex = 0;
    private boolean mDefPageIndexSet = false;
    /**
     * Position of the one-on-one tab in the current list, or -1 when there is none.
     */
    private int mOvoListIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_grid_pager;
    }

    @Override
    protected void initView() {
        mUnreadMsgTv = findViewById(R.id.home_grid_pager_frag_tv_unread_msg);
        View msgBtn = findViewById(R.id.home_grid_pager_frag_sdv_msg);
        msgBtn.setOnClickListener(this::openChatList);

        mRankBtn = findViewById(R.id.home_grid_pager_frag_sdv_rank);
        mRankTv = findViewById(R.id.home_grid_pager_frag_tv_rank);
        mRankBtn.setOnClickListener(mRankClickListener);
        mRankTv.setOnClickListener(mRankClickListener);

        // A tab index of -1 means the bottom bar lacks that tab, so its entry is offered here
        // instead.
        if (MainActivity.Tab.MESSAGE.index() == -1) {
            msgBtn.setVisibility(View.VISIBLE);
            setLiveRankVisibility(false);
        }

        // Runs after the header buttons are set up, because building the default tabs reads the
        // rank button's visibility.
        super.initView();
    }

    private void openChatList(View v) {
        Tracker.onClick(v);
        startActivity(ChatListActivity.class);
    }

    private void onRankClick(View v) {
        Tracker.onClick(v);
        UserInfoHelper.get().toLiveRank(getActivity());
    }

    @NonNull
    @Override
    protected List<BaseFragment> getTabFragments() {
        // Either this or getTabStrings falling back sets the flag, which moves both onto the
        // default list from then on.
        if (mUseDefTabConfig) {
            return getDefTabFragments();
        } else {
            List<BaseFragment> fragments = getRemoteTabFragments();
            if (CollectionUtils.isNullOrEmpty(fragments)) {
                mUseDefTabConfig = true;
                return getDefTabFragments();
            }
            return fragments;
        }
    }

    /**
     * The order here must match getDefTabStrings entry for entry. For example, with the follow tab
     * shown, "hot" is at index 1 and becomes the default page.
     */
    private List<BaseFragment> getDefTabFragments() {
        List<BaseFragment> fragments = new ArrayList<>();

        if (isShowTabList(MainActivity.Tab.FOLLOW)) {
            fragments.add(new LiveFollowFragment());
        }

        // 默认「热门」
        mDefPageIndex = fragments.size();
        fragments.add(new LiveListFragment());
        if (AppPackageUtil.isPackageRemix(getContext())) {
            // 「最新」
            fragments.add(new NewLiveListFragment());

            if (isShowAudioList()) {
                // 「静聊/交友」
                if (AppSettings.INSTANCE.getDatingIsAudio()) {
                    fragments.add(new AudioListFragment());
                } else {
                    mOvoListIndex = fragments.size();
                    fragments.add(newOvoListFragment());
                }
            }
        } else {
            if (isShowAudioList()) {
                // 「静聊/交友」
                mOvoListIndex = fragments.size();
                fragments.add(newOvoListFragment());
            }

            // 「最新」
            fragments.add(new NewLiveListFragment());
        }

        // The rank tab is added only when the header rank button is hidden or not yet inflated, so
        // ranking is never offered in both places.
        if (AppPackageUtil.isPackageRemix(getContext()) && isShowTabList(MainActivity.Tab.RANK) && isLiveRankGone()) {
            fragments.add(new LiveRankFragment());
        }

        return fragments;
    }

    @Override
    protected List<String> getTabStrings() {
        if (mUseDefTabConfig) {
            return getDefTabStrings();
        } else {
            List<String> strings = getRemoteTabStrings();
            if (CollectionUtils.isNullOrEmpty(strings)) {
                mUseDefTabConfig = true;
                return getDefTabStrings();
            }
            return strings;
        }
    }

    private List<String> getDefTabStrings() {
        List<String> strings = new ArrayList<>();

        if (isShowTabList(MainActivity.Tab.FOLLOW)) {
            strings.add(getString(R.string.grid_pager_follow));
        }

        strings.add(getString(R.string.grid_pager_live));

        if (AppPackageUtil.isPackageRemix(getContext())) {
            strings.add(getString(R.string.grid_pager_live_new));

            if (isShowAudioList()) {
                strings.add(getString(R.string.grid_pager_audio));
            }
        } else {
            if (isShowAudioList()) {
                strings.add(getString(R.string.grid_pager_audio));
            }

            strings.add(getString(R.string.grid_pager_live_new));
        }

        if (AppPackageUtil.isPackageRemix(getContext()) && isShowTabList(MainActivity.Tab.RANK) && isLiveRankGone()) {
            strings.add(getString(R.string.live_rank));
        }

        return strings;
    }

    /**
     * Returns null when there is no usable config. Entries that are not objects, have an empty
     * key, or have an unrecognised key add no page.
     */
    private List<BaseFragment> getRemoteTabFragments() {
        JSONArray topIndexConfigArray = getTopIndexConfig();
        if (topIndexConfigArray == null || topIndexConfigArray.length() <= 0) return null;

        List<BaseFragment> fragments = new ArrayList<>();

        mDefPageIndexSet = false;
        int defaultLiveFragIndex = -1;
        for (int i = 0; i < topIndexConfigArray.length(); i++) {
            JSONObject topIndexConfig = topIndexConfigArray.optJSONObject(i);
            if (topIndexConfig == null) continue;

            String key = topIndexConfig.optString("key");
            if (TextUtils.isEmpty(key)) continue;

            // If several entries are selected, the last one wins.
            if (topIndexConfig.optInt("selected") == 1) {
                mDefPageIndex = fragments.size();
                mDefPageIndexSet = true;
            }

            PageConfig pageConfig = PageConfig.fromString(key);
            if (pageConfig == null) continue;

            switch (pageConfig) {
                case FOLLOW:
                    fragments.add(new LiveFollowFragment());
                    break;
                case LIVE:
                    defaultLiveFragIndex = fragments.size();
                    fragments.add(new LiveListFragment());
                    break;
                case NEW_LIVE:
                    fragments.add(new NewLiveListFragment());
                    break;
                case AUDIO:
                    if (AppPackageUtil.isPackageRemix(getContext())) {
                        // 「静聊/交友」
                        if (AppSettings.INSTANCE.getDatingIsAudio()) {
                            fragments.add(new AudioListFragment());
                        } else {
                            fragments.add(newOvoListFragment());
                        }
                    } else {
                        fragments.add(new AudioListFragment());
                    }
                    break;
                case OVO:
                    mOvoListIndex = fragments.size();
                    // 「静聊/交友」
                    fragments.add(newOvoListFragment());
                    break;
                case RANK:
                    fragments.add(new LiveRankFragment());
                    break;
            }
        }
        // With no selected entry, the "hot" tab is the default. If neither exists, the earlier
        // default index is kept.
        if (!mDefPageIndexSet && defaultLiveFragIndex != -1) {
            mDefPageIndex = defaultLiveFragIndex;
        }

        return fragments;
    }

    /**
     * A title is added only when the entry has both a key and a name.
     */
    private List<String> getRemoteTabStrings() {
        JSONArray topIndexConfigArray = getTopIndexConfig();
        if (topIndexConfigArray == null || topIndexConfigArray.length() <= 0) return null;

        List<String> topIndexWeights = new ArrayList<>();

        for (int i = 0; i < topIndexConfigArray.length(); i++) {
            JSONObject topIndexConfig;
            try {
                topIndexConfig = topIndexConfigArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            String key = topIndexConfig.optString("key");
            String name = topIndexConfig.optString("name");
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(name)) {
                continue;
            }
            topIndexWeights.add(name);
        }

        return topIndexWeights;
    }

    /**
     * Null when launch V2 is off, the stored string is empty, or it is not a JSON array.
     */
    @Nullable
    private JSONArray getTopIndexConfig() {
        AppSettings appSettings = AppSettings.INSTANCE;
        if (!appSettings.getLaunchV2()) {
            RemixLogger.d(TAG, "getTopIndexConfig: hasUpdateV2 is false, return null");
            return null;
        }

        String topIndexConfigStr = appSettings.getLaunchTopIndex();
        if (TextUtils.isEmpty(topIndexConfigStr)) return null;

        JSONArray topIndexConfigArray = null;
        try {
            topIndexConfigArray = new JSONArray(topIndexConfigStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return topIndexConfigArray;
    }

    private boolean isLiveRankGone() {
        return mRankBtn == null || mRankBtn.getVisibility() != View.VISIBLE;
    }

    /**
     * Without launch V2, the audio tab is always shown.
     */
    private boolean isShowAudioList() {
        AppSettings appSettings = AppSettings.INSTANCE;
        if (!appSettings.getLaunchV2()) {
            return true;
        } else {
            return appSettings.getLaunchAudioListShowOfBoolean();
        }
    }

    private boolean isShowTabList(MainActivity.Tab tab) {
        return tab != null && tab.index() == -1;
    }

    private BaseFragment newOvoListFragment() {
        return new OvoWithIMFragment();
    }

    private void setLiveRankVisibility(boolean gone) {
        setGone(mRankBtn, gone);
        setGone(mRankTv, gone);
    }

    /**
     * In the majia package, the one-on-one tab can replace the default page, but only when the
     * remote config marked no tab as selected.
     */
    @Override
    protected int defaultShowPage() {
        int defPageIndex = mDefPageIndex;
        if (!mDefPageIndexSet && mOvoListIndex > -1 && AppPackageUtil.isPackageMajia(getContext()) && AppSettings.INSTANCE.getLaunchTabOvoDefaultShowOfBoolean()) {
            defPageIndex = mOvoListIndex;
        }
        return defPageIndex;
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        updatePage();
    }

    /**
     * Does nothing until the fragment is visible and the pager holds pages. It rebuilds only when
     * the title count differs from the page count.
     */
    private void updatePage() {
        if (!isVisibleToUser() || mViewPager == null || mViewPager.getAdapter() == null || mTabFragments == null || mTabFragments.size() == 0) {
            RemixLogger.d(TAG, "updatePage: isVisibleToUser() is false or mViewPager have not be initialized, return");
        } else {
            if (getTabStrings().size() != mTabFragments.size()) {
                // POSITION_NONE is the PagerAdapter result that treats existing pages as removed,
                // so notifyDataSetChanged recreates them.
                mPageItemPosition = PagerAdapter.POSITION_NONE;
                mTabFragments.clear();
                mTabFragments.addAll(getTabFragments());

                // Cached title views are dropped so the navigator builds fresh ones for the new
                // list.
                mPagerTitleViewMap.clear();
                mViewPager.getAdapter().notifyDataSetChanged();
                mCommonNavigator.notifyDataSetChanged();
                mViewPager.setCurrentItem(defaultShowPage());
                RemixLogger.d(TAG, "updatePage: data have changed, notify");
            } else {
                // 仅修改item position
                mPageItemPosition = PagerAdapter.POSITION_UNCHANGED;
                RemixLogger.d(TAG, "updatePage: reset type of item position");
            }
        }
    }

    @Override
    public IPagerTitleView getPagerTitleView(int index) {
        IPagerTitleView pagerTitleView = super.getPagerTitleView(index);

        // Relayout applies with four tabs or fewer, or before the tab list exists.
        boolean relayout = mTabFragments == null || mTabFragments.size() <= 4;
        if (pagerTitleView instanceof ScaleTransitionPagerTitleView) {
            ((ScaleTransitionPagerTitleView) pagerTitleView).setRelayout(relayout);
        }

        return pagerTitleView;
    }

    /**
     * 主页页面配置
     */
    private enum PageConfig {

        FOLLOW,
        LIVE,
        NEW_LIVE,
        AUDIO,
        OVO,
        RANK;

        /**
         * Maps config keys to tabs and returns null for any other key. The caller has already
         * rejected empty keys.
         */
        public static PageConfig fromString(String _key) {
            switch (_key) {
                case "follow":
                    return FOLLOW;
                case "hot":
                    return LIVE;
                case "new":
                    return NEW_LIVE;
                case "audio":
                    return AUDIO;
                case "1v1":
                    return OVO;
                case "rank":
                    return RANK;
            }
            return null;
        }
    }

    public void updateMessageUnreadCount(int count) {
        // Ignored once detached or before initView has found the badge view.
        if (isDetached() || mUnreadMsgTv == null) return;
        if (AccountManager.getInstance().isLogin() && count > 0) {
            // The badge shows at most 99. For example, a count of 250 displays "99".
            mUnreadMsgTv.setText(String.valueOf(Math.min(count, 99)));
            mUnreadMsgTv.setVisibility(View.VISIBLE);
        } else {
            mUnreadMsgTv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the page a "subTab" extra names: "audiolist" the audio/dating page, "maleuserlist"
     * the one-on-one list.
     */
    public void selectSubTab(String subTab) {
        if (mViewPager == null || mTabFragments == null) return;
        for (int i = 0; i < mTabFragments.size(); i++) {
            BaseFragment fragment = mTabFragments.get(i);
            if ("audiolist".equals(subTab) && (fragment instanceof AudioListFragment || fragment instanceof OvoWithIMFragment)
                    || "maleuserlist".equals(subTab) && fragment instanceof OvoWithIMFragment) {
                mViewPager.setCurrentItem(i);
                return;
            }
        }
    }

    public void updateFollowUnread(boolean show) {
        setPagerTitleRedDotVisible(LiveFollowFragment.class, show);
    }
}
