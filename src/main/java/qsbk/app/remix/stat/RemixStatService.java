/*
 * Singleton composite StatService that fans each call out to the services in its list, which the
 * constructor fills with one DataRangersStatService. Events are routed by name: names starting
 * with mobile_ or web_ go only to DataRangersStatService instances, and all other names go only to
 * the remaining services, with each skipped pair logged. User, init and exception calls reach
 * every service.
 */
package qsbk.app.remix.stat;

import android.app.Application;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.core.stat.StatLogger;
import app.core.stat.StatService;
import qsbk.app.core.model.User;

public class RemixStatService implements StatService {

    private static final String TAG = "RemixStatService";

    /**
     * Filled once in the private constructor and not changed later; its order decides which device
     * id getDeviceId returns.
     */
    private final List<StatService> mStatServices = new ArrayList<>();

    private RemixStatService() {
        // 数据平台
        mStatServices.add(new DataRangersStatService());
    }

    public static RemixStatService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * For example, mobile_main_page_visit and web_x match while live_x does not; matching is
     * case-sensitive.
     */
    private boolean isDataRangersEvent(String event) {
        return event.startsWith("mobile_") || event.startsWith("web_");
    }

    @Override
    public void clearUser() {
        for (StatService statService : mStatServices) {
            statService.clearUser();
        }
    }

    @Override
    public String getDeviceId() {
        // Returns the first non-empty id in list order, or "" if every service gives null or
        // empty.
        String deviceId = null;
        for (StatService statService : mStatServices) {
            deviceId = statService.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                break;
            }
        }
        return TextUtils.isEmpty(deviceId) ? "" : deviceId;
    }

    @Override
    public void init(Application application, String channel) {
        for (StatService statService : mStatServices) {
            statService.init(application, channel);
        }
    }

    @Override
    public void logException(String msg, String detail, Throwable throwable) {
        for (StatService statService : mStatServices) {
            statService.logException(msg, detail, throwable);
        }
    }

    @Override
    public void onEvent(String event) {
        for (StatService statService : mStatServices) {
            if (statService instanceof DataRangersStatService) {
                // With only a DataRangersStatService in the list, an event without the mobile_ or
                // web_ prefix is logged and sent nowhere.
                if (isDataRangersEvent(event)) {
                    statService.onEvent(event);
                } else {
                    StatLogger.d(TAG, "onEvent: DataRangersStatService ignore event(%s)", event);
                }
            } else {
                if (isDataRangersEvent(event)) {
                    StatLogger.d(TAG, "onEvent: Not DataRangersStatService ignore event(%s)", event);
                } else {
                    statService.onEvent(event);
                }
            }
        }
    }

    @Override
    public void setUser(User user) {
        for (StatService statService : mStatServices) {
            statService.setUser(user);
        }
    }

    @Override
    public void onEvent(String event, JSONObject eventExtra) {
        for (StatService statService : mStatServices) {
            if (statService instanceof DataRangersStatService) {
                if (isDataRangersEvent(event)) {
                    statService.onEvent(event, eventExtra);
                } else {
                    StatLogger.d(TAG, "onEvent: DataRangersStatService ignore event(%s)", event);
                }
            } else {
                if (isDataRangersEvent(event)) {
                    StatLogger.d(TAG, "onEvent: Not DataRangersStatService ignore event(%s)", event);
                } else {
                    statService.onEvent(event, eventExtra);
                }
            }
        }
    }

    /**
     * The instance is created when getInstance first touches this holder class.
     */
    private static class SingletonHolder {
        private static final RemixStatService INSTANCE = new RemixStatService();
    }
}
