// Stand-in for the TRTC SDK's device manager (com.tencent.liteav.device.TXDeviceManager). Plain:
// there is no camera; it only remembers which side was asked for.
package com.tencent.liteav.device;

public class TXDeviceManager {
    private boolean mFrontCamera = true;

    public int switchCamera(boolean frontCamera) {
        mFrontCamera = frontCamera;
        return 0;
    }

    public boolean isFrontCamera() {
        return mFrontCamera;
    }
}
