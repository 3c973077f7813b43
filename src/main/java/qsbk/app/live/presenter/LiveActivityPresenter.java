/*
 * Shows operational activity banners from a list in the flActivities frame. Image activities are
 * added at once. Web activities wait in mPendingActivity until UrlSniffer's callback fires and
 * only then join the frame. Banners placed "top-right" are tracked so their gravity can be
 * switched between top-right and bottom-right as PK mode changes. Message type 61 and the
 * first-recharge child presenter's callback both open a full-screen web page.
 * clearActivityWebViews tears everything down and runs before each new list and on detach.
 */
package qsbk.app.live.presenter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import app.core.stat.StatLogger;
import qsbk.app.core.bridge.PluginRegistry;
import qsbk.app.core.model.Activity;
import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlSniffer;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.web.ui.NativeCallChromeClient;
import qsbk.app.core.web.ui.AppWebViewClient;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.live.R;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.model.LiveActivityMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;

/**
 * 直播间运营活动
 */
public class LiveActivityPresenter extends LivePresenter {
    private static final String TAG = "LiveActivityPresenter";

    public View activityView;
    public FrameLayout flActivities;
    /**
     * Attached top-right banners whose gravity follows PK mode; removeViewSafely drops entries as
     * views go.
     */
    private List<View> mTopRightActivity = new ArrayList<>();//pk条从右上角挪开
    /**
     * Web banners inflated but not yet attached. A clear empties this list, so a sniffer callback
     * arriving later finds nothing to remove and adds nothing.
     */
    private List<View> mPendingActivity = new ArrayList<>();

    /**
     * Only created for the pull activity; null elsewhere, which filterMessage and onLiveSwitch
     * check.
     */
    private FirstRechargePresenter childPresenter;

    /**
     * Screen size is read once at construction and used to derive every banner's layout params.
     */
    private int mScreenWidth = DisplayUtils.getScreenWidth();
    private int mScreenHeight = DisplayUtils.getScreenExactHeight();

    public LiveActivityPresenter(FragmentActivity activity) {
        super(activity);

        activityView = findViewById(R.id.activities_container);
        flActivities = findViewById(R.id.fl_activities);
        if (activity instanceof LivePullActivity) {
            childPresenter = new FirstRechargePresenter((LiveBaseActivity) activity, activityMessage -> showFirstRechargeActivity(activityMessage));
        }
    }

    /**
     * A top-right banner gets the gravity for the current PK mode as soon as it is attached, so a
     * web banner that finishes loading during PK is not placed top-right.
     */
    private void addActivityView(View view, View close, boolean topRight) {
        close.setVisibility(View.VISIBLE);

        flActivities.addView(view);
        if (topRight && mActivity != null) {
            mTopRightActivity.add(view);
            if (!mActivity.isInPkMode()) {
                resetPkActivityPosition();
            } else {
                adjustPkActivityPosition();
            }
        }
    }

    private void openActivityLink(Activity activity, View v) {
        if (activity.transparent == 0) {
            FullScreenWebActivity.launch(getActivity(), activity.redirectUrl);
        } else {
            WebActivity.launch(getActivity(), activity.redirectUrl);
        }
    }

    private void onCloseActivityClicked(View view, View close) {
        removeViewSafely(view);
    }

    /**
     * Returns Unit because the child presenter's callback is a Kotlin function.
     */
    private Unit showFirstRechargeActivity(LiveActivityMessage msg) {
        showFullActivity(msg.getWebUrl(), msg.getShowTime());
        return Unit.INSTANCE;
    }

    /**
     * Logs a click only when both the activity and the anchor are available; triggered from
     * handled JS prompts of web banners.
     */
    private void statActivity() {
        if (mActivity == null) {
            StatLogger.debug(TAG, "statActivity: mActivity is null, return");
            return;
        }

        User anchor = mActivity.getAnchor();
        if (anchor != null) {
            LiveStat.statActivityClick(mActivity.getRoomId(), anchor);
        } else {
            StatLogger.debug(TAG, "statActivity: anchor is null, return");
        }
    }

    public void adjustPkActivityPosition() {
        updatePkActivityGravity(Gravity.RIGHT | Gravity.BOTTOM);
    }

    public void clearActivityWebViews() {
        // 倒序遍历，移除子view时不会跳过后面的view
        for (int i = flActivities.getChildCount() - 1; i >= 0; i--) {
            View view = flActivities.getChildAt(i);
            // Tagged children are kept; only untagged ones are treated as activity banners and
            // removed.
            if (view.getTag() == null) {
                removeViewSafely(view);
            }
        }
        mTopRightActivity.clear();
        // Pending views were never attached, so this mainly destroys their web views.
        for (View pending : mPendingActivity) {
            removeViewSafely(pending);
        }
        mPendingActivity.clear();
    }

    /**
     * Destroys any embedded web view before detaching it, so removed banners do not keep a live
     * page.
     */
    public void removeViewSafely(View view) {
        QsbkWebView webView = view.findViewById(R.id.web_view);
        if(webView != null){
            webView.onDestroy();
            webView.destroy();
        }
        mTopRightActivity.remove(view);
        flActivities.removeView(view);
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        clearActivityWebViews();
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // The child presenter sees every message first and its result is ignored, so type 61 is
        // still handled below.
        if (childPresenter != null) {
            childPresenter.filterMessage(message);
        }

        int type = message.getMessageType();
        switch (type) {
            case 61:
                LiveActivityMessage activityMessage = (LiveActivityMessage) message;
                showFullActivity(activityMessage.getWebUrl(), activityMessage.getShowTime());
                return true;
            default:
                return false;
        }
    }

    /**
     * 切换直播间
     */
    public void onLiveSwitch() {
        if (childPresenter != null) {
            childPresenter.reset();
        }
    }

    public void resetPkActivityPosition() {
        updatePkActivityGravity(Gravity.RIGHT | Gravity.TOP);
    }

    public void setActivityVisibility(int visible) {
        if (activityView != null) {
            activityView.setVisibility(visible);
        }
        if (flActivities != null) {
            flActivities.setVisibility(visible);
        }
    }

    /**
     * Replaces all current banners; a null or empty list just clears them.
     */
    public void showActivity(List<Activity> activities) {
        clearActivityWebViews();
        if (activities == null || activities.isEmpty()) {
            return;
        }

        for (Activity activity : activities) {
            if (!activity.isValid()) {
                continue;
            }

            FrameLayout.LayoutParams layoutParams = activity.getFrameLayoutParams(mScreenWidth, mScreenHeight);
            boolean topRight = "top-right".equals(activity.position);
            if (topRight && mActivity != null) {
                // Red envelopes are moved below the banner: topMargin 100 and height 120 give
                // floatingY 220.
                int floatingY = layoutParams.topMargin + layoutParams.height;
                mActivity.mRedEnvelopesPresenter.asyncUpdateRedEnvelopesLocation(floatingY);

                // Used when PK mode switches the gravity to bottom: chat height 300 plus bar 50
                // minus banner 120 gives a bottom margin of 230, so the banner's bottom edge sits
                // at the chat area plus bar height (350) above the bottom.
                layoutParams.bottomMargin = mActivity.mNormalChatHeight + mActivity.mBottomBar.getHeight() - layoutParams.height;
            }

            int layout = activity.isWebActivity() ? R.layout.live_activity_webview : R.layout.live_activity_image;
            // Inflated without attaching; web banners are added only once loaded.
            View view = LayoutInflater.from(getActivity()).inflate(layout, flActivities, false);

            view.setLayoutParams(layoutParams);

            View close = view.findViewById(R.id.close);
            close.setOnClickListener(close1 -> onCloseActivityClicked(view, close1));

            if (activity.isWebActivity()) {
                QsbkWebView webView = view.findViewById(R.id.web_view);
                webView.init((WebHost) getActivity(), PluginRegistry.getInstance().getPluginMap());
                webView.setBackgroundColor(0);
                // Transparent background so the page shows over the video; drawn with a software
                // layer.
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                webView.setWebViewClient(new AppWebViewClient());
                webView.setWebChromeClient(new NativeCallChromeClient() {

                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                        // The click is logged only when the base client handled the prompt.
                        boolean handled = super.onJsPrompt(view, url, message, defaultValue, result);
                        if (handled) {
                            statActivity();
                        }
                        return handled;
                    }
                });
                mPendingActivity.add(view);
                UrlSniffer.sniffer(webView, activity.picWebUrl, () -> {
                    if (mPendingActivity.remove(view)) {
                        addActivityView(view, close, topRight);
                    }
                });
            } else {
                SimpleDraweeView imageView = view.findViewById(R.id.image);
                imageView.setImageURI(activity.picUrl);
                imageView.setOnClickListener(v -> openActivityLink(activity, v));

                addActivityView(view, close, topRight);
            }
        }
    }

    /**
     * Opened only while resumed and not finishing; otherwise the request is dropped.
     */
    public void showFullActivity(String webUrl, long showTime) {
        if (isOnResume() && !isFinishing()) {
            FullScreenWebActivity.launch(getActivity(), webUrl, showTime);
        }
    }

    private void updatePkActivityGravity(int gravity) {
        if (mActivity != null) {
            if (!mTopRightActivity.isEmpty()) {
                for (View view : mTopRightActivity) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    // Rewrites layout params only for banners whose gravity actually changes.
                    if (layoutParams.gravity != gravity) {
                        layoutParams.gravity = gravity;

                        view.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

}
