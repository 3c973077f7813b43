// Stand-in for the shanyan one-click login SDK's init callback (com.chuanglan.shanyan_sdk.f.e_2, as
// the code names it).
package com.chuanglan.shanyan_sdk.f;

public interface e_2 {
    void getInitStatus(int code, String result);
}
