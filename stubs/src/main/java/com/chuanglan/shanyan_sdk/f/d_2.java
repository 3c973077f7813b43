// Stand-in for the shanyan one-click login SDK's phone-number prefetch callback
// (com.chuanglan.shanyan_sdk.f.d_2, as the code names it).
package com.chuanglan.shanyan_sdk.f;

public interface d_2 {
    void getPhoneInfoStatus(int code, String result);
}
