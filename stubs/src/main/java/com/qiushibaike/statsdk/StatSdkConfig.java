// Stand-in for the vendor stat SDK's settings (com.qiushibaike.statsdk.StatSdkConfig). Plain: it
// only holds the extra value it is given.
package com.qiushibaike.statsdk;

public final class StatSdkConfig {
    private static final StatSdkConfig INSTANCE = new StatSdkConfig();
    private String mExtra;

    private StatSdkConfig() {
    }

    public static StatSdkConfig getInstance() {
        return INSTANCE;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }
}
