// Stand-in for the APM insight crash SDK's entry point (class com.apm.insight.h_2, as the code names
// it). Plain: init starts no monitoring and hands back a monitor that reports nothing.
package com.apm.insight;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public final class h_2 {
    private h_2() {
    }

    public static MonitorCrash init(Application application, InitConfig config) {
        return new MonitorCrash();
    }
}
