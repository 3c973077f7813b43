/*
 * Tracks one TRTC network speed test. beginTest clears state and stamps the start time.
 * addProgressResult turns each result into a coarse quality level, the smallest raw quality number
 * seen and a 0–100 progress value. manualStop, timeout, noNetWork and toPush set the flags that
 * end the test. Each of these paths reports through stat, which sends the duration, an outcome
 * label and lowestQuality to LiveStat at most once per test, because it clears startTime after
 * reporting.
 */
package qsbk.app.live.presenter.stream.trtc

import android.os.SystemClock
import com.tencent.trtc.TRTCCloudDef
import qsbk.app.live.stat.LiveStat

open class SpeedTestTracker {
    interface QualityLevel {
        object InitialQuality : QualityLevel

        object GoodQuality : QualityLevel

        object JustOkQuality : QualityLevel
    }

    /**
     * Only reset() returns this to InitialQuality, and a Poor or Bad result never replaces
     * GoodQuality.
     */
    private var quality: QualityLevel = QualityLevel.InitialQuality

    var isValid = false
    var startTime: Long = 0
    var testProgress = 0
    var isInTest = false

    fun addProgressResult(result: TRTCCloudDef.TRTCSpeedTestResult?, currentCount: Int, count: Int) {
        result?.run {
            // keep the lowest quality value seen so far
            if (null != lowestQuality) {
                // Inside run, quality is the result's Int value, not the tracker's field; for
                // example, a stored 3 and a new 2 keep 2.
                if (quality < (lowestQuality ?: Int.MAX_VALUE)) {
                    lowestQuality = result.quality
                }
            } else {
                lowestQuality = result.quality
            }
            // An Excellent or Good result marks the test good and reports at once; later stat
            // calls in the same test do nothing because startTime is already cleared.
            when (quality) {
                TRTCCloudDef.TRTC_QUALITY_Excellent,
                TRTCCloudDef.TRTC_QUALITY_Good -> {
                    this@SpeedTestTracker.quality = QualityLevel.GoodQuality
                    stat(TestOutcome.Normal)
                }
                TRTCCloudDef.TRTC_QUALITY_Poor,
                TRTCCloudDef.TRTC_QUALITY_Bad -> {
                    // Poor or Bad only lifts InitialQuality to JustOkQuality, so a Good result,
                    // earlier or later, still wins.
                    if (this@SpeedTestTracker.quality == QualityLevel.InitialQuality) {
                        this@SpeedTestTracker.quality = QualityLevel.JustOkQuality
                    }
                }
            }
        }
        // Integer percent; for example, currentCount 3 of count 4 gives 75.
        testProgress = currentCount * 100 / count
        isValid = true
        if (currentCount == count) {
            isInTest = false
            stat(TestOutcome.Normal)
        }
    }

    sealed class TestOutcome {
        object Timeout: TestOutcome()

        object Cancelled: TestOutcome()

        object Normal: TestOutcome()
    }

    var lowestQuality: Int? = null

    /**
     * Does nothing unless beginTest has set startTime; a null lowestQuality is sent as "0".
     */
    private fun stat(outcome: TestOutcome) {
        if (startTime != 0L) {
            val endTime = SystemClock.elapsedRealtime()
            val dur = endTime - startTime
            val outcomeStr = when (outcome) {
                is TestOutcome.Timeout -> "超时"
                is TestOutcome.Cancelled -> "取消测速"
                else -> "正常"
            }
            LiveStat.statSpeedTest(dur, outcomeStr, lowestQuality?.toString() ?: "0")
            startTime = 0
        }
    }

    fun beginTest() {
        // reset also zeroes startTime, so it has to run before the new start time is taken;
        // progress 1 marks the test as begun.
        reset()
        testProgress = 1
        isInTest = true
        startTime = SystemClock.elapsedRealtime()
    }

    fun manualStop() {
        isValid = true
        isInTest = false
        stat(TestOutcome.Cancelled)
    }

    fun isGoodQuality(): Boolean {
        return quality == QualityLevel.GoodQuality
    }

    fun isJustOk(): Boolean {
        return quality == QualityLevel.JustOkQuality
    }

    fun toPush() {
        isValid = false
        stat(TestOutcome.Normal)
    }

    fun noNetWork() {
        isValid = true
        isInTest = false
        stat(TestOutcome.Normal)
    }

    fun timeout() {
        isValid = true
        isInTest = false
        stat(TestOutcome.Timeout)
    }

    fun reset() {
        quality = QualityLevel.InitialQuality
        lowestQuality = null
        testProgress = 0
        isValid = false
        startTime = 0
    }
}
