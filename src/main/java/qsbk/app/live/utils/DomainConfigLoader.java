/*
 * Resolves the app's service domains from a remote configuration in two chained asynchronous
 * requests: refreshDomain starts getOnlineKeyFromOss, whose success callback calls
 * getDomainConfig, whose success callback calls updateDomain. The first request returns an
 * encrypted key chosen by app channel, which is decrypted into the URL of the domain configuration
 * endpoint. If the key is empty or cannot be decrypted, the URL that AppSettings returns
 * (DEFAULT_URL is passed to that call) is used instead. The endpoint's "domain" object then
 * overwrites the api, live, pay, static and registered extension domains in DomainConfig and adds
 * them to the OkHttpDns whitelist.
 */
package qsbk.app.live.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.utils.UrlSafeBase64;

import org.json.JSONObject;

import java.util.Set;

import app.core.stat.StatManager;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.okhttp.OkHttpDns;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.CryptoUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;

/**
 * 域名下发（远程域名下发）
 * <p>
 * 先请求key，根据key去请求域名
 */
public class DomainConfigLoader {
    /**
     * Mutable static state that is passed to AppSettings when reading the cached endpoint;
     * setDefaultUrl changes it only for getDomainConfig calls made afterwards.
     */
    private static String DEFAULT_URL = "https://api.appdomain.example/v1/domain/conf";
    private static final String TAG = "iknow";
    /**
     * Key material and IV are used together by CryptoUtils.decrypt in getDomainConfig to turn the
     * downloaded key into the endpoint URL.
     */
    private static final String AES_KEY = "AES_KEY_HERE_16B";
    private static final String IV = "IV_HERE_16_BYTES";

    /**
     * 从 OSS 上获取解密 key
     */
    private static void getOnlineKeyFromOss(final Context context) {
        String url = "https://app-config.example/app.conf";
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String channelPrefix = AppInfo.getAppChannelPrefix(context);
                // The channel-specific field wins over the generic one; a response
                // {"key":"A","<prefix>":"B"} yields B, and one without the prefix field yields A.
                // If both are absent, optString gives "" and getDomainConfig falls back to the
                // cached URL.
                String key = response.optString(channelPrefix);
                if (TextUtils.isEmpty(key)) {
                    key = response.optString("key");
                }
                getDomainConfig(key);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // Only a stat event is sent here; getDomainConfig is not called, so the current
                // domains stay unchanged until the next refresh.
                StatManager.onEvent("domain_online_key_failed", errorCode, errorMessage);
            }
        };

        String tag = "online_key_" + System.currentTimeMillis();
        HttpClient.getInstance().get(url, callback, tag, true);
    }

    /**
     * cacheUrl serves two roles: it is the fallback when decryption yields nothing, and it is the
     * baseline for deciding whether the resolved URL must be persisted.
     */
    private static void getDomainConfig(String key) {
        final String cacheUrl = AppSettings.INSTANCE.getDomainConfigCustom(DEFAULT_URL);
        RemixLogger.error(TAG, "decode cache url " + cacheUrl);

        //解密key得到最终的域名配置下发请求地址
        String newUrl = null;
        // Throwable is caught so that a malformed key or a decryption failure leaves newUrl null
        // and falls through to cacheUrl instead of aborting the refresh.
        try {
            StatManager.onEvent("domain_online_key", key);
            Log.e(TAG, "decode key " + key);
            if (!TextUtils.isEmpty(key)) {
                // The key is URL-safe Base64, and the decoded bytes are AES-decrypted with AES_KEY
                // and IV; the plaintext bytes form the endpoint URL.
                byte[] bytes = UrlSafeBase64.decode(key);
                bytes = CryptoUtils.decrypt(AES_KEY.getBytes(), bytes, IV);
                newUrl = new String(bytes);
                RemixLogger.error(TAG, "decode key result " + newUrl);
            }
        } catch (Throwable e) {
            Log.e(TAG, "decode error " + e);
            StatManager.onEvent("domain_online_key_parse_error", key, e.getMessage());
        }
        if (TextUtils.isEmpty(newUrl)) {
            newUrl = cacheUrl;
        }

        // When both the decrypted URL and the cached URL are empty, no request is made and the
        // domains are left untouched.
        if (!TextUtils.isEmpty(newUrl)) {
            if (DomainConfig.isInTestEnvironment()) {
                newUrl = newUrl.replace("//api.", "//test1.");
                RemixLogger.error(TAG, "getDomainConfig: in test env, update second domain: url = %s", newUrl);
            }

            final String finalNewUrl = newUrl;
            // The URL goes through HttpClient.convertParams using the salt that HttpClient picks
            // for this URL's subdomain.
            String url = HttpClient.convertParams(newUrl, null, 0, HttpClient.getSaltBySubdomain(newUrl));
            HttpClient.getInstance().get(url, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A response without a "domain" object gives null, which updateDomain ignores.
                    JSONObject domain = response.optJSONObject("domain");
                    updateDomain(domain);

                    // A new endpoint is persisted, and the template config refreshed, only after
                    // it has answered successfully; an unchanged endpoint skips both steps.
                    if (!TextUtils.equals(finalNewUrl, cacheUrl)) {
                        AppSettings.INSTANCE.setDomainConfig(finalNewUrl);
                        TemplateUtils.instance().updateConfigInfo(true);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    StatManager.onEvent("domain_conf_failed", errorCode, errorMessage);
                }

            }, "domain_conf_" + System.currentTimeMillis(), true);
        }
    }

    /**
     * Each non-empty field replaces its domain; absent or empty fields keep the current
     * DomainConfig value.
     */
    private static void updateDomain(JSONObject json) {
        if (json != null) {
            //更新域名
            try {
                // The JSON is pretty-printed with an indent of 4 only for debug logging, so a
                // formatting exception is ignored.
                RemixLogger.debug(TAG, json.toString(4));
            } catch (Exception ignore) {
            }
            String t;
            t = json.optString("api");
            if (!TextUtils.isEmpty(t)) {
                t = addProtocolIfNeed(t);
                DomainConfig.setApiDomain(t);
            }

            t = json.optString("live");
            if (!TextUtils.isEmpty(t)) {
                t = addProtocolIfNeed(t);
                DomainConfig.setLiveDomain(t);
            }

            t = json.optString("pay");
            if (!TextUtils.isEmpty(t)) {
                t = addProtocolIfNeed(t);
                DomainConfig.setPayDomain(t);
            }

            t = json.optString("static");
            if (!TextUtils.isEmpty(t)) {
                t = addProtocolIfNeed(t);
                DomainConfig.setStaticDomain(t);
            }
            // All four current domains are whitelisted, including ones this response did not
            // change.
            OkHttpDns.addDomainWhite(DomainConfig.getApiDomain());
            OkHttpDns.addDomainWhite(DomainConfig.getLiveDomain());
            OkHttpDns.addDomainWhite(DomainConfig.getPayDomain());
            OkHttpDns.addDomainWhite(DomainConfig.getStaticDomain());

            // Only extension keys already registered in DomainConfig are looked up, so the
            // response can update them but cannot add new ones.
            Set<String> keys = DomainConfig.getExtensionDomain().keySet();
            for (String key : keys) {
                // 下发字段名为 key 中第一个 "_" 之后的部分
                String name = key;
                // A key such as "live_chat" reads field "chat", and "a_b_c" reads "b_c"; a key
                // with no "_" or with "_" at index 0 is read under its full name.
                int p = key.indexOf("_");
                if (p > 0) {
                    name = key.substring(p + 1);
                }

                t = json.optString(name);
                if (!TextUtils.isEmpty(t)) {
                    // Unlike the four main domains, extension values are stored as received,
                    // without addProtocolIfNeed.
                    DomainConfig.setExtensionDomainCache(key, t);
                    OkHttpDns.addDomainWhite(t);
                }
            }
        }
    }

    public static void setDefaultUrl(String defaultUrl) {
        DEFAULT_URL = defaultUrl;
    }

    public static void refreshDomain(Context context) {
        // The refresh is skipped only when both conditions hold: the local-network-config-first
        // setting is on and the app is in the test environment.
        if (AppSettings.INSTANCE.getLocalNetworkConfigFirst() && DomainConfig.isInTestEnvironment()) {
            RemixLogger.error(TAG, "refreshDomain: local network config first, return");
            return;
        }

        getOnlineKeyFromOss(context);
    }

    private static String addProtocolIfNeed(String domain) {
        if (!DomainConfig.isValidUrl(domain) && !domain.startsWith("wss://")) {
            return "https://" + domain;
        }

        return domain;
    }

}
