// Stand-in for the NOS upload SDK's upload-stat sender (com.netease.cloud.nos.android.monitor.StatSender).
// Plain: it holds the binders the tree's connections set and sends nothing.
package com.netease.cloud.nos.android.monitor;

public class StatSender {
    public static final String LOGTAG = "NOS_StatSender";
    public static StatRemoteInterface iSendStat;
    public StatRemoteInterface instSendStat;

    public void instSendConfig() {
    }

    public void instSendStatItem() {
    }

    public void instEndService() {
    }
}
