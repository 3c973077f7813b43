package qsbk.app.remix;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.live.utils.DayFormatterKt;

/** The build's chain: the manifest, aapt's R and resource APK, and first-commit code under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildChainTest {

    @Test
    public void resourcesAndCodeLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Remix", context.getString(R.string.app_name));
        assertEquals("2天", DayFormatterKt.extFormatValidDay(90000));
    }
}
