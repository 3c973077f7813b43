// Stand-in for the shanyan one-click login SDK's auth page action callback (type 2: privacy box
// checked or unchecked).
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void onAction(int type, int state, String value);
}
