/*
 * Contract for an analytics backend: setup with an app id, events with optional JSON extras,
 * exception logging, a device id, and setting or clearing the current user.
 */
package app.core.stat;

import android.app.Application;

import org.json.JSONObject;

import qsbk.app.core.model.User;

public interface StatService {
    void init(Application context, String appId);

    void onEvent(String key);

    void onEvent(String key, JSONObject jsonObject);

    void logException(String featureName, String errorMsg, Throwable throwable);

    String getDeviceId();

    void setUser(User user);

    void clearUser();
}
