// Stand-in for the HttpDNS SDK's manager (httpdns.sdk.fetch.core.HttpDnsManager). Answers white-listed
// hosts through the fetcher it was given and keeps each answer for a minute; other hosts, and
// hosts that cannot be resolved, get null so the caller falls back to its own resolver.
package httpdns.sdk.fetch.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HttpDnsManager {
    private static final long TTL_MS = 60 * 1000;
    private static final HttpDnsManager INSTANCE = new HttpDnsManager();

    private final Map<String, DnsResult> mCache = new ConcurrentHashMap<>();
    private volatile DnsFetcher mFetcher;

    private HttpDnsManager() {
    }

    public static HttpDnsManager instance() {
        return INSTANCE;
    }

    public void onCreate(Context context) {
        mCache.clear();
    }

    public DnsFetcher getFetcher() {
        return mFetcher;
    }

    public void setFetcher(DnsFetcher fetcher) {
        mFetcher = fetcher;
    }

    public String getHttpDnsIp(String host) {
        DnsFetcher fetcher = mFetcher;
        if (fetcher == null || !DnsConfig.isWhite(host)) {
            return null;
        }
        DnsResult cached = mCache.get(host);
        if (cached != null && System.currentTimeMillis() - cached.time < TTL_MS) {
            return cached.ip;
        }
        DnsResult result = fetcher.fetch(host);
        if (result == null) {
            mCache.remove(host);
            return null;
        }
        mCache.put(host, result);
        return result.ip;
    }
}
