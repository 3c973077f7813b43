/*
 * Opens a topic's page from a Topic passed as the "topic" extra. The page sends one list request
 * per tab, hot then newest, both filtered by the topic's id. The test answers only the hot one,
 * checks the header and post texts, then taps publish and builds PublishActivity from the started
 * intent to see the topic already set on the new post.
 */
package qsbk.app.feed.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import qsbk.app.core.TestSetup;
import qsbk.app.core.model.Topic;
import qsbk.app.feed.R;
import qsbk.app.feed.ui.publish.PublishActivity;

/** A topic's page: its posts, hottest first, and publishing a post under it. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {
    @Rule
    public final TestSetup app = new TestSetup();

    @Test
    public void topicPostsShowAndPublishingCarriesTheTopic() throws Exception {
        Topic topic = new Topic();
        topic.id = 3;
        topic.title = "爬山";
        topic.introduce = "周末去哪儿爬山";
        topic.pic = "https://img.app.example/t3.jpg";
        TopicDetailActivity page = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();

        // Requests come back in the order they were sent: index 0 is the hot tab, index 1 the
        // newest tab.
        List<JsonRequest<?>> tabs = TestSetup.requests("https://api.feeds.example/v1/community/index");
        JSONObject hot = TestSetup.params(tabs.get(0));
        assertEquals("hotest", hot.getString("cate"));
        assertEquals("3", hot.getString("topic_id"));
        assertEquals("newest", TestSetup.params(tabs.get(1)).getString("cate"));
        // Only the hot tab is answered; the newest tab's request stays open.
        TestSetup.answer(tabs.get(0), "{\"err\":0,\"data\":[{\"id\":5,"
                + "\"content\":\"山顶的风景\",\"community_type\":\"comm\",\"author\":{\"id\":7,\"name\":\"小红\"}}]}");
        List<String> texts = TestSetup.texts(page.findViewById(android.R.id.content));
        // The header shows the title with a "# " prefix, then the introduction and both tab
        // titles.
        assertTrue(texts.toString(), texts.containsAll(List.of("# 爬山", "周末去哪儿爬山", "精选", "最新", "小红", "山顶的风景")));

        // The publish button starts PublishActivity, which is then built from that intent.
        page.findViewById(R.id.iv_publish).performClick();
        Intent publish = TestSetup.started();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        PublishActivity screen = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        // The topic's title shows on the new post before anything is chosen.
        assertEquals("爬山", ((TextView) screen.findViewById(R.id.tv_topic)).getText().toString());
    }
}
