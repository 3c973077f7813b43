/*
 * Reacts to connectivity broadcasts by comparing the active network type with the last one seen,
 * which is kept in a static so it outlives each receiver instance. Only when the type changes does
 * it warn about mobile data during foreground playback and, if the network is usable, refresh the
 * domain configuration and check gift resources.
 */
package qsbk.app.remix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.GiftResSync;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.utils.DomainConfigLoader;
import qsbk.app.remix.R;
import qsbk.app.remix.util.AppRouter;

/**
 * 监听系统网络切换
 */

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * -1 marks no active network; the static starts at this value, so the first broadcast with any
     * connection counts as a change.
     */
    private static final int NO_CONNECTION_TYPE = -1;
    private static int sLastType = NO_CONNECTION_TYPE;

    public NetworkStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        int type = NO_CONNECTION_TYPE;
        if (activeNetInfo != null) {
            type = activeNetInfo.getType();
        }

        // 通知网络状态改变
        if (sLastType != type) {
            sLastType = type;
            String netType = NetworkMonitor.getInstance().getNetworkDetailType();

            // Any non-null detail type other than WiFi shows the toast, but only when the network
            // is available, the app is in the foreground and stream media is playing.
            if (netType != null && !netType.equals("WiFi")) {
                boolean network_is_ok = NetworkMonitor.getInstance().isNetworkAvailable();
                boolean run_in_background = AppHelper.getInstance().isAppRunInBackground();
                if (network_is_ok && !run_in_background && AppRouter.isStreamMediaPlaying()) {
                    ToastUtils.Short(R.string.netstate_mobile);
                }
            }

            if (NetworkMonitor.getInstance().isNetworkAvailable()) {
                DomainConfigLoader.refreshDomain(context);
                GiftResSync.checkUpdate();
            }
        }
    }
}
