package qsbk.app.message.router;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.message.IMTestEnv;
import qsbk.app.message.chat.ChatDetailActivity;
import qsbk.app.message.model.IMContact;

/** Opening a chat through the router: a customer-service contact goes to the feedback page instead; a plain chat opens. */
@RunWith(RobolectricTestRunner.class)
public class ImInterceptorTest {

    @After
    public void tearDown() throws InterruptedException {
        IMTestEnv.signOut();
    }

    private static Intent next(Application app) {
        Intent[] started = new Intent[1];
        IMTestEnv.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void customerServiceGoesToFeedback() throws Exception {
        Application app = IMTestEnv.start(true);
        FragmentActivity activity = IMTestEnv.open(FragmentActivity.class, new Intent());
        IMContact service = new IMContact("300");
        service.setSortWeight(1);
        ARouter.getInstance().build("/im/session").withParcelable("contact", service).navigation(activity);
        Intent feedback = next(app);
        assertEquals(WebActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(DomainConfig.getApiDomain() + "/v1/feedback/main", feedback.getStringExtra("url"));

        ARouter.getInstance().build("/im/session").withString("sessionId", "200").withString("from", "主页").navigation(activity);
        Intent chat = next(app);
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("200", chat.getStringExtra("sessionId"));
    }
}
