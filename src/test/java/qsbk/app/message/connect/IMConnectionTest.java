/*
 * Checks that an IMConnection whose host fetcher never finds a host keeps retrying after publishes
 * made while offline. Ten publish calls each schedule a retry. The test then moves the Robolectric
 * main looper forward one second at a time, for at most 150 seconds, until the shared fetch
 * counter passes 30. It then closes the connection and asserts on the count.
 */
package qsbk.app.message.connect;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import qsbk.app.message.IMMessageListener;
import qsbk.app.message.converter.GsonMessageConverter;
import qsbk.app.message.model.IMBaseMessage;
import qsbk.app.message.mqtt.ConnectOptions;

/** The chat connection's retries while it finds no chat server. */
@RunWith(RobolectricTestRunner.class)
public class IMConnectionTest {

    @Test
    public void retriesAskedForWhileOfflineComeAgainWithinTheLongestReconnectDelay() throws Exception {
        // Shared by the fetcher and the test loop. Going above 30 means more than one round of the
        // ten retries took place, since one round is 10 × 3 = 30 fetches.
        AtomicInteger fetches = new AtomicInteger();
        ImHostFetcher noHost = new ImHostFetcher() {
            @Override public String id() { return "default"; }
            @Override public String[] customers() { return new String[0]; }
            // A null host makes every fetch fail, so the connection never gets online and keeps
            // asking for retries.
            @Override public String host() { fetches.incrementAndGet(); return null; }
        };
        IMConnection connection = new IMConnection(new ImClientConfig.ImClientConfigBuilder<IMBaseMessage>()
                .auth(new ImCredentials("100", "token", "client")).hostFetcher(noHost)
                .protocolParams(new ConnectOptions.Builder().build()).messageConvertor(new GsonMessageConverter()).build(),
                new IMMessageListener() {
                    @Override public void onMessageGet(IMBaseMessage message) { }
                    @Override public void onConnectStateChange(int state) { }
                });
        for (int i = 0; i < 10; i++) {
            connection.publish("im", new byte[0]); // offline: each asks for a retry in 1 s
        }
        // the ten retries find no node (3 tries each) and ask again; the MQTT client waits 128 s at most
        for (int s = 0; s < 150 && fetches.get() <= 30; s++) {
            // Each pass moves the main looper's clock by one second, so 150 passes outlast the 128
            // s longest delay. The short real sleep puts a pause between ticks.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(10);
        }
        // Closed before the assertion, so the connection stops retrying whether or not the
        // assertion then fails.
        connection.close();
        // Dividing by 3 reports rounds rather than fetches; for example, 33 fetches print as 11.
        assertTrue("retried " + fetches.get() / 3 + " times", fetches.get() > 30);
    }
}
