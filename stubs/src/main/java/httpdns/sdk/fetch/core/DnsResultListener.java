// Stand-in for the HttpDNS SDK's result callback (httpdns.sdk.fetch.core.DnsResultListener).
package httpdns.sdk.fetch.core;

public interface DnsResultListener {
    void onFailure(String host, Exception e);

    void onSuccess(DnsResult result);
}
