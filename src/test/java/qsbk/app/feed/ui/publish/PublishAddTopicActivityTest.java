/*
 * Walks from the publish screen to the topic picker and back. The topic field of PublishActivity
 * starts PublishAddTopicActivity for a result; the test builds the picker from that same intent,
 * answers its request for followed topics, taps a row and hands the picker's result intent back
 * with receiveResult. Deleting the topic then resets the field and hides its delete icon.
 */
package qsbk.app.feed.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import qsbk.app.core.TestSetup;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.feed.R;

/** Adding a topic to a post: the followed topics are listed, the one tapped goes on the post, and it can be taken off. */
@RunWith(RobolectricTestRunner.class)
public class PublishAddTopicActivityTest {
    @Rule
    public final TestSetup app = new TestSetup();

    @Test
    public void aFollowedTopicIsChosenAndCanBeTakenOff() throws Exception {
        // ARouter navigates first; the intent it started is what PublishActivity is built from.
        ARouter.getInstance().build("/feed/publish").navigation();
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, TestSetup.started()).setup().get();
        TextView topic = publish.findViewById(R.id.tv_topic);
        topic.performClick();
        // This intent is used twice: to build the picker and to match the result handed back to
        // the publish screen.
        Intent choose = shadowOf(publish).getNextStartedActivityForResult().intent;
        PublishAddTopicActivity topics = Robolectric.buildActivity(PublishAddTopicActivity.class, choose).setup().get();

        String list = "https://api.feedapp.example/v1/community/topic/list";
        JSONObject params = TestSetup.params(list);
        // The first page asks for followed topics from last_id 0.
        assertEquals("follow", params.getString("cate"));
        assertEquals("0", params.getString("last_id"));
        TestSetup.answer(list, "{\"err\":0,\"feeds\":[{\"id\":3,\"title\":\"爬山\",\"introduce\":\"周末去哪儿爬山\"},"
                + "{\"id\":4,\"title\":\"美食\",\"introduce\":\"吃什么\"}]}");
        List<String> texts = TestSetup.texts(topics.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.containsAll(List.of("爬山", "周末去哪儿爬山", "美食")));
        RecyclerView rows = ((RefreshRecyclerView<?>) topics.findViewById(R.id.recyclerview)).getRecyclerView();
        // Tapping the first row (topic 3) finishes the picker with that topic as its result.
        rows.getChildAt(0).performClick();
        assertTrue(topics.isFinishing());
        // Once the publish screen gets the result, the field shows the chosen title.
        shadowOf(publish).receiveResult(choose, Activity.RESULT_OK, shadowOf(topics).getResultIntent());
        assertEquals("爬山", topic.getText().toString());

        // The delete icon puts the feed_add_topic text back and hides itself.
        publish.findViewById(R.id.iv_topic_delete).performClick();
        assertEquals(publish.getString(R.string.feed_add_topic), topic.getText().toString());
        assertEquals(View.GONE, publish.findViewById(R.id.iv_topic_delete).getVisibility());
    }
}
