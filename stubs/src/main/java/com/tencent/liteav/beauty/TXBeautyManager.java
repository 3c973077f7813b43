// Stand-in for the TRTC SDK's beauty filter (com.tencent.liteav.beauty.TXBeautyManager). Plain: it
// keeps the settings; there is no video to filter.
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public static final int TXBeautyStyleSmooth = 0;
    public static final int TXBeautyStyleNature = 1;

    private int mBeautyStyle;
    private float mBeautyLevel;
    private float mWhitenessLevel;
    private float mRuddyLevel;

    public void setBeautyStyle(int beautyStyle) {
        mBeautyStyle = beautyStyle;
    }

    public void setBeautyLevel(float beautyLevel) {
        mBeautyLevel = beautyLevel;
    }

    public void setWhitenessLevel(float whitenessLevel) {
        mWhitenessLevel = whitenessLevel;
    }

    public void setRuddyLevel(float ruddyLevel) {
        mRuddyLevel = ruddyLevel;
    }
}
