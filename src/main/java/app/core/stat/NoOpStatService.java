/*
 * Implements StatService with methods that do nothing. Events, exceptions and user changes are
 * dropped, and getDeviceId returns null, so code needing a StatService can run without sending any
 * reports.
 */
package app.core.stat;

import android.app.Application;

import org.json.JSONObject;

import qsbk.app.core.model.User;

public class NoOpStatService implements StatService {
    public NoOpStatService() {
    }

    @Override
    public void init(Application context, String appId) {
    }

    @Override
    public void onEvent(String key) {
    }

    @Override
    public void onEvent(String key, JSONObject jsonObject) {
    }

    @Override
    public void logException(String featureName, String errorMsg, Throwable throwable) {
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public void setUser(User user) {
    }

    @Override
    public void clearUser() {
    }
}
