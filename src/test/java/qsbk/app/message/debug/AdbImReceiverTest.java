package qsbk.app.message.debug;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.message.IMTestEnv;
import qsbk.app.message.manager.IMManager;
import qsbk.app.message.model.IMText;

/**
 * In dev mode a message broadcast through adb is taken as received. Core reads the dev-mode flag
 * once per class loader, so this test gets a sandbox of its own (its own instrumented package).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "qsbk.app.message.debug")
public class AdbImReceiverTest {

    @After
    public void tearDown() throws InterruptedException {
        IMTestEnv.signOut();
    }

    @Test
    public void broadcastMessageIsReceived() throws Exception {
        Application app = IMTestEnv.start(true);
        AppHelper.getInstance().isDevMode(true);
        IMManager manager = IMTestEnv.signIn();
        app.sendBroadcast(new Intent(AdbImReceiver.ADB_ACTION).putExtra("msg", "{\"type\":1,\"client_id\":\"d1\","
                + "\"fid\":\"200\",\"tid\":\"100\",\"ts\":1700000000000,\"data\":{\"content\":\"测试\",\"theme\":0}}"));
        IMTestEnv.waitFor(() -> manager.getContact("200") != null);
        assertEquals(new IMText("测试", 0), manager.getLocalRepo().getMessageSync("d1").getData());
    }
}
