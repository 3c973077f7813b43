/*
 * Holds TRTC settings and picks the SDK app id by environment. It returns the test id when
 * DomainConfig reports a test environment and the online id otherwise.
 */
package qsbk.app.live.presenter.stream.trtc;

import qsbk.app.core.net.DomainConfig;

public class TRTCCloudConstants {

    public static final int ONLINE_SDK_APP_ID = 0;
    public static final int TEST_SDK_APP_ID = 0;
    public static final int BIZ_ID = 0;
    public static final int VIDEO_FPS = 15;

    public static final int BEAUTY_STYLE_SMOOTH = 0;
    public static final int BEAUTY_STYLE_NATURE = 1;

    public static int sdkAppId() {
        if (DomainConfig.isInTestEnvironment()) {
            return TEST_SDK_APP_ID;
        }
        return ONLINE_SDK_APP_ID;
    }

    /**
     * Passed to setVideoEncoderParam to pick an encoder profile for the current screen and mic
     * state.
     */
    public enum VideoEncMode {
        LIVE,
        MIC,
        PK,
        VIDEO_CHAT
    }
}
