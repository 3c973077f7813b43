// Stand-in for the HttpDNS SDK's answer (httpdns.sdk.fetch.core.DnsResult): one host and the IP it
// resolved to.
package httpdns.sdk.fetch.core;

public class DnsResult {
    public final String domain;
    public final String ip;
    public final long time;

    public DnsResult(String domain, String ip, long time) {
        this.domain = domain;
        this.ip = ip;
        this.time = time;
    }
}
