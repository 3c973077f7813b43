/*
 * Stands in for the push presenter's speed test when the test environment is active and
 * AppSettings.debugSpeedResult is positive. It posts four results, each with that quality, two
 * seconds apart. In all other cases the real speed test runs. The coroutine is kept in
 * fakeSpeedTest so that stopSpeedTest can cancel it before the base stop.
 */
package qsbk.app.live.presenter.stream.trtc

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.tencent.trtc.TRTCCloudDef

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import qsbk.app.core.net.DomainConfig
import qsbk.app.core.utils.AppSettings

class TRTCLivePushFakePresenter(activity: FragmentActivity) : TRTCLivePushStreamMediaPresenter(activity) {

    /**
     * Holds the job until cancel. It is tied to the activity lifecycleScope, so it also ends with
     * the activity.
     */
    var fakeSpeedTest: Job? = null

    override fun startSpeedTest() {
        if (DomainConfig.isInTestEnvironment() && AppSettings.debugSpeedResult > 0) {
            postFakeData()
        } else {
            super.startSpeedTest()
        }
    }

    override fun stopSpeedTest() {
        if (DomainConfig.isInTestEnvironment() && AppSettings.debugSpeedResult > 0) {
            fakeSpeedTest?.cancel()
        }
        super.stopSpeedTest()
    }

    private fun postFakeData() {
        fakeSpeedTest = activity.lifecycleScope.launch {
            repeat(4) {
                delay(2000)
                // it + 1 reports the results as 1 to 4 of 4. The fourth result arrives about 8
                // seconds after the start.
                onSpeedTestCallback(
                    TRTCCloudDef.TRTCSpeedTestResult().apply {
                        quality = AppSettings.debugSpeedResult
                    },
                    it + 1,
                    4
                )
            }
        }
    }
}
