// Stands in for the object-storage SDK's MonitorPoster (not served by any registry): a plain
// stand-in that posts no monitor data.
package com.netease.cloud.nos.android.monitor;

import android.content.Context;

import nos.sdk.android.core.common.util.LogUtil;

public class MonitorPoster {
    private static final String LOGTAG = LogUtil.makeLogTag(MonitorPoster.class);

    public static void post(Context ctx, String monitorHost) {
        LogUtil.d(LOGTAG, "monitor post skipped, host=" + monitorHost);
    }
}
