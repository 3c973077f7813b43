// Stand-in for the shanyan one-click login SDK (com.chuanglan.shanyan_sdk.OneKeyLoginManager).
// Plain: the SDK initialises locally, but it cannot take the phone number from a carrier here (no
// SIM, no carrier network), so number prefetch and the auth page report the SDK's "failed to get
// the number" code (1023), each on the main thread as the SDK does. Nothing leaves the device.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public final class OneKeyLoginManager {
    private static final int CODE_INIT_SUCCESS = 1022;
    private static final int CODE_GET_PHONE_FAILED = 1023;
    private static final String MSG_NO_CARRIER = "无法通过运营商网络获取本机号码";

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
    }

    public void init(Context context, String appId, InitListener listener) {
        if (listener != null) {
            mHandler.post(() -> listener.getInitStatus(CODE_INIT_SUCCESS, "初始化成功"));
        }
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        if (listener != null) {
            mHandler.post(() -> listener.getPhoneInfoStatus(CODE_GET_PHONE_FAILED, MSG_NO_CARRIER));
        }
    }

    public void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
    }

    public void setActionListener(ActionListener listener) {
    }

    public void openLoginAuth(boolean finishAfterLogin, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        if (openListener != null) {
            mHandler.post(() -> openListener.getOpenLoginAuthStatus(CODE_GET_PHONE_FAILED, MSG_NO_CARRIER));
        }
    }

    public void finishAuthActivity() {
    }

    public void removeAllListener() {
    }

    public void unregisterOnClickPrivacyListener() {
    }
}
