// Stand-in for the NOS upload SDK's settings (com.netease.cloud.nos.android.core.AcceleratorConf,
// not served by any registry): only the monitor host, none configured.
package com.netease.cloud.nos.android.core;

public class AcceleratorConf {
    private String mMonitorHost;

    public String getMonitorHost() {
        return mMonitorHost;
    }
}
