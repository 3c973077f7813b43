/*
 * Implements press-back-twice-to-exit. The first press shows a hint toast and records its time. A
 * second press within two seconds, or a forced press, clears Fresco's memory caches, flushes
 * stats, closes the live overlay and ends the activity half a second later. The singleton keeps
 * the last press time across activities.
 */
package qsbk.app.remix.util;

import com.facebook.drawee.backends.pipeline.Fresco;

import app.core.stat.StatManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.ui.ovo.OvoHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.widget.overlay.LiveOverlayWindowManager;

/**
 * 返回键操作的处理类
 */
public class BackPressHelper {
    private static BackPressHelper mInstance;

    private long firstClickTime = 0;

    private BackPressHelper() {
    }

    public static synchronized BackPressHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BackPressHelper();
        }
        return mInstance;
    }

    public void onBackPressed(final BaseActivity activity) {
        onBackPressed(activity, false);
    }

    public void onBackPressed(final BaseActivity activity, boolean forceFinish) {
        long currentClickTime = System.currentTimeMillis();

        // Example: a press at 10000 ms is stored, a press at 11500 ms (1500 ≤ 2000) exits, and a
        // press at 12500 ms shows the toast again. Because firstClickTime starts at 0, the first
        // unforced press always shows the toast.
        if (currentClickTime - firstClickTime > 2000 && !forceFinish) {
            ToastUtils.Short(R.string.app_exit_hint);
            firstClickTime = currentClickTime;
        } else {
            Fresco.getImagePipeline().clearMemoryCaches();
            StatManager.forceReport();

            //销毁悬浮窗
            LiveOverlayWindowManager.getInstance().dismiss();

            //延迟执行退出操作
            AppHelper.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // On a restart, or when the activity is gone or already finishing, the whole
                    // process exits instead of finishing one activity.
                    if (AppHelper.getInstance().isRestart()) {
                        // 重启恢复
                        System.exit(0);
                        return;
                    }
                    if (activity == null || activity.isFinishing()) {
                        System.exit(0);
                        return;
                    }
                    // Resets AppCheckUtils.lastCheckTime to 0 before leaving.
                    AppCheckUtils.lastCheckTime = 0;
                    System.gc();
                    // An online anchor only moves the task to the back, so the process and the
                    // activity stay alive.
                    if (OvoHelper.isOnlineAnchor()){//在线主播退到后台
                        activity.moveTaskToBack(true);
                    }else {
                        activity.finish();
                    }
                }
            }, 500);
        }
    }
}
