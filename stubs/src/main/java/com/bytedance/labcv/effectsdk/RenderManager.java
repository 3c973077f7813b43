// Stand-in for the bytedance effect SDK's renderer (com.bytedance.labcv.effectsdk.RenderManager).
// Plain: there is no effect engine, and the SDK's licence check cannot pass without it, so init
// refuses with the SDK's invalid-licence code and the renderer never becomes initialised; every
// effect call then fails without touching a frame.
package com.bytedance.labcv.effectsdk;

import android.content.Context;

public class RenderManager {

    public int init(Context context, String modelDir, String licensePath) {
        return BytedEffectConstants.BEF_RESULT_INVALID_LICENSE;
    }

    public boolean isInited() {
        return false;
    }

    public void release() {
    }

    public boolean setPipeline(boolean usePipeline) {
        return false;
    }

    public boolean updateIntensity(int intensityType, float intensity) {
        return false;
    }

    public boolean processTexture(int srcTextureId, int width, int height, int dstTextureId,
                                  BytedEffectConstants.Rotation rotation, long timeStamp) {
        return false;
    }

    public boolean setFilter(String resourcePath) {
        return false;
    }

    public int setComposerNodes(String[] nodes) {
        return BytedEffectConstants.BEF_RESULT_INVALID_LICENSE;
    }

    public int updateComposerNodes(String node, String key, float value) {
        return BytedEffectConstants.BEF_RESULT_INVALID_LICENSE;
    }

    public boolean setSticker(String resourcePath) {
        return false;
    }
}
