/*
 * Shows a view as a sub-panel window of whichever activity is on top. addView removes the view
 * from the previous window manager, then adds it to the top activity's; dismiss and
 * removeViewSafety take it off again. The window manager is held weakly, and once it has been
 * collected, removal does nothing. Subclasses set mOverlayView themselves and use its null state
 * to tell whether anything is shown.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;

import java.lang.ref.WeakReference;

/**
 * 不申请悬浮窗权限的（适用于activity里面的弹出独立控件）
 */
public abstract class NoPermissionOverlayWindowManager {

    private static final String TAG = "OverlayWindowManager";
    private WeakReference<WindowManager> mWindowManagerRef;
    protected WindowManager.LayoutParams mParams;
    protected View mOverlayView;
    protected Handler mHandler = new Handler();

    protected NoPermissionOverlayWindowManager() {
    }

    public void addView(Context context, View view, int width, int height, int originX, int originY) {
        // Removes the view from the previously used window manager first, so the same view can be
        // moved to a new top activity.
        removeViewSafety(view);
        Activity currentActivity = ActivityUtils.getTopActivity();
        // With no activity on top, nothing is attached and no error is raised.
        if (currentActivity == null) {
            return;
        }
        WindowManager windowManager = currentActivity.getWindowManager();
        if (windowManager == null) {
            return;
        }
        mWindowManagerRef = new WeakReference<>(windowManager);

        mParams = new WindowManager.LayoutParams();
        mParams.packageName = context.getPackageName();
        mParams.width = width;
        mParams.height = height;

        // Not focusable, so key input stays with the activity window.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        }
        mParams.format = 1;
        mParams.gravity = Gravity.START | Gravity.TOP;

        mParams.x = originX;
        mParams.y = originY;
        // Errors while adding are printed and swallowed.
        try {
            windowManager.addView(view, mParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (mOverlayView == null) {
            Log.e(TAG, "window can not be dismiss cause it has not been added");
            return;
        }
        removeViewSafety(mOverlayView);
        // Cleared after removal, so a second dismiss only logs.
        mOverlayView = null;
    }

    public void removeViewSafety(View view) {
        WindowManager wm = null;
        if (mWindowManagerRef != null) {
            wm = mWindowManagerRef.get();
        }
        if (wm != null) {
            try {
                wm.removeViewImmediate(view);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
