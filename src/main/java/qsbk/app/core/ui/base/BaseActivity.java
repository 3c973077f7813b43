package qsbk.app.core.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import com.alibaba.android.arouter.launcher.ARouter;

import app.core.user.UserInfoProvider;
import qsbk.app.core.R;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.widget.progress.LoadingDialog;

/**
 * Base of the app's screens: inflates getLayoutId(), then runs initView() and initData() inside
 * onCreate. It also owns the screen's header (ids header, iv_up, tv_title, iv_action,
 * header_divider), the saving dialog, a main-thread handler and the status/navigation bar mode.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /** True between onResume and onPause. */
    public boolean isOnResume;
    /** True from onPause until the end of the next onResume, so a subclass's onResume can tell it is coming back. */
    public boolean isOnPause;

    protected LoadingDialog mProgressDialog;
    private int mCoveredHeight;
    private int mPreviousCoveredHeight;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /** True for a screen whose @Autowired fields ARouter fills in before initView(). */
    protected boolean isNeedInject() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSystemBars();
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        watchCoveredHeight();
        if (isNeedInject()) {
            ARouter.getInstance().inject(this);
        }
        initView();
        initData();
    }

    private void setupSystemBars() {
        Window window = getWindow();
        if (isStatusBarTransparent()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (isNeedImmersiveStatusBar()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, getImmersiveStatusBarColor()));
        }
        if (isNeedImmersiveNavigationBar()) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Tracks the height the keyboard or navigation bar takes from the bottom of the window. The
     * listener is added before any subclass's, so during a change their callbacks see the height
     * from before it in getPreviousKeyboardHeight().
     */
    private void watchCoveredHeight() {
        final View decor = getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            decor.getWindowVisibleDisplayFrame(visible);
            int covered = Math.max(0, decor.getRootView().getHeight() - visible.bottom);
            if (covered != mCoveredHeight) {
                mPreviousCoveredHeight = mCoveredHeight;
                mCoveredHeight = covered;
            }
        });
    }

    /** The bottom height covered (keyboard or navigation bar) before the latest change. */
    public int getPreviousKeyboardHeight() {
        return mPreviousCoveredHeight;
    }

    /** The height of the navigation bar the window does not get. */
    public int getNavigationHideHeight() {
        return KeyBoardUtils.getNavigationHideHeight();
    }

    /** Content is laid out under a transparent status bar. */
    protected boolean isStatusBarTransparent() {
        return false;
    }

    /** The status bar takes getImmersiveStatusBarColor(). */
    protected boolean isNeedImmersiveStatusBar() {
        return false;
    }

    /** A colour resource id. */
    protected int getImmersiveStatusBarColor() {
        return R.color.core_status_bar;
    }

    protected boolean isNeedImmersiveNavigationBar() {
        return false;
    }

    public BaseActivity getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
        isOnPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;
        isOnPause = true;
    }

    @Override
    protected void onDestroy() {
        hideSavingDialog();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (isTaskRoot()) {
            finishNavigateWhenIsTaskRoot();
        }
        super.finish();
    }

    /** A screen that closes the last one of its task opens the main screen, so the app stays open. */
    protected void finishNavigateWhenIsTaskRoot() {
        UserInfoProvider provider = AppHelper.getInstance().getUserInfoProvider();
        if (provider != null) {
            provider.toMain(this);
        }
    }

    // ---- header ----

    /** The header's up arrow closes the screen as Back does. */
    protected void setUp() {
        setOnUpClickListener(v -> onBackPressed());
    }

    /** Like setUp(), with iconRes as the up arrow's image. */
    protected void setUp(int iconRes) {
        View up = findViewById(R.id.iv_up);
        if (up instanceof ImageView) {
            ((ImageView) up).setImageResource(iconRes);
        }
        setUp();
    }

    protected void setOnUpClickListener(View.OnClickListener l) {
        View up = findViewById(R.id.iv_up);
        if (up != null) {
            up.setVisibility(View.VISIBLE);
            up.setOnClickListener(l);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void setHeaderAction(int iconRes, View.OnClickListener listener) {
        ImageView action = findViewById(R.id.iv_action);
        if (action != null) {
            action.setImageResource(iconRes);
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(listener);
        }
    }

    protected void hideHeaderDivider() {
        setGone(findViewById(R.id.header_divider));
    }

    protected void hideHeaderView() {
        setGone(findViewById(R.id.header));
    }

    protected void setHeaderBackgroundColor(int color) {
        View header = findViewById(R.id.header);
        if (header != null) {
            header.setBackgroundColor(color);
        }
    }

    // ---- messages and dialogs ----

    public void showSnackbar(String msg) {
        View content = findViewById(android.R.id.content);
        if (content != null && msg != null) {
            Snackbar.make(content, msg, Snackbar.LENGTH_SHORT).show();
        }
    }

    public void showSavingDialog() {
        showSavingDialog(null);
    }

    public void showSavingDialog(int res) {
        showSavingDialog(getString(res));
    }

    /** One dialog per screen; a second call only changes its text. */
    public void showSavingDialog(String msg) {
        showSavingDialog(msg, false, null);
    }

    /** A cancelable dialog tells onCancel when Back closes it. */
    public void showSavingDialog(String msg, boolean cancelable, DialogInterface.OnCancelListener onCancel) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
        }
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(onCancel);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        TextView message = mProgressDialog.findViewById(R.id.message);
        if (message != null) {
            message.setText(msg);
            message.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public void hideSavingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // ---- main-thread tasks ----

    public void postDelayed(Runnable action) {
        postDelayed(action, 0);
    }

    /** Re-posting the same runnable replaces its pending run. */
    public void postDelayed(Runnable action, long delayMillis) {
        mHandler.removeCallbacks(action);
        mHandler.postDelayed(action, delayMillis);
    }

    public void removeDelayed(Runnable action) {
        mHandler.removeCallbacks(action);
    }

    // ---- view helpers ----

    protected boolean startActivity(Class<? extends Activity> activity) {
        startActivity(new Intent(this, activity));
        return true;
    }

    protected boolean bindClick(int resId, View.OnClickListener listener) {
        return bindClick(findViewById(resId), listener);
    }

    protected boolean bindClick(View view, View.OnClickListener listener) {
        if (view != null && listener != null) {
            view.setOnClickListener(listener);
            return true;
        }
        return false;
    }

    protected void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    protected boolean setVisible(View view) {
        return setVisibility(view, View.VISIBLE);
    }

    protected boolean setVisible(int resId) {
        return setVisible(findViewById(resId));
    }

    /** false gives INVISIBLE, as in BaseFragment. */
    protected boolean setVisible(View view, boolean visible) {
        return setVisibility(view, visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected boolean setVisible(int resId, boolean visible) {
        return setVisible(findViewById(resId), visible);
    }

    protected boolean setInvisible(View view) {
        return setVisibility(view, View.INVISIBLE);
    }

    protected boolean setInvisible(int resId) {
        return setInvisible(findViewById(resId));
    }

    protected boolean setGone(View view) {
        return setVisibility(view, View.GONE);
    }

    protected boolean setGone(int resId) {
        return setGone(findViewById(resId));
    }

    /** showGone true gives VISIBLE and false gives GONE, as in BaseFragment. */
    protected boolean setGone(View view, boolean showGone) {
        return setVisibility(view, showGone ? View.VISIBLE : View.GONE);
    }

    protected boolean setGone(int resId, boolean showGone) {
        return setGone(findViewById(resId), showGone);
    }

    private boolean setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
            return true;
        }
        return false;
    }
}
