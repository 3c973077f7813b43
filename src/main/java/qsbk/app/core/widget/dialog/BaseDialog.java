/*
 * Provides a Dialog base class whose subclasses supply a layout and initialization hooks. The base
 * turns overridable values into window gravity, margins, size, dim and background. onCreate calls
 * init. init builds the handler and lifecycle registry, inflates getLayoutId, runs initView then
 * initData, and only afterwards computes window attributes. The dialog acts as a LifecycleOwner
 * driven by onCreate, onStart, onStop and dismiss. A handler is held only between onCreate and
 * dismiss, so delayed posts outside that window are dropped.
 */
package qsbk.app.core.widget.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import qsbk.app.core.R;
import qsbk.app.core.utils.DisplayUtils;

public abstract class BaseDialog extends Dialog implements LifecycleOwner {

    /**
     * Theme resource id kept so init can test whether the fullscreen dialog style is in use.
     */
    protected int mTheme;
    protected Handler mHandler;

    /**
     * Null until onCreate runs init, so getLifecycle returns null before then.
     */
    private LifecycleRegistry mLifecycleRegistry;

    public interface ClickCallback {

        void click();
    }

    public BaseDialog(Context context) {
        this(context, R.style.SimpleDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);

        mTheme = themeResId;
    }

    protected abstract void initView();

    protected abstract void initData();

    protected boolean cancelOutside() {
        return true;
    }

    public Context getBaseContext() {
        // Unwraps at most one ContextThemeWrapper layer to reach the underlying context, which
        // onKeyDown expects to be the hosting Activity.
        Context context = getContext();
        if (context instanceof ContextThemeWrapper) {
            return ((ContextThemeWrapper) context).getBaseContext();
        }
        return context;
    }

    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Margins in pixels, indexed as left, top, right and bottom. Only the entries matching the
     * chosen gravity's edges are applied.
     */
    protected int[] getMarginArr() {
        return new int[]{0, 0, 0, 0};
    }

    protected float getDimAmount() {
        return 0f;
    }

    /**
     * A fraction of the display width. Zero means wrap content for both dimensions and skips the
     * dim and background settings.
     */
    protected float getWidthFactor() {
        return 1f;
    }

    /**
     * A fraction of the display height. Zero or less leaves the window height as the theme sets
     * it.
     */
    protected float getHeightFactor() {
        return 0f;
    }

    /**
     * Returns a color resource id, not a color value; setImmersiveNavigationBar resolves it.
     */
    protected int getImmersiveNavigationBarColor() {
        return R.color.black_50_percent_transparent;
    }

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    protected abstract int getLayoutId();

    protected void init() {
        mHandler = new Handler();
        mLifecycleRegistry = new LifecycleRegistry(this);
        // The registry moves to CREATED before the layout is inflated, so observers added in
        // initView or initData see that state.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        setContentView(getLayoutInflater().inflate(getLayoutId(), null));
        Window win = getWindow();

        int gravity = getGravity();
        win.setGravity(getGravity());

        initView();
        initData();

        WindowManager.LayoutParams params = win.getAttributes();

        int[] arr = getMarginArr();
        // Gravity bits are tested by masking, so the vertical bits of the default BOTTOM do not
        // match LEFT or RIGHT, and x stays unchanged.
        if ((gravity & Gravity.LEFT) == Gravity.LEFT || (gravity & Gravity.START) == Gravity.START) {
            params.x = arr[0];
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT || (gravity & Gravity.END) == Gravity.END) {
            params.x = arr[2];
        }

        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            params.y = arr[1];
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            params.y = arr[3];
        }

        float widthF = getWidthFactor();
        if(widthF == 0) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            win.setAttributes(params);
        } else {
            WindowManager wm = win.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            float heightF = getHeightFactor();
            // Real display metrics, which include system bars, are used only for a
            // fullscreen-themed dialog with a height factor on API 17 or later.
            if(heightF > 0f && mTheme == R.style.SimpleDialog_Fullscreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            } else {
                wm.getDefaultDisplay().getMetrics(dm);
            }

            int widthPixels = (int) (dm.widthPixels * widthF);
            // Margins are subtracted only at a factor of exactly 1. On a 1080-pixel display with
            // left and right margins of 20, the width is 1040. At 0.8 the width is 864, and
            // margins only offset the position.
            if(widthF == 1) {
                widthPixels -= arr[0];
                widthPixels -= arr[2];
            }
            params.width = widthPixels;

            if(heightF > 0) {
                int heightPixels = (int) (dm.heightPixels * heightF);
                if(heightF == 1) {
                    heightPixels -= arr[1];
                    heightPixels -= arr[3];
                }
                params.height = heightPixels;
            }

            params.dimAmount = getDimAmount();

            Drawable drawable = getBackgroundDrawable();
            if (drawable != null) {
                win.setBackgroundDrawable(drawable);
            }
            // Dimming is always enabled in this branch; with the default dim amount of 0 it is
            // invisible.
            win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            win.setAttributes(params);
        }

        setCanceledOnTouchOutside(cancelOutside());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    protected boolean isNeedImmersiveStatusBar() {
        return false;
    }

    protected boolean isNeedImmersiveNavigationBar() {
        return false;
    }

    protected void setImmersiveNavigationBar(Window win) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        DisplayUtils.setNavigationBarColor(win, getContext().getResources().getColor(getImmersiveNavigationBarColor()), true);
    }

    protected void postDelayed(Runnable r) {
        postDelayed(r, 0);
    }

    /**
     * Removing r first collapses repeated posts of the same Runnable into a single pending call.
     */
    protected void postDelayed(Runnable r, long delayMillis) {
        if(mHandler != null) {
            mHandler.removeCallbacks(r);
            mHandler.postDelayed(r, delayMillis);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mLifecycleRegistry != null) {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mLifecycleRegistry != null) {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @Override
    public void dismiss() {
        if (mLifecycleRegistry != null) {
            // The stop event is sent before the window is dismissed so observers react while it
            // still exists. The handler is then cleared and nulled, so later postDelayed calls do
            // nothing.
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }

        super.dismiss();
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    protected void setUp() {
        setOnUpClickListener(v -> {
            onUpClick(v);
        });
    }

    protected void setOnUpClickListener(View.OnClickListener l) {
        View iv_up = findViewById(R.id.iv_up);
        if(iv_up != null) {
            iv_up.setOnClickListener(l);
        }
    }

    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    private void onUpClick(View v) {
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are forwarded to the hosting Activity so its volume handling still works
        // while the dialog has focus. They are consumed even when the base context is not an
        // Activity.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Context context = getBaseContext();
            if(context instanceof Activity) {
                ((Activity) context).onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
