/*
 * Runs UserVideoActivity over three videos the test places in AppController's temporary feed
 * cache, starting at position 0 with page 2 and user 200. A synthetic upward swipe moves the
 * vertical pager to the next video and sends a request for more of user 200's videos after the
 * last cached id. Answering that request grows the pager's adapter. Pressing back sets result code
 * 1006 and writes the grown list and the read position back into the same cache.
 */
package qsbk.app.remix.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.content.Screens;
import qsbk.app.remix.ui.widget.VerticalViewPager;

/** A user's videos paged up and down from the list the caller cached: a swipe up shows the next one, nearing the end loads more, back hands the list and place back. */
@RunWith(RobolectricTestRunner.class)
public class UserVideoActivityTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void swipingUpShowsTheNextVideoAndNearTheEndMoreAreLoaded() throws Exception {
        Screens.signIn(100, "看客");
        Screens.holdRequests();
        List<Video> videos = AppHelper.fromJson("[" + video(11) + "," + video(12) + "," + video(13) + "]",
                new TypeToken<List<Video>>() {
                }.getType());
        // The activity reads its videos from this cache, so the cache must be filled before the
        // activity is opened.
        AppController.getInstance().setTempCachedFeeds(videos);
        UserVideoActivity activity = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UserVideoActivity.class)
                .putExtra("pos", 0).putExtra("page", 2).putExtra("userId", 200L));
        VerticalViewPager pager = activity.findViewById(R.id.pager);
        // Laying out the whole window gives the pager a size, which the page fragments and the
        // swipe both depend on.
        Screens.layOut(activity.getWindow().getDecorView());
        assertEquals("视频11", name(activity, pager, 0));

        swipeUp(pager);
        assertEquals(1, pager.getCurrentItem());
        // Moving to item 1 of 3 starts the load, which asks for videos after id 13, the last
        // cached one.
        Request<?> load = Screens.take("https://api.app.example/v1/user/200/pic");
        assertEquals("13", Uri.parse(load.getUrl()).getQueryParameter("last_id"));
        Screens.answer(load, "{\"err\":0,\"page\":3,\"feeds\":[" + video(14) + "]}");
        // Three cached videos plus one loaded gives four pages.
        assertEquals(4, pager.getAdapter().getCount());

        activity.onBackPressed();
        assertEquals(1006, shadowOf(activity).getResultCode());
        assertEquals(4, AppController.getInstance().getTempCachedFeeds().size());
        // The read position is the item on screen when back was pressed, here 1.
        assertEquals(1, AppController.getInstance().getTempCachedFeedReadPosition());
    }

    private static String video(long id) {
        return "{\"id\":" + id + ",\"video_url\":\"https://v.example/" + id + ".mp4\",\"pic_url\":\"https://v.example/" + id
                + ".jpg\",\"author\":{\"id\":200,\"source\":1,\"source_id\":200,\"name\":\"视频" + id + "\"},"
                + "\"share\":{\"url\":\"https://v.example/s/" + id + "\"}}";
    }

    private static String name(UserVideoActivity activity, VerticalViewPager pager, int position) {
        // instantiateItem hands back the page fragment for that position, and its view holds the
        // author's name.
        FeedFragment page = (FeedFragment) pager.getAdapter().instantiateItem(pager, position);
        return ((TextView) page.getView().findViewById(R.id.tv_name)).getText().toString();
    }

    /** A finger moving quickly from low to high on the screen. */
    private static void swipeUp(VerticalViewPager pager) {
        // All events share one down time and are 10 ms apart, so a 1200 px rise (1500 to 300) over
        // 40 ms reads as a fast fling.
        long down = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f;
        float[] ys = {1500, 1400, 1000, 600, 300};
        for (int i = 0; i < ys.length; i++) {
            // The first point is the touch down, the last is the lift, and those between are
            // moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10L, action, x, ys[i], 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling runs the pager's settle and page change so the current item can be read.
        Screens.idle();
    }
}
