// Stand-in for the NOS upload SDK's settings holder (nos.sdk.android.core.common.config.Constants).
// Plain: no monitor host is configured.
package nos.sdk.android.core.common.config;

public final class Constants {
    private static final Conf CONF = new Conf();

    private Constants() {
    }

    public static Conf getConf() {
        return CONF;
    }

    public static final class Conf {
        private String mMonitorHost;

        public String getMonitorHost() {
            return mMonitorHost;
        }

        public void setMonitorHost(String monitorHost) {
            mMonitorHost = monitorHost;
        }
    }
}
