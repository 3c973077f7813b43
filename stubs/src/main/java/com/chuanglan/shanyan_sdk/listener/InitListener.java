// Stand-in for the shanyan one-click login SDK's init callback
// (com.chuanglan.shanyan_sdk.listener.InitListener).
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
