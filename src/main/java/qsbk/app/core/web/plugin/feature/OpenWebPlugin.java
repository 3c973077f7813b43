/*
 * Serves two actions from web pages: "activity" opens the url in an in-app web screen, and
 * "external_browser" hands it to an app that views it. Each action returns silently when mContext
 * has no current activity. Other actions do nothing, and the callback is never used.
 */
package qsbk.app.core.web.plugin.feature;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import qsbk.app.core.ext.StringExtKt;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;

public class OpenWebPlugin extends WebPlugin {
    private static final String ACTION_OPEN_WEB = "activity";//打开WebActivity
    private static final String ACTION_OPEN_EXTERNAL_BROWSER = "external_browser";//打开外部浏览器
    public static final String MODEL = "open_web";

    @Override
    public void exec(String action, org.json.JSONObject arg, Callback callback) {
        if ( ACTION_OPEN_WEB.equals(action) ) {
            Activity activity = mContext.getCurActivity();
            if ( activity == null ) {
                return;
            }
            // A missing "transparent" counts as 1, so by default WebActivity opens with a timeout;
            // only an explicit 0 picks FullScreenWebActivity, which gets no timeout.
            int transparent = arg.optInt("transparent", 1);
            String url = arg.optString("url");
            // The timeout comes from the url's own query string, so a url ending in ?timeout=3000
            // gives 3000; without that parameter it falls back to 0.
            long timeout = StringExtKt.toLong(Uri.parse(url).getQueryParameter("timeout"), 0L);
            try {
                if ( transparent != 0 ) {
                    WebActivity.launch(activity, url, timeout);
                } else {
                    FullScreenWebActivity.launch(activity, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if ( ACTION_OPEN_EXTERNAL_BROWSER.equals(action) ) {
            Activity activity = mContext.getCurActivity();
            if ( activity == null ) {
                return;
            }
            String url = arg.optString("url");
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}
