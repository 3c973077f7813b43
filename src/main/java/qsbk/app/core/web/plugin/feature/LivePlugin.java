/*
 * Opens a live room for "open_live" or an audio room for "open_audio", using uid, source and
 * platform_id from the args. The two branches differ only in the final mode string passed to
 * toLive, and neither one sends anything through the callback.
 */
package qsbk.app.core.web.plugin.feature;

import android.app.Activity;

import org.json.JSONObject;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.WebPlugin;

/**
 * 视频直播插件
 */
public class LivePlugin extends WebPlugin {
    private static final String ACTION_OPEN_LIVE = "open_live";
    private static final String ACTION_OPEN_AUDIO = "open_audio";
    public static final String MODEL = "live";

    @Override
    public void exec(String action, JSONObject args, Callback callback) {
        if (ACTION_OPEN_LIVE.equals(action)) {
            Activity context = mContext.getCurActivity();
            // Without a current activity or parsed args nothing is opened and nothing is reported.
            if (context != null && args != null) {
                long source;
                String platformId;
                String uid;
                // getString and getLong throw when a key is missing or cannot be converted, for
                // example a source of "abc". The throwable is printed and the room stays closed.
                try {
                    uid = args.getString("uid");
                    source = args.getLong("source");
                    platformId = args.getString("platform_id");
                    AppHelper.getInstance().getUserInfoProvider().toLive(context, uid, platformId, source, "");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } else if (ACTION_OPEN_AUDIO.equals(action)) {
            Activity context = mContext.getCurActivity();
            if (context != null && args != null) {
                long source;
                String platformId;
                String uid;
                try {
                    uid = args.getString("uid");
                    source = args.getLong("source");
                    platformId = args.getString("platform_id");
                    // Same lookups as the live branch, but "audio" is passed as the mode instead
                    // of an empty string.
                    AppHelper.getInstance().getUserInfoProvider().toLive(context, uid, platformId, source, "audio");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
    }
}
