/*
 * On connect, stores the remote stat interface on its owning StatSender, then has the owner send
 * its config, then the stat item, then end the service. On disconnect it clears the field.
 */
package com.netease.cloud.nos.android.monitor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.netease.cloud.nos.android.utils.LogUtil;

class InstStatConnection implements ServiceConnection {

    /**
     * Each connection serves exactly one sender, whose instSendStat field it sets and clears.
     */
    final StatSender owner;

    InstStatConnection(StatSender owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.instSendStat = StatRemoteInterface.asInterface(service);
        LogUtil.d(StatSender.LOGTAG, "Stat onServiceConnected, instSendStat=" + owner.instSendStat);
        // These three calls run in this order, and only after instSendStat has been assigned.
        owner.instSendConfig();
        owner.instSendStatItem();
        owner.instEndService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.instSendStat = null;
    }
}
