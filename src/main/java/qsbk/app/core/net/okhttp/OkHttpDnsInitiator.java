/*
 * Starts HttpDNS with one of two fetchers, chosen per start, and whitelists every server URL
 * DomainConfig knows at that moment. Each resolution success or failure goes to StatManager,
 * tagged with the chosen provider.
 */
package qsbk.app.core.net.okhttp;

import android.content.Context;
import android.util.Pair;

import httpdns.sdk.fetch.core.DnsResult;
import httpdns.sdk.fetch.core.DnsResultListener;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.net.DomainConfig;
import app.core.stat.StatManager;
import qsbk.app.core.utils.RemixLogger;

public final class OkHttpDnsInitiator {

    public static void init(Context context) {
        // Clock parity splits starts roughly evenly between the two fetchers: an even millisecond
        // picks the first.
        boolean aliProvider = System.currentTimeMillis() % 2 == 0;
        final String which = aliProvider ? "ali" : "qc";
        List<String> whiteList = new ArrayList<>();
        // Reads DomainConfig's current values, so domains changed or extensions registered after
        // this call are not whitelisted.
        whiteList.add(DomainConfig.getApiDomain());
        whiteList.add(DomainConfig.getLiveDomain());
        whiteList.add(DomainConfig.getPayDomain());
        whiteList.add(DomainConfig.getStaticDomain());
        for (Pair<String, String> pair : DomainConfig.getExtensionDomain().values()) {
            whiteList.add(pair.first);
        }

        OkHttpDns.init(context, new DnsResultListener() {
            @Override
            public void onFailure(String host, Exception e) {
                // The provider tag lets stats compare failure rates between the two fetchers.
                StatManager.onEvent("httpdns_failed", host, RemixLogger.getFormattedStackTrace(e), which);
            }

            @Override
            public void onSuccess(DnsResult fetchResult) {
                StatManager.onEvent("httpdns_success", fetchResult.domain, fetchResult.ip, which);
            }
        }, aliProvider, whiteList);
    }

}
