/*
 * Base for managers that add a view to the application-wide window manager as an overlay above
 * other apps. addView builds the window parameters and attaches the view; dismiss removes
 * mOverlayView and clears it. Subclasses set mOverlayView and decide when to show it. The handler
 * is bound to the looper of the thread that builds the instance and runs the subclasses' timers
 * and loops.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public abstract class OverlayWindowManager {

    private static final String TAG = "OverlayWindowManager";
    protected WindowManager mWindowManager;
    protected WindowManager.LayoutParams mParams;
    protected View mOverlayView;
    protected Handler mHandler = new Handler();

    protected OverlayWindowManager() {
    }

    public void addView(Context context, View view, int width, int height, int originX, int originY) {
        // Fetched once from the application context and kept for later adds and removals.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        mParams = new WindowManager.LayoutParams();
        mParams.packageName = context.getPackageName();
        mParams.width = width;
        mParams.height = height;
        // NOT_TOUCH_MODAL lets touches outside the small window reach the windows below it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // From Android O on, overlays use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        mParams.format = 1;
        mParams.gravity = Gravity.START | Gravity.TOP;

        mParams.x = originX;
        mParams.y = originY;
        try {
            mWindowManager.addView(view, mParams);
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
        mOverlayView = null;
    }

    /**
     * Removes the view at once rather than on the next frame. Any failure, such as a view that was
     * never attached, is printed and ignored.
     */
    public void removeViewSafety(View view) {
        if (mWindowManager != null) {
            try {
                mWindowManager.removeViewImmediate(view);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
