/*
 * Forwards the page's "on_event" calls to StatLogger. A repeat of the same event name within 2000
 * ms of the last one accepted is dropped, with timing tracked in a map shared across instances.
 */
package qsbk.app.core.web.plugin.feature;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.stat.StatLogger;
import qsbk.app.core.utils.MapUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.WebPlugin;

/**
 * 统计插件
 */
public class StatisticsPlugin extends WebPlugin {
    public static final String ACTION_ON_EVENT = "on_event";
    public static final String MODEL = "statistics";
    public static final String ARGS_EVENT_NAME = "name";
    public static final String ARGS_EVENT_DATA = "data";

    /**
     * Static and created lazily. It maps each event name to the uptime of its last accepted event,
     * and grows with each distinct name.
     */
    private static Map<String, Long> sReduceEventMap;

    @Override
    public void exec(String action, JSONObject args, Callback callback) {
        if (TextUtils.equals(action, ACTION_ON_EVENT)) {
            String name = args.optString(ARGS_EVENT_NAME);
            if (!TextUtils.isEmpty(name)) {
                // reduce web event statistics
                if (sReduceEventMap == null){
                    sReduceEventMap = new HashMap<>();
                }
                // Uptime is used so that wall-clock changes do not move the window. Example: an
                // event accepted at 10000 makes one at 11500 dropped (1500 < 2000). One at 12100
                // is then accepted, because dropped calls leave the stored time at 10000.
                long now = SystemClock.uptimeMillis();
                // An unseen name defaults to 0, so its first event passes once uptime is at least
                // 2000.
                long oldTime = MapUtils.get(sReduceEventMap, name, 0L);
                if (now - oldTime < 2000) {
                    // 过滤2s中内相同事件
                    RemixLogger.debug("StatService", "filter repeat event " + name);
                    return;
                }
                sReduceEventMap.put(name, now);

                // optString returns "" for missing data, which selects the overload that takes the
                // name only.
                String data = args.optString(StatisticsPlugin.ARGS_EVENT_DATA);
                if (TextUtils.isEmpty(data)) {
                    StatLogger.onEvent(name);
                } else {
                    StatLogger.onEvent(name, data);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
    }
}
