/*
 * Holds the base URLs of the API, live, pay and static servers, plus keyed extension servers, and
 * decides whether a URL's host belongs to any of them. The four fields start at built-in defaults.
 * initAllDomains then replaces them with values stored in AppSettings and fills the extension
 * cache from the registered extension pairs, so setExtensionDomain must run first for a key to be
 * cached. Each setter writes through to AppSettings under the same key the init step reads, so a
 * value set now is what the next initAllDomains loads.
 */
package qsbk.app.core.net;

import android.text.TextUtils;
import android.util.Pair;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qsbk.app.core.utils.AppSettings;

public class DomainConfig {
    /**
     * Per-extension overrides, filled by initExtensionMap and setExtensionDomainCache and checked
     * first by getExtensionDomainCache.
     */
    public static final Map<String, String> EXTENSION_DOMAIN_CACHE_MAP = new HashMap<>();
    /**
     * Keyed by extension name; only pair.first is ever read as a domain here, though
     * setExtensionDomain requires both elements to be non-empty.
     */
    public static final Map<String, Pair<String, String>> EXTENSION_DOMAIN_MAP = new HashMap<>();
    private static String sApiDomain;
    private static String sLiveDomain;
    private static String sPayDomain;
    private static String sStaticDomain;

    static {
        // These defaults apply until initAllDomains runs, and the same literals serve as its
        // fallbacks when nothing is stored.
        sApiDomain = "https://api.liveapp.example";
        sLiveDomain = "https://live.liveapp.example";
        sPayDomain = "https://pay.liveapp.example";
        sStaticDomain = "https://static.liveapp.example";
    }

    public static String getApiDomain() {
        return sApiDomain;
    }

    public static Map<String, Pair<String, String>> getExtensionDomain() {
        return EXTENSION_DOMAIN_MAP;
    }

    public static String getExtensionDomain(String extension) {
        // The extension must already be registered through setExtensionDomain, because the
        // looked-up pair is dereferenced directly.
        return EXTENSION_DOMAIN_MAP.get(extension).first;
    }

    public static String getExtensionDomainCache(String extension) {
        // A cached override wins; otherwise the registered pair's first element is returned.
        if (EXTENSION_DOMAIN_CACHE_MAP.containsKey(extension)) {
            return EXTENSION_DOMAIN_CACHE_MAP.get(extension);
        }
        return getExtensionDomain(extension);
    }

    public static String getLiveDomain() {
        return sLiveDomain;
    }

    public static String getPayDomain() {
        return sPayDomain;
    }

    public static String getStaticDomain() {
        return sStaticDomain;
    }

    public static void initAllDomains() {
        // Each key must match the one the matching setter persists, or stored overrides would
        // never be read back.
        sApiDomain = getDomainCacheIfDebug("server_domain", "https://api.liveapp.example");
        sLiveDomain = getDomainCacheIfDebug("live_server_domain", "https://live.liveapp.example");
        sPayDomain = getDomainCacheIfDebug("pay_domain", "https://pay.liveapp.example");
        sStaticDomain = getDomainCacheIfDebug("static_domain", "https://static.liveapp.example");
        initExtensionMap();
    }

    public static void initExtensionMap() {
        // Only extensions registered at this moment get a cache entry; one registered later has
        // none until this runs again.
        Iterator<String> it = EXTENSION_DOMAIN_MAP.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Pair<String, String> pair = EXTENSION_DOMAIN_MAP.get(key);
            String domain = getDomainCacheIfDebug(key + "_server_domain", pair.first);
            EXTENSION_DOMAIN_CACHE_MAP.put(key, domain);
        }
    }

    /**
     * Accepts a host that equals or is a subdomain of the configured URL's host minus its first
     * label. Example: a configured host a.b.c gives base b.c, so b.c and x.b.c match but c does
     * not.
     */
    private static boolean isMatchMainDomain(String host, String domain) throws MalformedURLException {
        if (!TextUtils.isEmpty(domain)) {
            String mainDomain = new java.net.URL(domain).getHost();
            // With no dot, indexOf gives -1, so substring(0) keeps the whole host.
            String baseDomain = mainDomain.substring(mainDomain.indexOf(".") + 1);
            // If stripping leaves a single label, the full host is used instead, so a two-label
            // host such as b.c is matched as itself rather than as its bare suffix.
            if (baseDomain.indexOf('.') < 0) {
                baseDomain = mainDomain;
            }
            if (host.equals(baseDomain) || host.endsWith("." + baseDomain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the fixed suffixes first, then the four configured servers, then every registered
     * extension. Any parse failure, including a null or malformed URL, is caught, logged and
     * answered with false.
     */
    public static boolean isSupportedHost(String url) {
        try {
            String host = new java.net.URL(url).getHost();
            if (host.endsWith(".funsite.example")) {
                return true;
            }
            if (host.endsWith(".liveapp.example")) {
                return true;
            }
            // The call sites name the app's own servers under several *.example hosts.
            if (host.endsWith(".example")) {
                return true;
            }
            // and the notice centre and the dating list under these
            if (host.endsWith(".yuanbobo.com")) {
                return true;
            }
            if (isMatchMainDomain(host, sApiDomain)) {
                return true;
            }
            if (isMatchMainDomain(host, sLiveDomain)) {
                return true;
            }
            if (isMatchMainDomain(host, sPayDomain)) {
                return true;
            }
            if (isMatchMainDomain(host, sStaticDomain)) {
                return true;
            }
            Iterator<String> it = EXTENSION_DOMAIN_MAP.keySet().iterator();
            while (it.hasNext()) {
                Pair<String, String> pair = EXTENSION_DOMAIN_MAP.get(it.next());
                // A missing pair passes null, which isMatchMainDomain treats as no match.
                if (isMatchMainDomain(host, pair != null ? pair.first : null)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isValidDomain(String domain) {
        // Only emptiness is checked; URL syntax is not.
        return !TextUtils.isEmpty(domain);
    }

    public static boolean isValidUrl(String url) {
        // The prefix test is case-sensitive, so an upper-case scheme is rejected.
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Empty input is ignored silently and the previous value kept; otherwise the value is stored
     * in memory and persisted.
     */
    public static void setApiDomain(String api) {
        if (!isValidDomain(api)) {
            return;
        }
        DomainConfig.sApiDomain = api;
        updateDomainCacheIfDebug("server_domain", api);
    }

    public static void setExtensionDomain(String key, Pair<String, String> pair) {
        // Unlike the other setters, bad input here throws instead of being ignored.
        if (TextUtils.isEmpty(key) || pair == null || !isValidDomain(pair.first) || !isValidDomain(pair.second)) {
            throw new RuntimeException("Wrong key or pair values");
        }
        // Only the in-memory map changes, and a repeated key replaces its pair; nothing is
        // persisted.
        EXTENSION_DOMAIN_MAP.put(key, pair);
    }

    public static void setExtensionDomainCache(String key, String value) {
        if (!isValidDomain(value)) {
            return;
        }
        EXTENSION_DOMAIN_CACHE_MAP.put(key, value);
        // Persisted under key + "_server_domain", the same key initExtensionMap reads.
        updateDomainCacheIfDebug(key + "_server_domain", value);
    }

    public static void setLiveDomain(String live) {
        if (!isValidDomain(live)) {
            return;
        }
        DomainConfig.sLiveDomain = live;
        updateDomainCacheIfDebug("live_server_domain", live);
    }

    public static void setPayDomain(String pay) {
        if (!isValidDomain(pay)) {
            return;
        }
        DomainConfig.sPayDomain = pay;
        updateDomainCacheIfDebug("pay_domain", pay);
    }

    public static void setStaticDomain(String staticDomain) {
        if (!isValidDomain(staticDomain)) {
            return;
        }
        DomainConfig.sStaticDomain = staticDomain;
        updateDomainCacheIfDebug("static_domain", staticDomain);
    }

    private static void updateDomainCacheIfDebug(String key, String value) {
        // Writes to AppSettings with no condition in this method, so the value outlives a restart.
        AppSettings.INSTANCE.setValue(key, value);
    }

    private static String getDomainCacheIfDebug(String key, String defaultValue) {
        return AppSettings.INSTANCE.getValue(key, defaultValue);
    }

    public static String getEnv() {
        String domain = getApiDomain();
        String env = "production";
        if (!TextUtils.isEmpty(domain) && domain.contains("test")) {
            int index = 0;
            if (domain.startsWith("https://")) {
                index = 8;
            } else if (domain.startsWith("http://")) {
                index = "http://".length();
            }
            int dotIndex = domain.indexOf(".");
            if (index > 0 && dotIndex != -1) {
                env = domain.substring(index, dotIndex);
            }
        }
        return env;
    }

    public static boolean isInTestEnvironment() {
        // Any environment name other than "production" counts as a test environment.
        return !"production".equals(getEnv());
    }
}
