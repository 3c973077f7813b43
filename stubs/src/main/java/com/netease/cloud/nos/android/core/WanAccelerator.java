// Stand-in for the NOS upload SDK's entry point (com.netease.cloud.nos.android.core.WanAccelerator),
// here only its settings holder. Plain: no monitor host is configured.
package com.netease.cloud.nos.android.core;

public final class WanAccelerator {
    private static final AcceleratorConf CONF = new AcceleratorConf();

    private WanAccelerator() {
    }

    public static AcceleratorConf getConf() {
        return CONF;
    }
}
