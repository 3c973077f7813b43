package com.netease.cloud.nos.android.monitor;

import android.content.Context;

import java.util.TimerTask;

import nos.sdk.android.core.common.config.Constants;
import nos.sdk.android.core.common.util.LogUtil;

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
		// The host is looked up from Constants.getConf() on every run, not captured when the task
		// is built.
		MonitorPoster.post(this.ctx, Constants.getConf().getMonitorHost());

	}

}
