/*
 * For "open_noble", opens the noble activity, which is named by a class-name string. Other actions
 * are ignored, and the callback is never used.
 */
package qsbk.app.core.web.plugin.feature;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.WebPlugin;

/**
 * 贵族插件
 */
public class NoblePlugin extends WebPlugin {
    public static final String ACTION_OPEN_NOBLE = "open_noble";
    public static final String MODEL = "noble";

    @Override
    public void exec(String action, JSONObject args, Callback callback) {
        try {
            // A null activity or an unresolvable class name throws inside this try, and the error
            // is only printed.
            Activity context = mContext.getCurActivity();
            if (ACTION_OPEN_NOBLE.equals(action)) {
                Intent intent = new Intent();
                intent.setClassName(context, "qsbk.app.live.ui.noble.NobleActivity");
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

    }
}
