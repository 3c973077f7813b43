// Stand-in for the HttpDNS SDK's settings (httpdns.sdk.fetch.core.DnsConfig): the white list of hosts
// that HttpDnsManager resolves; any other host is left to the caller's own resolver.
package httpdns.sdk.fetch.core;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DnsConfig {
    private static final Set<String> WHITE_LIST = new CopyOnWriteArraySet<>();
    private static volatile boolean sDebug;

    private DnsConfig() {
    }

    public static void addWhite(String host) {
        if (host != null && !host.isEmpty()) {
            WHITE_LIST.add(host);
        }
    }

    public static boolean isWhite(String host) {
        return host != null && WHITE_LIST.contains(host);
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
