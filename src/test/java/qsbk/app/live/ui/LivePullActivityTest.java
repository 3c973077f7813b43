package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;

import app.core.user.ImageLoader;
import app.core.user.UserInfoProvider;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;

/** The viewer's room opened for a live room: a chat message handed to it shows in the chat list. */
@RunWith(RobolectricTestRunner.class)
public class LivePullActivityTest {

    @Before
    public void setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        Fresco.initialize(RuntimeEnvironment.getApplication());
        AppHelper.init(RuntimeEnvironment.getApplication(), 0, "", "test");
        AppHelper.getInstance().setUserInfoProvider(new UserInfoProvider() {
            @Override public User getUser() { return new User(); }
            @Override public void setUser(User user) { }
            @Override public String getToken() { return "token"; }
            @Override public void setToken(String token) { }
            @Override public boolean isLogin() { return true; }
            @Override public long getBalance() { return 0; }
            @Override public long getPackageCoin() { return 0; }
            @Override public void setBalance(long balance, long packageCoin) { }
            @Override public void onLogout(String tips) { }
            @Override public void toLogin(Activity activity, int requestCode) { }
            @Override public void toMain(Activity activity, String tab, String subTab) { }
            @Override public void toUserPage(Activity activity, User user, String source, int feedType) { }
            @Override public void toShare(Activity activity, CommonVideo video, String source, int type) { }
            @Override public void toAuth(Activity activity) { }
            @Override public void shareImage(Activity activity, String imgUrl, int inviteType, Callback callback) { }
        });
        AppHelper.getInstance().setImageProvider(new ImageLoader());
    }

    @Test
    public void opensTheRoomAndShowsAChatMessage() {
        CommonVideo live = new CommonVideo();
        live.roomId = 123;
        live.status = 1;
        live.author = new User();
        live.author.id = 77;
        live.author.originId = 77;
        live.author.origin = 2;
        live.author.name = "主播";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePullActivity.class).putExtra("live", live);
        LivePullActivity activity = Robolectric.buildActivity(LivePullActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(123, activity.getRoomId());
        assertTrue(activity.mLiving);

        LiveMessage message = LiveMessage.parse("{\"p\":1,\"i\":42,\"d\":7,\"m\":{\"c\":\"主播好\","
                + "\"u\":{\"i\":42,\"n\":\"小明\",\"l\":3}}}", Collections.emptyMap());
        // the room's socket connects and a viewer's comment comes in over it
        activity.mWebSocketPresenter.onConnect();
        activity.mWebSocketPresenter.onReceiveMessage(message);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && content.getText().toString().contains("主播好")) {
                shown = content.getText().toString().contains("小明");
            }
        }
        assertTrue(shown);
    }
}
