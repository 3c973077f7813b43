// Stand-in for the APM insight crash monitor (com.apm.insight.MonitorCrash). Plain: it catches and
// reports no crash and sends nothing.
package com.apm.insight;

public class MonitorCrash {

    public MonitorCrash setCustomDataCallback(AttachUserData callback) {
        return this;
    }

    public MonitorCrash addTags(String key, String value) {
        return this;
    }

    public Config config() {
        return new Config();
    }

    public void reportCustomErr(String message, String type, Throwable throwable) {
    }

    public static class Config {
        public Config setChannel(String channel) {
            return this;
        }
    }
}
