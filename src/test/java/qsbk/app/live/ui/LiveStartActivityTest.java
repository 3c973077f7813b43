/*
 * Robolectric tests for the start page, which uses the signed-in anchor and the cached location. A
 * tap on start checks permissions and location, then sends the stream-creation request; its reply
 * opens the audio room and finishes the page. The tests set up each case before building the
 * activity: recording granted or not, location granted or not, and a location cached or cleared.
 * Then they check the request body, the started intent, the settings intent or a finished page.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.core.Finger;
import qsbk.app.core.map.CachedLocation;
import qsbk.app.core.map.LocationCache;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.audio.AudioRoomActivity;

/** The start page takes the saved cover and caption, and starting makes the stream where the anchor is (a first fix will do) and opens the audio room as its owner. */
@RunWith(RobolectricTestRunner.class)
public class LiveStartActivityTest {
    /**
     * The rule from LiveTestSupport.releaseRequests() wraps every test in this class.
     */
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Test
    public void startMakesTheStreamWithTheCaptionAndPlaceAndOpensTheRoom() throws Exception {
        LiveTestSupport.signIn(7, "主播");
        // Recording audio is granted, so the start goes past the audio check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CachedLocation here = new CachedLocation();
        here.latitude = 39.9;
        here.longitude = 116.4;
        here.city = "北京";
        here.district = "东城区";
        LocationCache.getInstance().setLocation(here); // a fix the locating left a moment ago
        LiveStartActivity activity = Robolectric.buildActivity(LiveStartActivity.class).setup().get();
        // The cover reply supplies the caption that is later sent as the stream's content.
        LiveTestSupport.answer("/v1/anchorcover/cover/data", "{\"err\":0,\"cover_url\":\"https://img.example/c.jpg\",\"caption\":\"一起聊天\"}");

        Finger.tap(activity.findViewById(R.id.ll_start));
        JsonRequest<?> create = LiveTestSupport.request("/v1/live/stream/new");
        JSONObject body = LiveTestSupport.body(create);
        // The caption comes from the cover data, and the city from the cached location.
        assertEquals("一起聊天", body.getString("content"));
        assertEquals("北京", body.getString("city"));
        // The reply's stream id, push URL and room are passed to the room in a CommonVideo under
        // the live extra.
        LiveTestSupport.answer("/v1/live/stream/new", "{\"err\":0,\"rtmp_publish_url\":\"rtmp://push.example/s2\",\"stream_id\":\"s2\","
                + "\"room_id\":556,\"author\":{\"id\":7,\"source\":1,\"source_id\":7,\"name\":\"主播\"}}");
        Intent room = LiveTestSupport.started(activity);
        assertEquals(AudioRoomActivity.class.getName(), room.getComponent().getClassName());
        CommonVideo live = (CommonVideo) room.getSerializableExtra("live");
        assertEquals("s2", live.streamId);
        assertEquals("rtmp://push.example/s2", live.rtmpLiveUrl);
        // Once the room is started, the start page finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePlaceAndTheCloseInTheTopBarTakeTheirFinger() throws Exception {
        LiveTestSupport.signIn(7, "主播");
        // With no cached location, the page opens without a place.
        LocationCache.getInstance().setLocation(null);
        LiveStartActivity activity = Robolectric.buildActivity(LiveStartActivity.class).setup().get();
        LiveTestSupport.idle();
        Finger.tap(activity.findViewById(R.id.tv_location));
        // Neither tap may fail; the close button finishes the page.
        Finger.tap(activity.findViewById(R.id.btn_close_live));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheLocationPermissionTheStartLeadsToTheAppsSettings() throws Exception {
        LiveTestSupport.signIn(7, "主播");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Only audio is granted, so starting asks for location and no stream request is sent.
        LocationCache.getInstance().setLocation(null);
        LiveStartActivity activity = Robolectric.buildActivity(LiveStartActivity.class).setup().get();
        Finger.tap(activity.findViewById(R.id.ll_start));
        android.app.Dialog dialog = qsbk.app.live.ExtraScreens.actionDialog(activity, "live_start_permission_location");
        // The dialog's positive button opens this app's details in the system settings.
        Finger.tap(dialog.findViewById(qsbk.app.core.R.id.positive));
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoPlaceKnownTheFirstFixLetsTheStartGoOn() throws Exception {
        LiveTestSupport.signIn(7, "主播");
        // Both permissions are granted, but no place is cached, so the start has to wait for a
        // fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationCache.getInstance().setLocation(null);
        LiveStartActivity activity = Robolectric.buildActivity(LiveStartActivity.class).setup().get();
        LiveTestSupport.answer("/v1/anchorcover/cover/data", "{\"err\":0,\"cover_url\":\"https://img.example/c.jpg\",\"caption\":\"一起聊天\"}");

        Finger.tap(activity.findViewById(R.id.ll_start));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The simulated fix lets the pending start go on, and its latitude is sent as lat.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        LiveTestSupport.idle();
        assertEquals("39.9", LiveTestSupport.body(LiveTestSupport.request("/v1/live/stream/new")).getString("lat"));
    }
}
