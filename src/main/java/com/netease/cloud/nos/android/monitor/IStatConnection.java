/*
 * Shares the remote stat interface through the static field StatSender.iSendStat. The field is set
 * when the bound service connects and cleared to null when it disconnects, so code reading it
 * finds null whenever no connection is active.
 */
package com.netease.cloud.nos.android.monitor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.netease.cloud.nos.android.utils.LogUtil;

final class IStatConnection implements ServiceConnection {

    /**
     * 与服务连接上时的回调方法，获取对方返回的IBinder对象
     * 
     * @param className
     * @param service
     *            ：代表AIDL接口的实现。
     */
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // 将调用bindService方法传进来的IBinder对象进行转换，得到AIDL的对象
        StatSender.iSendStat = StatRemoteInterface.asInterface(service);
        LogUtil.d(StatSender.LOGTAG, "Stat onServiceConnected, iSendStat="+StatSender.iSendStat);
    }

    /**
     * 与服务连接断开时的回调
     * 
     * @param className
     */
    public final void onServiceDisconnected(ComponentName className) {
        // Cleared so callers see null and do not use a stale binding.
        StatSender.iSendStat = null;
    }
}
