/*
 * Tests the network config screen, opened by its route. Picking a spinner entry switches the
 * DomainConfig hosts to a test environment and fills the host fields. The save button writes the
 * edited fields into DomainConfig. Another button opens the encoder settings screen, whose submit
 * confirms with a toast. DomainConfig is static and shared beyond this test, so the fields capture
 * the hosts and tearDown writes them back.
 */
package qsbk.app.live.ui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.net.DomainConfig;
import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;

/** The hidden network page: switching to a test environment, saving hosts, and the encoder settings page. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConfigActivityTest {

    /**
     * Read when JUnit builds the test object, before the test has changed any host.
     */
    private final String mLive = DomainConfig.getLiveDomain();
    private final String mApi = DomainConfig.getApiDomain();
    private final String mPay = DomainConfig.getPayDomain();

    @After
    public void tearDown() {
        DomainConfig.setLiveDomain(mLive);
        DomainConfig.setApiDomain(mApi);
        DomainConfig.setPayDomain(mPay);
    }

    @Test
    public void testEnvironmentAndHostsAndEncoderPage() {
        ExtraScreens.start();
        NetworkConfigActivity activity = ExtraScreens.open(ARouter.getInstance().build("/live/network/config"));
        Spinner spinner = activity.findViewById(R.id.spinner);
        // Seven environments are offered. Entry 3 is a test environment whose live host lands both
        // in DomainConfig and in the live host field.
        assertEquals(7, spinner.getCount());
        spinner.setSelection(3);
        // Idling lets the spinner's selection listener run, which switches the hosts and shows the
        // toast.
        ShadowLooper.idleMainLooper();
        assertEquals("切换到测试环境test3", ShadowToast.getTextOfLatestToast());
        assertEquals("https://livetest3.mediahost.example", DomainConfig.getLiveDomain());
        assertEquals("https://livetest3.mediahost.example", ((EditText) activity.findViewById(R.id.et_live_host)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_api_host)).setText("https://api.other.example");
        ((EditText) activity.findViewById(R.id.et_pay_host)).setText("");
        // Saving takes the new API host. The pay field, which was left empty, comes back filled
        // with the pay host of the current environment instead of staying blank.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("https://api.other.example", DomainConfig.getApiDomain());
        assertEquals("https://pay.mediahost.example/paytest", ((EditText) activity.findViewById(R.id.et_pay_host)).getText().toString());

        activity.findViewById(R.id.btn_modify_video_encoder_param).performClick();
        VideoEncoderParamConfigActivity encoder = ExtraScreens.open(ExtraScreens.started());
        Spinner resolution = encoder.findViewById(R.id.spinner_resolution);
        // A position of 0 or more means some resolution is already selected when the screen opens.
        assertTrue(resolution.getSelectedItemPosition() >= 0);
        encoder.findViewById(R.id.tv_submit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存「直播-"));
    }
}
