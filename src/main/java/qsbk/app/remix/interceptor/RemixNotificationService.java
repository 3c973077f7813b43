/*
 * Exposed as an ARouter notification service at its route path. init keeps the context; notify
 * wraps actionPath as redirect_uri in a JSON object and passes it to NotificationHelper along with
 * fixed channel and title strings, the given content and the current time.
 */
package qsbk.app.remix.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.arouter.NotificationService;
import qsbk.app.remix.util.NotificationHelper;

@Route(path = "/aremix/service/notification")
public class RemixNotificationService implements NotificationService {

    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void notify(String content, String actionPath) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("redirect_uri", actionPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NotificationHelper.instance().showNotification(mContext,
                "1v1",
                "来电话啦！",
                content,
                System.currentTimeMillis(),
                jsonObject);
    }

}
