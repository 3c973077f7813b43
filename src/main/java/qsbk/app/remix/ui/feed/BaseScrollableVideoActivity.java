/*
 * Hosts a vertically scrolling video screen and adds a shared comment bar, a volume overlay and
 * back handling on top of whichever feed page is showing. Most actions first find the current
 * FeedFragment, either directly in the container or through a BaseScrollableVideoFragment's pager,
 * so that they act on the visible page. The keyboard listener moves the comment bar up by the
 * keyboard height and hides the page's action layout while the user types. The send button posts
 * the comment and then writes the returned counts back into the page. Subclasses add their content
 * with attachContentFragment.
 */
package qsbk.app.remix.ui.feed;

import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.backends.pipeline.Fresco;

import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.SimpleTextWatcher;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.AudioHelper;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

public abstract class BaseScrollableVideoActivity extends BaseActivity {

    /**
     * Bottom comment bar. It is hidden in onPause, and on resume it stays hidden while the page's
     * gift box is open.
     */
    private RelativeLayout mCommentLayout;
    private CommonEditText mCommentEt;
    private Button mSendBtn;
    /**
     * Watches the keyboard and the navigation bar, and also backs getNavigationHideHeight, so
     * initView must run before that method is called.
     */
    private KeyBoardUtils mKeyBoardUtils;
    private VolumeControllerView mVolumeControllerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_scrollable_video;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected void initData() {
    }

    private void onUpButtonClick(View view) {
        Tracker.onClick(view);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When the current page reports a showing gift panel, that page consumes the back press
        // and the activity stays open.
        if (interceptBackPressed()) return;

        doBackPressed();
    }

    private boolean interceptBackPressed() {
        // For a pager host, the visible page is fetched from its adapter at the current index.
        // Only a FeedFragment page can intercept the back press.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            if (fragment instanceof BaseScrollableVideoFragment) {
                BaseScrollableVideoFragment scrollableVideoFragment = ((BaseScrollableVideoFragment) fragment);
                fragment = (Fragment) scrollableVideoFragment.mAdapter.instantiateItem(scrollableVideoFragment.mViewPager, scrollableVideoFragment.getCurrentItem());
            }

            if (fragment instanceof FeedFragment) {
                if (((FeedFragment) fragment).interceptIfShowingGift()) {
                    return true;
                }
            }
        }

        return false;
    }

    private void doBackPressed() {
        // A pager host saves its list and index and returns result 1006 before finishing. A lone
        // feed page just finishes, with no result set here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BaseScrollableVideoFragment) {
            ((BaseScrollableVideoFragment) fragment).saveListAndPosition();
            setResult(1006);
        }
        finish();
    }

    protected void attachContentFragment(Fragment fragment, String tag) {
        // The tag check stops a second copy being stacked in the container when a fragment with
        // that tag already exists. commitAllowingStateLoss lets the commit go through even after
        // state has been saved.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, tag).commitAllowingStateLoss();
        }
    }

    @Override
    protected void initView() {
        View mUpBtn = findViewById(R.id.iv_up);
        mUpBtn.setOnClickListener(this::onUpButtonClick);
        mUpBtn.setVisibility(View.VISIBLE);

        AppHelper.addSupportForTransparentStatusBarMargin(mUpBtn);

        mCommentLayout = findViewById(R.id.ll_comment);
        mCommentEt = findViewById(R.id.comment);
        // The comment text is capped by a 120 length filter that carries the comment_too_long
        // message.
        InputFilter[] filters = {new CommentLengthFilter(120, R.string.comment_too_long)};
        mCommentEt.setFilters(filters);
        mCommentEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The send button is visible only while there is text. mSendBtn is looked up
                // below, and that is enough because this watcher runs only on later edits.
                mSendBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        mSendBtn = findViewById(R.id.send);
        mSendBtn.setOnClickListener(this::onSendButtonClick);

        mKeyBoardUtils = KeyBoardUtils.build();
        mKeyBoardUtils.setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.KeyboardListener() {
            @Override
            public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hidden) {
                // The hidden flag is passed straight through, so the navigation bar's transparency
                // follows the keyboard state.
                DisplayUtils.setTransparentNavigationBar(getActivity(), hidden);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCommentLayout.getLayoutParams();
                // The bar sits right on top of the keyboard: a 700 px keyboard gives a bottom
                // margin of 700.
                layoutParams.bottomMargin = keyboardHeight;
                mCommentLayout.setLayoutParams(layoutParams);

                FeedFragment feedFragment = getCurrentFeedFragment();
                if (feedFragment != null) {
                    // The feed's action layout steps aside while the keyboard is up and comes back
                    // when it closes.
                    feedFragment.setActionLayoutVisible(hidden);
                }
            }

            @Override
            public void onNavigationBarChanged(int changedHeight) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCommentLayout.getLayoutParams();
                // Adds the change in bar height and removes the last keyboard height. For example,
                // margin 0, change 120 and previous keyboard 0 give 120.
                layoutParams.bottomMargin = layoutParams.bottomMargin + changedHeight - getPreviousKeyboardHeight();
                mCommentLayout.setLayoutParams(layoutParams);

                // Pages then adjust their own layout to the new bar height.
                notifyNavigationBarChanged();
            }
        });

        mVolumeControllerView = findViewById(R.id.vc);
        AppHelper.addSupportForTransparentStatusBarMargin(mVolumeControllerView);

        String netType = NetworkMonitor.getInstance().getNetworkDetailType();
        // A null network type skips the toast. Any available network whose type is not "WiFi"
        // shows netstate_mobile once, when the view is set up.
        if (netType != null && !netType.equals("WiFi") && NetworkMonitor.getInstance().isNetworkAvailable()) {
            ToastUtils.Short(R.string.netstate_mobile);
        }
    }

    private void notifyNavigationBarChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            // A pager host passes the call on to its current and neighbouring pages, while a lone
            // FeedFragment is told directly.
            if (fragment instanceof BaseScrollableVideoFragment) {
                ((BaseScrollableVideoFragment) fragment).onNavigationBarChanged();
            } else if (fragment instanceof FeedFragment) {
                ((FeedFragment) fragment).onNavigationBarChanged();
            }
        }
    }

    public int getNavigationHideHeight() {
        return mKeyBoardUtils.getNavigationHideHeight();
    }

    private void onSendButtonClick(View view) {
        Tracker.onClick(view);
        comment();
    }

    private void comment() {
        // A logged-out user is sent to login, and nothing is posted and the keyboard is left as it
        // is.
        if (!AccountManager.getInstance().isLogin()) {
            AppRouter.toLogin(getActivity());
            return;
        }

        FeedFragment feedFragment = getCurrentFeedFragment();
        Video video = feedFragment != null ? feedFragment.getArticle() : null;
        // Nothing is sent unless the visible page has a video with a positive id. After the login
        // check, the keyboard is hidden in every case.
        if (video != null && video.id > 0) {
            String content = ("" + mCommentEt.getText()).trim();
            // Emptiness is checked on the trimmed text, so blank input counts as empty.
            if (TextUtils.isEmpty(content)) {
                showSnackbar(getString(R.string.comment_empty));

            } else {
                // Send is made unclickable while the request runs, so repeated taps do not post
                // twice. enableSendButton restores it from onFinished.
                mSendBtn.setClickable(false);
                commentDirectly(feedFragment, video, content.trim());
            }
        }
        KeyBoardUtils.hideSoftInput(getActivity());
    }

    private void commentDirectly(FeedFragment feedFragment, Video video, String content) {
        // Posts the text with ref_id and reply_to both set to "0", and the video id fills %1$s in
        // the path.
        RequestBuilder
                .url("https://api.video.example/v1/pic/%1$s/comment/add", video.id)
                .method(Request.Method.POST)
                .tag("comment")
                .isSilent(true)
                .params("content", content)
                .params("ref_id", "0")
                .params("reply_to", "0")
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onCommentSuccess(video, feedFragment, response))
                .onFailed((errorCode, error) -> onCommentFailed(errorCode, error))
                .onFinished(this::enableSendButton)
                .request();
    }

    private void onCommentSuccess(Video video, FeedFragment feedFragment, BaseResponse response) {
        ToastUtils.Short(R.string.comment_success);
        // Clearing the text also hides the send button, through the text watcher.
        mCommentEt.setText("");
        KeyBoardUtils.hideSoftInput(getActivity());
        // The counts returned by the server replace the local video's values, and the page then
        // redraws them.
        video.voteCount = response.getSimpleDataInt("vote_count");
        video.commentCount = response.getSimpleDataInt("comment_count");
        feedFragment.updateVoteAndCommentCount(video);
    }

    private void onCommentFailed(int errorCode, String error) {
        showSnackbar(getString(R.string.comment_fail) + ": " + error);
        // For -1511 a dialog also shows the server message. Its positive button opens mobile
        // binding, and its negative button only runs the default handler.
        if (errorCode == -1511) {
            // 提示用户绑定手机
            DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    UserInfoHelper.get().toMobileBind(BaseScrollableVideoActivity.this);
                }
            };

            builder.message(error).positiveAction(getString(R.string.bind_now)).negativeAction(getString(R.string.bind_later));
            AppHelper.showDialogFragment(this, builder);
        }
    }

    private void enableSendButton() {
        mSendBtn.setClickable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed here so that the custom overlay replaces the system one.
        // Every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(-1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void adjustVolume(int direction) {
        // direction is used as the AudioManager adjust value, where 1 raises and -1 lowers the
        // music stream by one step. Flags 0 means no system volume panel appears.
        AudioHelper.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);

        int maxVolume = AudioHelper.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = AudioHelper.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC);
        mVolumeControllerView.setVolume(currentVolume, maxVolume, direction);
    }

    /**
     * Returns null when the container is empty or holds another fragment type, so every caller
     * checks for null.
     */
    private FeedFragment getCurrentFeedFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            if (fragment instanceof BaseScrollableVideoFragment) {
                return ((BaseScrollableVideoFragment) fragment).getCurrentFeedFragment();
            } else if (fragment instanceof FeedFragment) {
                return (FeedFragment) fragment;
            }
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is the task root, the window background is left untouched; otherwise
        // it is set to transparent.
        if (isTaskRoot()) {
            return;
        }
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        FeedFragment feedFragment = getCurrentFeedFragment();
        // If the gift box is still open on return, the comment bar stays hidden.
        if (feedFragment != null && feedFragment.isGiftBoxVisible()) {
            setCommentLayoutVisibility(View.GONE);
        } else {
            setCommentLayoutVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        setCommentLayoutVisibility(View.GONE);
    }

    public void setCommentLayoutVisibility(int visibility) {
        mCommentLayout.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        // As the screen closes, it drops the template config callback and clears Fresco's
        // in-memory image caches.
        TemplateUtils.instance().setUpdateConfigCallback(null);
        Fresco.getImagePipeline().clearMemoryCaches();
        super.onDestroy();
    }


    /**
     * Only a pager host has a refresh layout, so with a lone FeedFragment this call does nothing.
     */
    public void setSwipeRefreshLayoutEnable(boolean enable) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BaseScrollableVideoFragment) {
            ((BaseScrollableVideoFragment) fragment).setSwipeRefreshLayoutEnable(enable);
        }
    }
}
