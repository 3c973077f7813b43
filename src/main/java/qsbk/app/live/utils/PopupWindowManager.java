/*
 * Keeps a reference to one PopupWindow at a time through a lazily created singleton. Callers build
 * the window with makePopupWindow, then show it with showLocationWithAnimation, which can dim the
 * host Activity while the window is open. dismiss closes the window and drops the reference. A
 * single DismissListener, set separately, is told each time the shown window closes.
 */
package qsbk.app.live.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindowManager {

    public static PopupWindowManager getInstance() {
        if (instance == null) {
            synchronized (PopupWindowManager.class) {
                if (instance == null) {
                    instance = new PopupWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Errors from dismissing are printed and swallowed. The reference is cleared either way, so
     * isShowing is false afterwards.
     */
    public void dismiss() {
        if (isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mPopupWindow = null;
    }

    private static volatile PopupWindowManager instance = null;

    private PopupWindow mPopupWindow = null;

    private DismissListener mListener;
    private PopupWindowManager() {
    }
    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Replaces the held window with a new one of the given size. Focusable plus outside-touchable
     * with a background lets a tap outside close it. Returns the singleton so the call can chain
     * into showLocationWithAnimation.
     */
    public PopupWindowManager makePopupWindow(Context context, int contentWidth, int contentHeight, View view, int bgColor) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(bgColor));
        mPopupWindow.setWidth(contentWidth);
        mPopupWindow.setHeight(contentHeight);
        mPopupWindow.setContentView(view);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        return instance;
    }

    public void setOnDismissListener(DismissListener listener) {
        mListener = listener;
    }

    public PopupWindow showLocationWithAnimation(final Activity activity, View anchor, int xoff, int yoff, int animationStyle) {
        return showLocationWithAnimation(activity, anchor, xoff, yoff, animationStyle, false);
    }

    /**
     * makePopupWindow has to run first, because the held window is used without a null check. With
     * dim, the Activity window alpha drops to 0.8, and the dismiss callback restores it to 1.
     */
    public PopupWindow showLocationWithAnimation(final Activity activity, View anchor, int xoff, int yoff, int animationStyle, final boolean dim) {
        mPopupWindow.setAnimationStyle(animationStyle);
        if (dim) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 0.8f;
            window.setAttributes(lp);
        }
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
        // The callback is attached after showing. It undoes the dim and then forwards to
        // mListener, which is read at dismiss time, so a later setOnDismissListener still takes
        // effect.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dim) {
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 1f;
                    window.setAttributes(lp);
                }
                if (mListener != null) {
                    mListener.dismiss();
                }
            }
        });
        return mPopupWindow;
    }

    public interface DismissListener {
        void dismiss();
    }

}
