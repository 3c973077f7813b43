// Stand-in for the NOS upload SDK's monitor poster (com.netease.cloud.nos.android.monitor.MonitorPoster).
// Plain: nothing is posted.
package com.netease.cloud.nos.android.monitor;

import android.content.Context;

public final class MonitorPoster {
    private MonitorPoster() {
    }

    public static void post(Context context, String monitorHost) {
    }
}
