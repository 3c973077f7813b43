/*
 * ARouter pretreatment hook that runs before navigation. It sends "/web/browser" routes to an
 * external browser instead of a page. Other routes opened with showMode=1 get a slide-up
 * transition when no enter animation was set. Returning false stops ARouter from continuing the
 * navigation.
 */
package qsbk.app.core.arouter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PretreatmentService;

import qsbk.app.core.R;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;

/**
 * 路由预处理服务
 */
@Route(path = "/mremix/service/pretreatment")
public class PretreatmentServiceImpl implements PretreatmentService {

    @Override
    public boolean onPretreatment(Context context, Postcard postcard) {
        Uri uri = postcard.getUri();
        if (uri != null) {
            if (TextUtils.equals(postcard.getPath(), "/web/browser")) {
                toOpenBrowser(context, uri.getQueryParameter("url"));
                return false;
            }
            // ARouter's default enter animation is -1, so an animation chosen by the caller is
            // kept, and only showMode "1" applies the roll-up and still pair.
            if (postcard.getEnterAnim() == -1) {
                if (TextUtils.equals(uri.getQueryParameter("showMode"), "1")) {
                    postcard.withTransition(R.anim.roll_up, R.anim.still_when_down);
                }
            }
        }
        return true;
    }

    @Override
    public void init(Context context) {
        RemixLogger.d("ARouter::", "ARouter init pretreatment service over");
    }

    /**
     * Falls back to the application context when none is given. Any failure, such as a null url or
     * no app able to view it, is caught and printed, so the route is dropped quietly.
     */
    public void toOpenBrowser(Context context, String url) {
        if (context == null) {
            context = AppHelper.getInstance().getAppContext();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // The browser opens in its own task, which the application context also requires.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
