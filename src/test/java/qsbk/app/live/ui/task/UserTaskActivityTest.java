package qsbk.app.live.ui.task;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.core.user.UserInfoProvider;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.live.R;

/** The task centre asks for its task list and shows the answer: newbie and daily tabs, the piece balance, one row per task. */
@RunWith(RobolectricTestRunner.class)
public class UserTaskActivityTest {

    @Test
    public void taskListAnswerFillsTabsBalanceAndRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        Fresco.initialize(app);
        AppHelper.init(app, 0, "", "test");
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
        // outside debug mode ARouter takes its route table names from this cache; the page needs none
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        app.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, 0).edit()
                .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>())
                .putString(Consts.LAST_VERSION_NAME, info.versionName)
                .putInt(Consts.LAST_VERSION_CODE, info.versionCode).commit();
        ARouter.init(app);
        RequestQueue queue = HttpClient.getInstance().getRequestHelper().getRequestQueue();
        queue.stop(); // no server: the request stays queued and its answer is handed in below

        UserTaskActivity activity = Robolectric.buildActivity(UserTaskActivity.class).setup().get();
        List<Request<?>> sent = new ArrayList<>();
        queue.cancelAll(request -> !sent.add(request));
        JsonRequest<?> list = null;
        for (Request<?> request : sent) {
            if (request.getUrl().startsWith("https://live.app.example/usertask/list")) {
                list = (JsonRequest<?>) request;
            }
        }
        Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
        deliver.setAccessible(true);
        deliver.invoke(list, new JSONObject("{\"err\":0,\"pieceBalance\":3,\"piece4draw\":10,"
                + "\"newbieTasks\":[{\"title\":\"绑定手机\",\"count\":0,\"needCount\":1,\"status\":0}],"
                + "\"dailyTasks\":[{\"title\":\"观看直播\",\"count\":1,\"needCount\":3,\"status\":0},"
                + "{\"title\":\"送出礼物\",\"count\":1,\"needCount\":1,\"status\":2}]}"));
        ShadowLooper.idleMainLooper();

        assertEquals("3/10", ((TextView) activity.findViewById(R.id.tv_reward)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());
        assertEquals("观看直播 (1/3)", firstTitleOfList(pager, 2));
    }

    private static String firstTitleOfList(ViewPager pager, int rows) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recycler_view);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows) {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
            }
        }
        return null;
    }
}
