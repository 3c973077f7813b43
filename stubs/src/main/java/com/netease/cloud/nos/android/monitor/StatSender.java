// Stands in for the object-storage SDK's StatSender (not served by any registry): a plain
// stand-in that holds the stat service binders and sends nothing.
package com.netease.cloud.nos.android.monitor;

import nos.sdk.android.core.common.util.LogUtil;

public class StatSender {
    static final String LOGTAG = LogUtil.makeLogTag(StatSender.class);

    static volatile StatRemoteInterface iSendStat;

    volatile StatRemoteInterface instSendStat;

    void instSendConfig() {
    }

    void instSendStatItem() {
    }

    void instEndService() {
    }
}
