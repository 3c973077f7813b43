/*
 * Builds a centred vertical stack in code (progress bar, image, text, action button) and switches
 * it between a loading state and a content state. Most public setters go through setContent, which
 * hides the spinner and shows the image, text and button only when each has something to show.
 * They then call show, or the boolean setEmptyContent, to set the view's own visibility. The
 * error, network and login helpers choose the text and image from resources and the connection
 * state before doing the same. The view starts GONE.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import qsbk.app.core.R;
import qsbk.app.core.utils.AppHelper;

/**
 * What a list shows instead of its items: a progress bar while loading, or an image, a text and
 * an optional action button (empty list, load error, not logged in, no network).
 */
public class EmptyPlaceholderView extends LinearLayout {

    /** Told when the action button (or the whole error view) is tapped. */
    public interface EmptyClickListener {
        void onEmptyClick(View view);
    }

    private final ProgressBar mProgressBar;
    private final ImageView mImageView;
    private final TextView mTextView;
    private final TextView mActionView;

    public EmptyPlaceholderView(Context context) {
        this(context, null);
    }

    public EmptyPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);

        mProgressBar = new ProgressBar(context);
        // Only the spinner has a fixed size, 36 dp square; the image, text and button wrap their
        // content.
        addView(mProgressBar, new LayoutParams(dp(36), dp(36)));

        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(14);
        mTextView.setTextColor(getResources().getColor(R.color.core_empty_text));
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(12);
        addView(mTextView, textParams);

        mActionView = new TextView(context);
        mActionView.setGravity(Gravity.CENTER);
        mActionView.setTextSize(14);
        mActionView.setTextColor(getResources().getColor(R.color.core_empty_action_text));
        mActionView.setBackgroundResource(R.drawable.core_empty_action_bg);
        mActionView.setPadding(dp(20), dp(8), dp(20), dp(8));
        LayoutParams actionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionParams.topMargin = dp(16);
        addView(mActionView, actionParams);

        // The placeholder stays GONE until one of the show or set methods runs.
        hide();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel instead of truncating: 3 dp at density 1.5 is 4.5, which
        // becomes 5 rather than 4.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setContent(int imageRes, CharSequence text, CharSequence action, EmptyClickListener listener) {
        mProgressBar.setVisibility(GONE);
        // An image id of 0 or below means no image, which is how the text-only callers ask for
        // none.
        if (imageRes > 0) {
            mImageView.setImageResource(imageRes);
            mImageView.setVisibility(VISIBLE);
        } else {
            mImageView.setVisibility(GONE);
        }
        mTextView.setText(text);
        mTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        mActionView.setText(action);
        // The button needs both a label and a listener; if either is missing it stays GONE.
        mActionView.setVisibility(TextUtils.isEmpty(action) || listener == null ? GONE : VISIBLE);
        // Replaces whatever listener an earlier state left on the button, so an old callback can't
        // fire in the new state.
        mActionView.setOnClickListener(listener == null ? null : listener::onEmptyClick);
    }

    private String string(int resId) {
        // An id of 0 maps to null, which setContent treats as empty and so hides the matching
        // view.
        return resId != 0 ? getContext().getString(resId) : null;
    }

    // ---- states ----

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // The spinner is reset too, so isShowingProgressBar reports false after hiding, and a
        // later bare show() does not bring the spinner back.
        mProgressBar.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void showProgressBar() {
        // The content children are hidden directly instead of through setContent, so their text,
        // image and listener stay set for the next state.
        mImageView.setVisibility(GONE);
        mTextView.setVisibility(GONE);
        mActionView.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
        show();
    }

    public boolean isShowingProgressBar() {
        // True only while both the view and its spinner are visible.
        return getVisibility() == VISIBLE && mProgressBar.getVisibility() == VISIBLE;
    }

    /** Shows the empty state with its text alone. */
    public void setTextOnly(int resId) {
        setTextOnly(string(resId));
    }

    public void setTextOnly(String text) {
        setContent(0, text, null, null);
        show();
    }

    public void setText(int resId) {
        // Changes only the text and forces it visible; the other children and the view's own
        // visibility stay as they were.
        mTextView.setText(resId);
        mTextView.setVisibility(VISIBLE);
    }

    public void setMultilineText(int resId) {
        // The line limit is lifted on the shared TextView and stays lifted for every later state.
        mTextView.setSingleLine(false);
        mTextView.setMaxLines(Integer.MAX_VALUE);
        setTextOnly(resId);
    }

    /** Shows the view when there is no content, hides it otherwise. */
    public void setEmptyContent(boolean hasContent) {
        // Only toggles visibility; it shows whatever content was set last.
        if (hasContent) {
            hide();
        } else {
            show();
        }
    }

    public void setEmptyContent(int imageRes, int textRes) {
        setEmptyContent(false, imageRes, textRes);
    }

    public void setEmptyContent(boolean hasContent, int imageRes, int textRes) {
        // No action and no listener are passed, so any action button from an earlier state is
        // hidden.
        setContent(imageRes, string(textRes), null, null);
        setEmptyContent(hasContent);
    }

    /** actionBgRes 0 keeps the default button background. */
    public void setEmptyContent(boolean hasContent, int imageRes, String text, int actionBgRes, String action, EmptyClickListener listener) {
        setContent(imageRes, text, action, listener);
        // Only a positive id changes the background, and setContent never resets it, so a custom
        // background stays for later states.
        if (actionBgRes > 0) {
            mActionView.setBackgroundResource(actionBgRes);
        }
        setEmptyContent(hasContent);
    }

    public void setEmptyContent(boolean hasContent, int imageRes, int textRes, int actionBgRes, int actionRes, EmptyClickListener listener) {
        setEmptyContent(hasContent, imageRes, string(textRes), actionBgRes, string(actionRes), listener);
    }

    /** Shows the text with a retry button. */
    public void setEmptyTextAndAction(int textRes, EmptyClickListener listener) {
        setEmptyTextAndAction(string(textRes), listener);
    }

    public void setEmptyTextAndAction(String text, EmptyClickListener listener) {
        setEmptyTextAndAction(text, 0, listener);
    }

    /** imageRes 0 or below shows no image. */
    public void setEmptyTextAndAction(String text, int imageRes, EmptyClickListener listener) {
        // The label always comes from core_empty_retry, so the button shows exactly when listener
        // is non-null.
        setContent(imageRes, text, string(R.string.core_empty_retry), listener);
        show();
    }

    // ---- errors ----

    public void showError(Activity activity, int errorCode, EmptyClickListener listener) {
        showError(activity, errorCode, null, listener, true);
    }

    public void showError(Activity activity, int errorCode, String msg, EmptyClickListener listener) {
        showError(activity, errorCode, msg, listener, true);
    }

    public void showError(Activity activity, int errorCode, EmptyClickListener listener, boolean showImage) {
        showError(activity, errorCode, null, listener, showImage);
    }

    /**
     * Without a network the text says so; otherwise msg, or a generic failure text with the error
     * code. The retry button calls the listener.
     */
    public void showError(Activity activity, int errorCode, String msg, EmptyClickListener listener, boolean showImage) {
        // Without an activity, the view's own context is used for the network check.
        Context context = activity != null ? activity : getContext();
        String text;
        int imageRes;
        // The network check comes first, so being offline overrides both msg and errorCode. When
        // connected with msg null, errorCode 500 gives core_empty_load_error_code formatted with
        // 500, and errorCode 0 gives the plain load-error text.
        if (!isNetworkAvailable(context)) {
            text = string(R.string.core_empty_network_error);
            imageRes = R.drawable.core_empty_network_error;
        } else if (!TextUtils.isEmpty(msg)) {
            text = msg;
            imageRes = R.drawable.core_empty_load_error;
        } else {
            text = errorCode != 0 ? getContext().getString(R.string.core_empty_load_error_code, errorCode) : string(R.string.core_empty_load_error);
            imageRes = R.drawable.core_empty_load_error;
        }
        // When showImage is false, 0 is passed, which setContent reads as no image.
        setContent(showImage ? imageRes : 0, text, string(R.string.core_empty_retry), listener);
        show();
    }

    /** Shows the no-network state and returns true when there is no network. */
    public boolean showIfNetworkNotWell(Activity activity, EmptyClickListener listener) {
        // When connected, the method returns false without touching the view, so the caller can go
        // on loading.
        if (isNetworkAvailable(activity != null ? activity : getContext())) {
            return false;
        }
        setContent(R.drawable.core_empty_network_error, string(R.string.core_empty_network_error), string(R.string.core_empty_retry), listener);
        show();
        return true;
    }

    public boolean showIfUserNotLogin(int textRes, Activity activity) {
        return showIfUserNotLogin(string(textRes), activity);
    }

    /** Shows the text with a login button and returns true when no user is logged in. */
    public boolean showIfUserNotLogin(String text, final Activity activity) {
        if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            return false;
        }
        // The login button ignores any caller listener: it calls the user info provider's toLogin
        // with the activity and 1000.
        setContent(0, text, string(R.string.core_empty_login), v -> AppHelper.getInstance().getUserInfoProvider().toLogin(activity, 1000));
        show();
        return true;
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network that is not connected also counts as no network.
        return info != null && info.isConnected();
    }
}
