// Stands in for the object-storage SDK's configuration (not served by any registry): only the
// monitor host, a placeholder, since no monitor server is served.
package nos.sdk.android.core.common.config;

public class AcceleratorConf {
    private final String monitorHost = "https://nos-monitor.example";

    public String getMonitorHost() {
        return monitorHost;
    }
}
