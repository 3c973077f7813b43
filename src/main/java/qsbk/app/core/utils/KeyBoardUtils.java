package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Shows and hides the soft keyboard, and watches an activity's window to tell when the keyboard
 * (or a virtual navigation bar) appears or goes.
 */
public class KeyBoardUtils {
    /** A visible-frame change smaller than this is a navigation bar, not a keyboard. */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private View mDecorView;
    private int mLastHeight = -1;
    private int mLastNavigationHeight = -1;
    private boolean mKeyboardShown;

    /**
     * Told when the keyboard shows (hidden false, with its height) or hides, and when the
     * navigation bar's height changes.
     */
    public interface KeyboardListener {
        void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hidden);

        default void onNavigationBarChanged(int navigationBarHeight) {
        }
    }

    /**
     * Told each time the covered height at the bottom of the window changes, keyboard or not; it
     * sorts the change into a navigation bar change or a keyboard change itself.
     */
    public abstract static class KeyboardHiddenListener implements KeyboardListener {
        private int mPreviousKeyboardHeight;

        public abstract void onKeyboardHiddenChanged(int keyboardHeight, boolean hide);

        /**
         * The covered height before the change being reported (0 at first).
         */
        public int getPreviousKeyboardHeight() {
            return mPreviousKeyboardHeight;
        }

        /**
         * True when a change of the covered height by heightDelta is a virtual navigation bar
         * showing or hiding.
         */
        public boolean isVirtualNavigationChanged(int heightDelta) {
            int navigationBarHeight = DisplayUtils.getNavigationBarHeight();
            return heightDelta != 0 && navigationBarHeight > 0 && Math.abs(heightDelta) == navigationBarHeight;
        }
    }

    /**
     * The covered height at the bottom of the window as last seen (0 before any layout).
     */
    public int getPreviousKeyboardHeight() {
        return Math.max(0, mLastHeight);
    }

    public boolean isKeyboardHide() {
        return !mKeyboardShown;
    }

    public static KeyBoardUtils build() {
        return new KeyBoardUtils();
    }

    public void setOnKeyboardHiddenChangedListener(Activity activity, final KeyboardListener listener) {
        watch(activity, (covered, screenHeight) -> {
            mKeyboardShown = covered > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;
            if (mKeyboardShown) {
                listener.onSoftKeyboardHiddenChanged(covered, false);
            } else {
                if (covered != mLastNavigationHeight) {
                    mLastNavigationHeight = covered;
                    listener.onNavigationBarChanged(covered);
                }
                listener.onSoftKeyboardHiddenChanged(0, true);
            }
        });
    }

    public void setOnKeyboardHiddenChangedListener(Activity activity, final KeyboardHiddenListener listener) {
        watch(activity, (covered, screenHeight) -> {
            mKeyboardShown = covered > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;
            listener.onKeyboardHiddenChanged(covered, !mKeyboardShown);
            listener.mPreviousKeyboardHeight = covered;
        });
    }

    private interface CoveredHeightCallback {
        void onChanged(int covered, int screenHeight);
    }

    private void watch(Activity activity, final CoveredHeightCallback callback) {
        if (activity == null) {
            return;
        }
        release();
        mDecorView = activity.getWindow().getDecorView();
        final View decor = mDecorView;
        mLayoutListener = () -> {
            Rect visible = new Rect();
            decor.getWindowVisibleDisplayFrame(visible);
            int screenHeight = decor.getRootView().getHeight();
            int covered = Math.max(0, screenHeight - visible.bottom);
            if (covered != mLastHeight) {
                mLastHeight = covered;
                callback.onChanged(covered, screenHeight);
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    release();
                }
            });
        }
    }

    /**
     * Stops watching the window.
     */
    public void release() {
        if (mDecorView != null && mLayoutListener != null) {
            mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mDecorView = null;
        mLayoutListener = null;
        mLastHeight = -1;
    }

    /**
     * The height of the screen the app window does not get (a navigation bar), 0 when it has all.
     */
    public static int getNavigationHideHeight() {
        return Math.max(0, DisplayUtils.getScreenExactHeight() - DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight());
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = imm(context);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows the keyboard for the activity's focused view.
     */
    public static void showSoftInput(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                showSoftInput(context, focus);
                return;
            }
        }
        InputMethodManager imm = context != null ? imm(context) : null;
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = imm(context);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View focus = activity.getCurrentFocus();
            hideSoftInput(context, focus != null ? focus : activity.getWindow().getDecorView());
        }
    }

    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = context != null ? imm(context) : null;
        if (imm != null) {
            imm.toggleSoftInput(0, 0);
        }
    }
}
