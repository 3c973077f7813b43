// Stand-in for the DNS stats reporting SDK (dns.stats.report.core.DnsStatsReporter). Plain: results
// are not reported anywhere.
package dns.stats.report.core;

public final class DnsStatsReporter {
    private static final DnsStatsReporter INSTANCE = new DnsStatsReporter();

    private DnsStatsReporter() {
    }

    public static DnsStatsReporter instance() {
        return INSTANCE;
    }

    public void reportOK(String host, String ip) {
    }

    public void reportError(String host, String ip) {
    }
}
