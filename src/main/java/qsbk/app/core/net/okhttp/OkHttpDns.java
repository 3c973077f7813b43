/*
 * An OkHttp Dns that asks the HttpDNS manager for an IP first and falls back to the system
 * resolver when none is returned. Each HttpDNS answer is recorded in a bounded map readable
 * through getIpByHost. init must run before lookups can use HttpDNS: it whitelists the given
 * hosts, starts the manager and installs one of two fetchers, and later calls do nothing once a
 * fetcher exists.
 */
package qsbk.app.core.net.okhttp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import httpdns.sdk.fetch.core.AliDnsFetcher;
import httpdns.sdk.fetch.core.DnsConfig;
import httpdns.sdk.fetch.core.DnsFetcher;
import httpdns.sdk.fetch.core.DnsResultListener;
import httpdns.sdk.fetch.core.HttpDnsManager;
import httpdns.sdk.fetch.core.QcDnsFetcher;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    /**
     * In insertion order, removeEldestEntry drops the oldest host when an 81st is added, so at
     * most 80 are kept. Re-putting a known host updates its IP without moving it.
     */
    private static final LinkedHashMap<String, String> HOST_IP_MAP = new LinkedHashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > 80;
        }
    };

    /**
     * Takes a full URL and whitelists only its host; parse failures are logged, not thrown.
     */
    public static void addDomainWhite(String uri) {
        try {
            Uri parse = Uri.parse(uri);
            String white = parse.getHost();
            DnsConfig.addWhite(white);
        } catch (Throwable t) {
            Log.e("OkHttpDns", "add domain white failed", t);
        }
    }

    public static String getIpByHost(String host) {
        // Locked because LinkedHashMap is not thread-safe and lookup writes to it from OkHttp's
        // threads.
        synchronized (HOST_IP_MAP) {
            return HOST_IP_MAP.get(host);
        }
    }

    public static void init(Context context, DnsResultListener resultListener, boolean aliProvider, List<String> domainWhiteList) {
        if (HttpDnsManager.instance().getFetcher() != null) {
            return;
        }

        DnsConfig.setDebug(false);
        if (domainWhiteList != null && !domainWhiteList.isEmpty()) {
            for (String uri : domainWhiteList) {
                addDomainWhite(uri);
            }
        }

        // The manager is started before the fetcher is installed; once a fetcher is set, the guard
        // above makes later init calls return early.
        HttpDnsManager.instance().onCreate(context);
        DnsFetcher fetcher;
        if (aliProvider) {
            fetcher = new AliDnsFetcher();
        } else {
            fetcher = new QcDnsFetcher();
        }

        fetcher.setResultListener(resultListener);
        HttpDnsManager.instance().setFetcher(fetcher);
    }

    // Resolve through HttpDNS first, falling back to the system DNS.
    @NonNull
    @Override
    public List<InetAddress> lookup(@NonNull String host) throws UnknownHostException {
        String httpDnsIP = HttpDnsManager.instance().getHttpDnsIp(host);
        if (!TextUtils.isEmpty(httpDnsIP)) {
            synchronized (HOST_IP_MAP) {
                HOST_IP_MAP.put(host, httpDnsIP);
            }
            // getAllByName on an IP literal only parses it, so no second network lookup happens.
            return Arrays.asList(InetAddress.getAllByName(httpDnsIP));
        } else {
            return Dns.SYSTEM.lookup(host);
        }
    }

}
