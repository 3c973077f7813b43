// Stand-in for the bytedance applog SDK's start-up settings (com.bytedance.applog.InitConfig).
// Plain: it only holds the values it is given.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

/**
 * Only the app id, channel, app name and logger are kept; the version, auto-start, URI, picker and
 * A/B setters drop their arguments.
 */
public class InitConfig {
    private final String mAid;
    private final String mChannel;
    private String mAppName;
    private ILogger mLogger;

    public InitConfig(String aid, String channel) {
        mAid = aid;
        mChannel = channel;
    }

    public String getAid() {
        return mAid;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getAppName() {
        return mAppName;
    }

    public ILogger getLogger() {
        return mLogger;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setVersion(String version) {
    }

    public void setVersionCode(int versionCode) {
    }

    public void setVersionMinor(String versionMinor) {
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setLogger(ILogger logger) {
        mLogger = logger;
    }

    public void setPicker(Picker picker) {
    }

    public void setAbEnable(boolean abEnable) {
    }
}
