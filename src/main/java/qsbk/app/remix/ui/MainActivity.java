package qsbk.app.remix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qsbk.app.core.apm.KoomStarter;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.listener.LoadCallback;
import qsbk.app.feed.ui.list.FeedGridPagerFragment;
import qsbk.app.message.NewMessageTabFragment;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.follow.FollowFragment;
import qsbk.app.remix.ui.live.HomeGridPagerFragment;
import qsbk.app.remix.ui.live.LiveEntryActivity;
import qsbk.app.remix.ui.live.LiveRankTabFragment;
import qsbk.app.remix.ui.live.OvoWithIMFragment;
import qsbk.app.remix.ui.user.PersonalPageFragment;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;
import qsbk.app.remix.util.BackPressHelper;

/**
 * Main screen: a bottom bar whose tabs come from the launch config (launchTabOrder, a comma
 * separated list of {@link Tab#value()}s; launchTabIndex is the tab opened by default), followed
 * by the personal page, which is always the last tab. The extras "tab" and "subTab" pick the tab
 * to open and, on the home tab, its page.
 */
@Route(path = "/home/tab")
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    public static final String EXTRA_TAB = "tab";
    public static final String EXTRA_SUB_TAB = "subTab";

    private static final String TAB_MINE = "mine";
    private static final String FRAGMENT_TAG_PREFIX = "main_tab_";
    private static final String STATE_CURRENT_ITEM = "main_current_item";

    /**
     * Tabs of the bottom bar, in the launch config's order. Personal page excluded.
     */
    private static List<Tab> sBarTabs;

    /**
     * The bottom-bar tabs that can be configured. index() is the tab's position on the bottom bar,
     * or -1 when the launch config leaves it off; value() is the name used by the "tab" extra.
     */
    public enum Tab {
        HOME("live"),
        FEED("video"),
        FOLLOW("follow"),
        MESSAGE("message"),
        CHAT("chat"),
        RANK("rank");

        private final String mValue;

        Tab(String value) {
            mValue = value;
        }

        public String value() {
            return mValue;
        }

        public int index() {
            return getBarTabs().indexOf(this);
        }

        /**
         * Null for an unknown name; a "tab_" prefix is ignored.
         */
        public static Tab fromValue(String value) {
            if (TextUtils.isEmpty(value)) return null;
            String name = value.trim().toLowerCase();
            if (name.startsWith("tab_")) {
                name = name.substring(4);
            }
            for (Tab tab : values()) {
                if (tab.mValue.equals(name)) {
                    return tab;
                }
            }
            return null;
        }
    }

    /**
     * The bar's tabs: the ones this screen was built with, else those of the stored launch config.
     */
    private static List<Tab> getBarTabs() {
        List<Tab> tabs = sBarTabs;
        return tabs != null ? tabs : parseTabOrder(AppSettings.INSTANCE.getLaunchTabOrder());
    }

    /**
     * Reads the configured order: unknown and repeated names are skipped. Without a usable order
     * the bar holds home, feed and message.
     */
    static List<Tab> parseTabOrder(String order) {
        List<Tab> tabs = new ArrayList<>();
        if (!TextUtils.isEmpty(order)) {
            for (String name : order.split(",")) {
                Tab tab = Tab.fromValue(name);
                if (tab != null && !tabs.contains(tab)) {
                    tabs.add(tab);
                }
            }
        }
        if (tabs.isEmpty()) {
            tabs.add(Tab.HOME);
            tabs.add(Tab.FEED);
            tabs.add(Tab.MESSAGE);
        }
        return Collections.unmodifiableList(tabs);
    }

    private final List<Tab> mTabs = new ArrayList<>();
    private final List<View> mTabViews = new ArrayList<>();
    private ViewGroup mTabBar;
    private int mCurrentItem = -1;
    private String mPendingSubTab;
    private int mRestoredItem = -1;

    private final BroadcastReceiver mFeedRedDotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra(FeedGridPagerFragment.EXTRA_KEY_RED_DOT_FLAG, 0);
            setTabRedDotVisible(Tab.FEED.index(), (flag & FeedGridPagerFragment.RED_DOT_FLAG_MASK) != 0);
        }
    };

    @Override
    protected void finishNavigateWhenIsTaskRoot() {
        // The main screen is where a task-root screen navigates to; closing it must not reopen it.
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sBarTabs = parseTabOrder(AppSettings.INSTANCE.getLaunchTabOrder());
        if (savedInstanceState != null) {
            mRestoredItem = savedInstanceState.getInt(STATE_CURRENT_ITEM, -1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mTabBar = findViewById(R.id.main_tab_bar);
        mTabs.clear();
        mTabs.addAll(sBarTabs);
        mTabViews.clear();
        mTabBar.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        int count = mTabs.size() + 1;
        for (int i = 0; i < count; i++) {
            View item = inflater.inflate(R.layout.item_main_tab, mTabBar, false);
            TextView title = item.findViewById(R.id.main_tab_title);
            title.setText(getTabTitle(i));
            title.setCompoundDrawablesWithIntrinsicBounds(0, getTabIcon(i), 0, 0);
            final int position = i;
            item.setOnClickListener(v -> {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                onTabClick(position);
            });
            mTabBar.addView(item);
            mTabViews.add(item);
        }
        // going live on video (signed in first) and opening an audio room
        findViewById(R.id.main_go_live).setOnClickListener(v -> startActivity(new Intent(this, LiveEntryActivity.class)));
        findViewById(R.id.main_go_audio).setOnClickListener(v -> AppRouter.toStartAudio(this));
    }

    @Override
    protected void initData() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mFeedRedDotReceiver,
                new IntentFilter(FeedGridPagerFragment.ACTION_UPDATE_RED_DOT_VISIBLE));
        if (mRestoredItem >= 0) {
            selectItem(mRestoredItem);
        } else {
            enterTab(getIntent());
        }
        updateMessageUnreadCount();
        updateLiveFollowUnread(AppSettings.INSTANCE.getFeedFollowLiveUnread() > 0);

        // 被动检查更新
        AppRouter.checkVersionUpdate(this);
        KoomStarter.INSTANCE.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        enterTab(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyPendingSubTab();
        updateMessageUnreadCount();
        // a sign-in asked for the recommended follows: one that made this screen or one over it
        // (the flag stays set while they show)
        if (AppSettings.INSTANCE.getRcmdFollow()) {
            ARouter.getInstance().build("/user/recommend/follow").navigation(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_ITEM, mCurrentItem);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFeedRedDotReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BackPressHelper.getInstance().onBackPressed(this);
    }

    /**
     * Opens the tab named by the intent's "tab" extra (or the "tab" query parameter of its data or
     * of the link ARouter routed here),
     * and on the home tab the page named by "subTab". Without a known tab, the launch config's
     * default tab opens.
     */
    public void enterTab(Intent intent) {
        String tabName = null;
        String subTab = null;
        if (intent != null) {
            tabName = intent.getStringExtra(EXTRA_TAB);
            subTab = intent.getStringExtra(EXTRA_SUB_TAB);
            // a link routed through ARouter comes as its raw uri, with no data
            Uri data = intent.getData() != null ? intent.getData()
                    : intent.hasExtra(ARouter.RAW_URI) ? Uri.parse(intent.getStringExtra(ARouter.RAW_URI)) : null;
            if (TextUtils.isEmpty(tabName) && data != null && data.isHierarchical()) {
                tabName = data.getQueryParameter(EXTRA_TAB);
                subTab = data.getQueryParameter(EXTRA_SUB_TAB);
            }
        }
        int item = getItemOfTabName(tabName);
        if (item < 0) {
            if (mCurrentItem >= 0 && TextUtils.isEmpty(tabName)) {
                return;
            }
            int defIndex = AppSettings.INSTANCE.getLaunchTabIndex();
            item = defIndex >= 0 && defIndex < mTabs.size() ? defIndex : 0;
        }
        RemixLogger.d(TAG, "enterTab: tab=%s, subTab=%s, item=%d", tabName, subTab, item);
        mPendingSubTab = subTab;
        selectItem(item);
    }

    private int getItemOfTabName(String tabName) {
        if (TextUtils.isEmpty(tabName)) return -1;
        if (TAB_MINE.equalsIgnoreCase(tabName) || "me".equalsIgnoreCase(tabName)) {
            return mTabs.size();
        }
        Tab tab = Tab.fromValue(tabName);
        return tab != null ? mTabs.indexOf(tab) : -1;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private void onTabClick(int position) {
        if (position == mCurrentItem) {
            Fragment fragment = findTabFragment(position);
            if (fragment instanceof LoadCallback) {
                ((LoadCallback) fragment).onTabClick();
            }
            return;
        }
        selectItem(position);
    }

    private void selectItem(int position) {
        if (position < 0 || position > mTabs.size() || mTabBar == null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i <= mTabs.size(); i++) {
            Fragment fragment = findTabFragment(i);
            if (i == position) {
                if (fragment == null) {
                    fragment = createTabFragment(i);
                    transaction.add(R.id.main_container, fragment, getFragmentTag(i));
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
        mCurrentItem = position;
        for (int i = 0; i < mTabViews.size(); i++) {
            mTabViews.get(i).setSelected(i == position);
        }
        applyPendingSubTab();
    }

    private void applyPendingSubTab() {
        Fragment fragment = findTabFragment(Tab.HOME.index());
        // a home page made just now sets up its pages when this screen starts: onResume applies it
        if (fragment != null && fragment.getView() == null) return;
        String subTab = mPendingSubTab;
        mPendingSubTab = null;
        if (TextUtils.isEmpty(subTab)) return;
        if (fragment instanceof HomeGridPagerFragment && mCurrentItem == Tab.HOME.index()) {
            ((HomeGridPagerFragment) fragment).selectSubTab(subTab);
        }
    }

    private Fragment findTabFragment(int position) {
        if (position < 0) return null;
        return getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
    }

    private String getFragmentTag(int position) {
        return FRAGMENT_TAG_PREFIX + (position < mTabs.size() ? mTabs.get(position).value() : TAB_MINE);
    }

    private Fragment createTabFragment(int position) {
        if (position >= mTabs.size()) {
            return new PersonalPageFragment();
        }
        switch (mTabs.get(position)) {
            case FEED:
                // The follow list sits in the feed's own pager unless the bar has a follow tab.
                return FeedGridPagerFragment.newInstance(Tab.FOLLOW.index() == -1);
            case FOLLOW:
                return new FollowFragment();
            case MESSAGE:
                return NewMessageTabFragment.newInstance(false);
            case CHAT:
                return new OvoWithIMFragment();
            case RANK:
                return new LiveRankTabFragment();
            case HOME:
            default:
                return new HomeGridPagerFragment();
        }
    }

    private String getTabTitle(int position) {
        if (position >= mTabs.size()) {
            return getString(R.string.main_tab_mine);
        }
        switch (mTabs.get(position)) {
            case FEED:
                return getString(R.string.main_tab_feed);
            case FOLLOW:
                return getString(R.string.main_tab_follow);
            case MESSAGE:
                return getString(R.string.main_tab_message);
            case CHAT:
                return getString(R.string.main_tab_chat);
            case RANK:
                return getString(R.string.main_tab_rank);
            case HOME:
            default:
                return getString(R.string.main_tab_home);
        }
    }

    private int getTabIcon(int position) {
        if (position >= mTabs.size()) {
            return R.drawable.main_tab_mine;
        }
        switch (mTabs.get(position)) {
            case FEED:
                return R.drawable.main_tab_feed;
            case FOLLOW:
                return R.drawable.main_tab_follow;
            case MESSAGE:
                return R.drawable.main_tab_message;
            case CHAT:
                return R.drawable.main_tab_chat;
            case RANK:
                return R.drawable.main_tab_rank;
            case HOME:
            default:
                return R.drawable.main_tab_home;
        }
    }

    private void setTabRedDotVisible(int position, boolean visible) {
        if (position < 0 || position >= mTabViews.size()) return;
        View dot = mTabViews.get(position).findViewById(R.id.main_tab_red_dot);
        dot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the stored unread notice count on the message tab, or hands it to the home page's
     * message button when the bar has no message tab.
     */
    public void updateMessageUnreadCount() {
        int count = AccountManager.getInstance().isLogin() ? AppSettings.INSTANCE.getMessageUnread() : 0;
        int index = Tab.MESSAGE.index();
        if (index == -1) {
            Fragment fragment = findTabFragment(Tab.HOME.index());
            if (fragment instanceof HomeGridPagerFragment) {
                ((HomeGridPagerFragment) fragment).updateMessageUnreadCount(count);
            }
            return;
        }
        if (index >= mTabViews.size()) return;
        TextView badge = mTabViews.get(index).findViewById(R.id.main_tab_unread);
        if (count > 0) {
            badge.setText(String.valueOf(Math.min(count, 99)));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * The follow red dot sits on the follow tab when the bar has one, else on the home page's
     * follow title.
     */
    public void updateLiveFollowUnread(boolean show) {
        int index = Tab.FOLLOW.index();
        if (index != -1) {
            setTabRedDotVisible(index, show);
            return;
        }
        Fragment fragment = findTabFragment(Tab.HOME.index());
        if (fragment instanceof HomeGridPagerFragment) {
            ((HomeGridPagerFragment) fragment).updateFollowUnread(show);
        }
    }

    /**
     * One-on-one entry of the home list: women start as the called side, everyone else calls;
     * a user without a gender picks one first.
     */
    public void startOvoDistinguishGender() {
        if (!AppRouter.isLogin()) {
            AppRouter.toLogin(this);
            return;
        }
        User user = AccountManager.getInstance().getUser();
        if (user == null) {
            RemixLogger.d(TAG, "startOvoDistinguishGender: user is null, return");
            return;
        }
        String path = user.isFemale() ? "/ovo/new" : "/ovo/detail";
        if (user.isUndefinedGender()) {
            ARouter.getInstance().build("/live/gender/picker")
                    .withString("next", path)
                    .withString("next_from", "home_ovo_entry")
                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                    .navigation(this);
        } else {
            ARouter.getInstance().build(path)
                    .withInt("type", 1)
                    .withString("from", "home_ovo_entry")
                    .withTransition(R.anim.roll_up, R.anim.still_when_down)
                    .navigation(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = findTabFragment(mCurrentItem);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
