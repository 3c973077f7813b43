/*
 * Converts between resolution labels and encoder resolution codes, and reads or writes per-scene,
 * per-quality encoder parameters in AppSettings. getVideoEncoderParam and saveVideoEncoderParam
 * reach the same stored entries through one key built from quality and scene.
 */
package qsbk.app.live.ui.config

import qsbk.app.core.utils.AppSettings
import qsbk.app.live.presenter.stream.trtc.TRTCCloudConstants.VideoEncMode

object VideoEncoderParams {
    /**
     * Example: hq false with PK gives "sq_PK".
     */
    private fun getCachedKey(hq: Boolean, encoderMode: VideoEncMode): String {
        return (if (hq) "hq" else "sq") + "_" + encoderMode.name
    }

    // Maps a resolution label to its encoder resolution code
    @JvmStatic
    fun getResolution(resolution: String): Int {
        // Any other label falls back to 110, the code also used for 540P.
        return when (resolution) {
            "1080P" -> 114
            "720P" -> 112
            "540P" -> 110
            "360P" -> 108
            "270P" -> 106
            else -> 110
        }
    }

    @JvmStatic
    fun getVideoResolution(resolution: Int): String {
        // Inverse of getResolution for the five codes; unknown codes fall back to "540P", matching
        // the default there.
        return when (resolution) {
            114 -> "1080P"
            112 -> "720P"
            110 -> "540P"
            108 -> "360P"
            106 -> "270P"
            else -> "540P"
        }
    }

    // Per-scene defaults; values cached for the scene and quality take precedence
    @JvmStatic
    fun getVideoEncoderParam(hq: Boolean, encoderMode: VideoEncMode): IntArray {
        // Starting values for scenes the when sets only in part; VIDEO_CHAT and MIC ignore hq and
        // change one value each, so MIC gives 106, 500 and 200.
        var resolution = 110
        var bitrate = 500
        var minBitrate = 200
        when (encoderMode) {
            VideoEncMode.LIVE -> {
                resolution = if (hq) 112 else 110
                bitrate = if (hq) 1800 else 1300
                minBitrate = if (hq) 500 else 400
            }
            VideoEncMode.PK -> {
                resolution = if (hq) 112 else 110
                bitrate = if (hq) 1300 else 900
                minBitrate = if (hq) 400 else 300
            }
            VideoEncMode.VIDEO_CHAT -> bitrate = 1000
            VideoEncMode.MIC -> resolution = 106
            else -> bitrate = 1300
        }
        // Result order is resolution code, bitrate, minimum bitrate; the computed values are
        // passed as fallbacks to the AppSettings getters.
        val key = getCachedKey(hq, encoderMode)
        return intArrayOf(
                AppSettings.getVideoResolution(key, resolution),
                AppSettings.getVideoBitrate(key, bitrate),
                AppSettings.getVideoMinBitrate(key, minBitrate))
    }

    @JvmStatic
    fun saveVideoEncoderParam(hq: Boolean, encoderMode: VideoEncMode, resolution: Int, bitrate: Int, minBitrate: Int) {
        // Writes all three values under the key that getVideoEncoderParam reads.
        val key = getCachedKey(hq, encoderMode)
        AppSettings.setVideoResolution(key, resolution)
        AppSettings.setVideoBitrate(key, bitrate)
        AppSettings.setVideoMinBitrate(key, minBitrate)
    }
}
