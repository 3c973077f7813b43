// Stand-in for the HttpDNS SDK's provider base (httpdns.sdk.fetch.core.DnsFetcher). The providers'
// HTTP DNS services are not reachable here, so a fetch resolves through the system resolver
// (InetAddress) and reports each answer or failure to the result listener.
package httpdns.sdk.fetch.core;

import java.net.InetAddress;

public abstract class DnsFetcher {
    private volatile DnsResultListener mResultListener;

    public void setResultListener(DnsResultListener resultListener) {
        mResultListener = resultListener;
    }

    /**
     * Resolves host to one IP address; returns null when it cannot be resolved.
     */
    public DnsResult fetch(String host) {
        DnsResultListener listener = mResultListener;
        try {
            String ip = InetAddress.getByName(host).getHostAddress();
            DnsResult result = new DnsResult(host, ip, System.currentTimeMillis());
            if (listener != null) {
                listener.onSuccess(result);
            }
            return result;
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(host, e);
            }
            return null;
        }
    }
}
