package com.netease.cloud.nos.android.monitor;

import android.content.Context;

import java.util.TimerTask;

import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.utils.LogUtil;

public class MonitorTask extends TimerTask {
	private static final String LOGTAG = LogUtil.makeLogTag(MonitorTask.class);
	private Context ctx;

	public MonitorTask(Context ctx) {
        this.ctx = ctx;
    }

	@Override
	public void run() {
		// 发送post包
		LogUtil.d(LOGTAG, "run MonitorTask");
		// The host is looked up from WanAccelerator.getConf() on every run, not captured when the task
		// is built.
		MonitorPoster.post(this.ctx, WanAccelerator.getConf().getMonitorHost());

	}

}
