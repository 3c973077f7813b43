// Stand-in for the Weibo SDK's device-id part (com.weibo.ssosdk.WeiboSsoSdk), which the served
// Weibo SDK (io.github.sinaweibosdk:core) calls from registerApp. The served class loads its native
// library ("sharewind") when first touched, which the JVM can't load, so android-libs/explode.sh
// drops it and this one takes its place. Plain: there is no Weibo server to hand out a device id
// (aid), so the visitor login reports one without an aid; the rest of the served SDK is kept.
package com.weibo.ssosdk;

public class WeiboSsoSdk {
    private static WeiboSsoSdk sInstance;

    private WeiboSsoSdk() {
    }

    public static synchronized boolean initConfig(WeiboSsoSdkConfig sdkConfig) {
        return sdkConfig != null;
    }

    public static synchronized WeiboSsoSdk getInstance() {
        if (sInstance == null) {
            sInstance = new WeiboSsoSdk();
        }
        return sInstance;
    }

    public void visitorLogin(VisitorLoginListener listener) {
        if (listener != null) {
            listener.handler(new VisitorLoginInfo());
        }
    }

    public static final class VisitorLoginInfo {
        public final String getAid() {
            return "";
        }
    }
}
