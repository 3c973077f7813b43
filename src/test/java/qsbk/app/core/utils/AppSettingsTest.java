package qsbk.app.core.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings: values of the old preferences file are imported once and stay until written again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application imports the old file before the test writes it
public class AppSettingsTest {

    @Test
    public void importedValueWinsUntilWrittenAgain() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ye", Context.MODE_PRIVATE).edit().putString("token", "old").commit();
        AppSettings.initialize(context);
        assertEquals("old", AppSettings.INSTANCE.getValue("token", "", AppSettings.USER_FILE_NAME));

        AppSettings.INSTANCE.setValue("token", "new", AppSettings.USER_FILE_NAME);
        assertEquals("new", AppSettings.INSTANCE.getValue("token", "", AppSettings.USER_FILE_NAME));

        // A second start does not import the old file again over the new value.
        AppSettings.initialize(context);
        assertEquals("new", AppSettings.INSTANCE.getValue("token", "", AppSettings.USER_FILE_NAME));
    }
}
