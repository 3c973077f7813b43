// Stand-in for the bytedance effect SDK's constants (com.bytedance.labcv.effectsdk.BytedEffectConstants).
package com.bytedance.labcv.effectsdk;

public final class BytedEffectConstants {
    private BytedEffectConstants() {
    }

    /** The SDK's result code for a licence it cannot verify. */
    public static final int BEF_RESULT_INVALID_LICENSE = -114;

    public enum Rotation {
        CLOCKWISE_ROTATE_0,
        CLOCKWISE_ROTATE_90,
        CLOCKWISE_ROTATE_180,
        CLOCKWISE_ROTATE_270
    }
}
