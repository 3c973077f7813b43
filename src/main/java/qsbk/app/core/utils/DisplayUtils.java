/*
 * Converts dp and sp to pixels, reads screen, status-bar and navigation-bar sizes, and sets window
 * flags for fullscreen and navigation-bar styling. The methods without a context argument use the
 * application context from AppHelper, so that context must be set first.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Screen sizes and unit conversion from the app's display metrics.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    private static Context context() {
        return AppHelper.getInstance().getAppContext();
    }

    private static DisplayMetrics metrics() {
        return context().getResources().getDisplayMetrics();
    }

    public static int dp2Px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
        // 0.5, cast to 28 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp2Px(int dp) {
        return dp2Px((float) dp);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getDimen(int resId) {
        return context().getResources().getDimensionPixelSize(resId);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Real size of the display, including the navigation and status bars.
     */
    public static int getScreenExactWidth() {
        return realSize().x;
    }

    public static int getScreenExactHeight() {
        return realSize().y;
    }

    private static Point realSize() {
        // Starts from the metrics size, so without a window manager the result is the metrics
        // size. getRealSize overwrites both fields otherwise.
        Point point = new Point(getScreenWidth(), getScreenHeight());
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getRealSize(point);
        }
        return point;
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(context());
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context.getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return systemDimen(context().getResources(), "navigation_bar_height");
    }

    private static int systemDimen(Resources res, String name) {
        // Looks up the platform's own dimen resource by name. When the platform has none, the id
        // is 0 and the height reads as 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Tells the callback whether the window's content leaves room for a navigation bar, and its
     * height, once the decor view is laid out.
     */
    public static void isNavigationBarExist(Activity activity, Function2<Boolean, Integer, Unit> callback) {
        final View decor = activity.getWindow().getDecorView();
        // Posting waits until the decor view is laid out. Before that its height is 0, and the
        // difference would always be positive.
        decor.post(() -> {
            // Example: a real height of 2400 and a decor height of 2274 give diff 126 > 0, so a
            // bar is reported if the platform defines a navigation bar height.
            int diff = getScreenExactHeight() - decor.getHeight();
            boolean exist = diff > 0 && getNavigationBarHeight() > 0;
            callback.invoke(exist, exist ? getNavigationBarHeight() : 0);
        });
    }

    public static void fullscreen(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lays content under the status bar and keeps insets
        // steady as the bar hides and shows.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void setNavigationBarColor(Window window, int color, boolean lightBar) {
        if (window == null) {
            return;
        }
        window.setNavigationBarColor(color);
        // The light navigation bar flag exists from API 26. On older versions only the color
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-bar bit changes; other visibility flags already on the decor view are
            // kept.
            flags = lightBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    public static void setTransparentNavigationBar(Activity activity) {
        setTransparentNavigationBar(activity, false);
    }

    /**
     * Draws content under a transparent navigation bar; while the soft keyboard shows, the layout
     * keeps its stable insets so the input is not covered.
     */
    public static void setTransparentNavigationBar(Activity activity, boolean isSoftKeyboardShow) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setNavigationBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!isSoftKeyboardShow) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        // Sets the whole flag set, so any other visibility flags on the decor view are cleared.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static void setNonTransparentNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setNavigationBarColor(Color.BLACK);
        // Rewriting all flags also drops HIDE_NAVIGATION set by setTransparentNavigationBar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
