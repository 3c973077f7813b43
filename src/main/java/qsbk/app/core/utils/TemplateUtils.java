/*
 * Holds the live config as one ConfigResponse plus state derived from it. On the first read,
 * getConfig parses the JSON cached in the live_config preferences. updateConfigInfo sends the
 * cached version to the server and replaces both the memory and the disk copy when a newer config
 * comes back. setConfig is the one place that rebuilds the video and one-to-one gift lists and the
 * gift count map, so those always follow the current config. Readers go through getConfig and get
 * null, 0 or an empty list while no config is loaded.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonElement;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.BarrageData;
import qsbk.app.core.model.BarrageDecorData;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.DecorConfig;
import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.GiftBanner;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftCount;
import qsbk.app.core.model.GiftCountOption;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.net.HttpClient;

/**
 * The live config (gifts, gift box tabs, barrages, entrance effects, decorations, red envelopes,
 * url templates): fetched from the server, kept on disk with its version, and read through here.
 * A new config starts the gift resource download (GiftResSync).
 */
public class TemplateUtils {
    private static final String TAG = "TemplateUtils";
    private static final String PREFS = "live_config";
    private static final String KEY_CONFIG = "config";
    private static final TemplateUtils INSTANCE = new TemplateUtils();

    /**
     * Null until loaded from disk or from the server, and null again after deleteConfigAndUpdate.
     */
    private ConfigResponse mConfig;
    /**
     * Only one listener is kept; setting another replaces it, and null stops notifications.
     */
    private UpdateConfigCallback mUpdateConfigCallback;
    /**
     * Gift id to count, copied from the config's giftCountMap. setGiftCountById can change it
     * until the next setConfig clears it.
     */
    private final Map<Long, Integer> mGiftCountMap = new HashMap<>();
    /** Gifts an anchor unlocked that have not yet shown their unlock animation. */
    public final List<Long> mNewUnlockedGiftIdList = Collections.synchronizedList(new ArrayList<>());
    /**
     * The gifts whose ids are listed in videoGiftData, in that order, resolved through
     * allGiftDataMap; ids with no gift data are skipped.
     */
    public final List<GiftData> mVideoGiftData = new ArrayList<>();
    /**
     * Built the same way from the ids in ovoGiftData.
     */
    public final List<GiftData> mOneGiftData = new ArrayList<>();

    public interface UpdateConfigCallback {
        void onSuccess();

        /**
         * Does nothing by default, so implementers may handle success only.
         */
        default void onFailed(int errorCode) {
        }
    }

    public static TemplateUtils instance() {
        return INSTANCE;
    }

    /**
     * Fills a url template: template names one of the config's templates (or is itself one);
     * "%s" or "{}" in it takes value, otherwise value is appended. A full url value is kept.
     */
    public static String templateReplace(String template, String value) {
        // An empty or null value comes back unchanged, so null gives null.
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        // A value that already carries one of these schemes is returned as it is, whatever the
        // template.
        if (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("res://") || value.startsWith("file://")) {
            return value;
        }
        if (TextUtils.isEmpty(template)) {
            return value;
        }
        ConfigResponse config = INSTANCE.getConfig();
        String pattern = template;
        // A template name found in templateMap is swapped for its pattern, and an unknown name is
        // used as the pattern itself. For example, if "avatar" maps to "img/%s.jpg", value "42"
        // gives "img/42.jpg", while an unmapped template "pre_" gives "pre_42".
        if (config != null && config.templateMap != null && config.templateMap.containsKey(template)) {
            pattern = config.templateMap.get(template);
        }
        // Every "%s" is replaced, not only the first, and "%s" is checked before "{}", so a
        // pattern holding both keeps its "{}".
        if (pattern.contains("%s")) {
            return pattern.replace("%s", value);
        }
        if (pattern.contains("{}")) {
            return pattern.replace("{}", value);
        }
        return pattern + value;
    }

    /**
     * Opened on each call, which needs AppHelper's application context.
     */
    private SharedPreferences prefs() {
        return AppHelper.getInstance().getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized ConfigResponse getConfig() {
        // Lazy load: the first call reads the saved JSON. A missing or unreadable copy leaves
        // mConfig null, so the next call tries the disk again.
        if (mConfig == null) {
            String json = prefs().getString(KEY_CONFIG, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    // Goes through setConfig so that the derived gift lists and counts are built
                    // as well.
                    setConfig(AppHelper.fromJson(json, ConfigResponse.class));
                } catch (Exception e) {
                    RemixLogger.e(TAG, "getConfig: cached config unreadable", e);
                }
            }
        }
        return mConfig;
    }

    private synchronized void setConfig(ConfigResponse config) {
        // Each call clears and rebuilds the derived lists and counts from this config alone; a
        // null config leaves them empty.
        mConfig = config;
        mVideoGiftData.clear();
        mOneGiftData.clear();
        // Both gift lists need allGiftDataMap to turn ids into gifts, so without it they stay
        // empty.
        if (config != null && config.allGiftDataMap != null) {
            collect(config.videoGiftData, mVideoGiftData);
            collect(config.ovoGiftData, mOneGiftData);
        }
        mGiftCountMap.clear();
        if (config != null && config.giftCountMap != null) {
            for (Map.Entry<Long, GiftCount> e : config.giftCountMap.entrySet()) {
                // Entries with a null GiftCount are skipped; for example, id 5 with count 3
                // becomes 5 → 3 here.
                if (e.getValue() != null) {
                    mGiftCountMap.put(e.getKey(), e.getValue().count);
                }
            }
        }
    }

    private void collect(List<Long> ids, List<GiftData> out) {
        if (ids == null) {
            return;
        }
        for (Long id : ids) {
            // Reads mConfig, so setConfig must assign mConfig before calling this.
            GiftData data = mConfig.allGiftDataMap.get(id);
            if (data != null) {
                out.add(data);
            }
        }
    }

    public void setUpdateConfigCallback(UpdateConfigCallback callback) {
        mUpdateConfigCallback = callback;
    }

    public void updateConfigInfo() {
        updateConfigInfo(true);
    }

    public void updateConfigInfo(boolean withGift) {
        updateConfigInfo(withGift, null);
    }

    /**
     * Asks the server for a newer config than the cached version; with an anchor, the gifts that
     * anchor has unlocked come too. An unchanged version keeps the cache.
     */
    public void updateConfigInfo(final boolean withGift, final User anchor) {
        // Taken once before the request; getParams and onSuccess both compare against this
        // snapshot, not whatever is loaded later.
        final ConfigResponse cached = getConfig();
        HttpClient.getInstance().get(DomainConfig.getLiveDomain() + "/v1/live/config", new ApiRequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // With no cached config, version 0 is sent.
                params.put("config_version", String.valueOf(cached != null ? cached.configVersion : 0));
                params.put("gift", withGift ? "1" : "0");
                if (anchor != null) {
                    // The anchor is sent as origin id and origin, the pair that identifies a user.
                    params.put("anchor_id", anchor.getOriginIdStr());
                    params.put("anchor_source", anchor.getOriginStr());
                }
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("config");
                if (data != null) {
                    try {
                        ConfigResponse config = AppHelper.fromJson(data.toString(), ConfigResponse.class);
                        // Replaces the config only if it is readable and its version differs, or
                        // if the cached copy has no gift map. For example, a cached version 7 that
                        // has gifts, followed by a response of version 7, keeps the cache and
                        // skips the save and GiftResSync.
                        if (config != null && (cached == null || config.configVersion != cached.configVersion || cached.allGiftDataMap == null)) {
                            setConfig(config);
                            // The raw JSON is saved so that a later getConfig on a fresh start
                            // parses the same data; the gift resource check runs only after a
                            // replacement.
                            prefs().edit().putString(KEY_CONFIG, data.toString()).apply();
                            GiftResSync.checkUpdate();
                        }
                    } catch (Exception e) {
                        RemixLogger.e(TAG, "updateConfigInfo: config unreadable", e);
                    }
                }
                // Unlocked ids are merged even when the config was unchanged or missing, and ids
                // already in the list are not added twice.
                org.json.JSONArray unlocked = response.optJSONArray("unlocked_gift_ids");
                if (unlocked != null) {
                    for (int i = 0; i < unlocked.length(); i++) {
                        long id = unlocked.optLong(i);
                        if (!mNewUnlockedGiftIdList.contains(id)) {
                            mNewUnlockedGiftIdList.add(id);
                        }
                    }
                }
                // Runs after every successful response, whether or not the config changed.
                if (mUpdateConfigCallback != null) {
                    mUpdateConfigCallback.onSuccess();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (mUpdateConfigCallback != null) {
                    // Only the error code reaches the callback; the message is not passed on.
                    mUpdateConfigCallback.onFailed(code);
                }
            }
        }, "live_config", true);
    }

    /**
     * Drops the cached config (e.g. after the account changed) and fetches it again.
     */
    public void deleteConfigAndUpdate() {
        synchronized (this) {
            // With memory cleared and the disk copy removed next, the request below sends version
            // 0, and any readable response replaces the config.
            setConfig(null);
        }
        prefs().edit().remove(KEY_CONFIG).apply();
        updateConfigInfo(true);
    }

    // ------------------------------------------------------------------ gifts

    public GiftData getGiftDataById(long giftId) {
        ConfigResponse config = getConfig();
        // Null when no config or gift map is loaded, or when the id is unknown.
        return config != null && config.allGiftDataMap != null ? config.allGiftDataMap.get(giftId) : null;
    }

    public String getGiftUrlById(long giftId) {
        GiftData data = getGiftDataById(giftId);
        return data != null ? data.imageUrl : null;
    }

    public int getGiftCountById(long giftId) {
        // Called only for its side effect: on first use it loads the config, which fills
        // mGiftCountMap.
        getConfig();
        // An id with no entry counts as 0.
        Integer count = mGiftCountMap.get(giftId);
        return count != null ? count : 0;
    }

    public void setGiftCountById(long giftId, int count) {
        // Changes only the in-memory map; the next setConfig replaces the whole map.
        mGiftCountMap.put(giftId, count);
    }

    public boolean isNewUnlockGift(long giftId) {
        return mNewUnlockedGiftIdList.contains(giftId);
    }

    public void removeUnlockedIdAfterAnim(long anchorOriginId, long giftId) {
        // giftId is boxed to Long, so remove deletes that value, not the element at an index.
        mNewUnlockedGiftIdList.remove(giftId);
    }

    public List<GiftCategory> getGiftCategories() {
        ConfigResponse config = getConfig();
        return config != null ? config.giftCategories : null;
    }

    public List<GiftCategory> getAudioGiftCategories() {
        ConfigResponse config = getConfig();
        return config != null ? config.audioGiftCategories : null;
    }

    /**
     * The id of the first gift of the first gift box tab that holds gifts, -1 when there is none.
     */
    public long getFirstGiftId() {
        List<GiftCategory> categories = getGiftCategories();
        if (categories != null) {
            for (GiftCategory category : categories) {
                if (category != null && category.giftIds != null && !category.giftIds.isEmpty()) {
                    // Tabs whose gift lists are null or empty are passed over; tabs [] then [31,
                    // 32] give 31.
                    return category.giftIds.get(0);
                }
            }
        }
        return -1;
    }

    /**
     * The gift id and the index of the first gift box tab holding it (-1 when no tab holds it).
     */
    public Pair<Long, Integer> getGiftCategoryIndex(long giftId) {
        List<GiftCategory> categories = getGiftCategories();
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                GiftCategory category = categories.get(i);
                // The first tab holding the gift wins; gift 32 in tabs [10], [31, 32], [32] gives
                // (32, 1).
                if (category != null && category.giftIds != null && category.giftIds.contains(giftId)) {
                    return new Pair<>(giftId, i);
                }
            }
        }
        return new Pair<>(giftId, -1);
    }

    /**
     * Whether a gift of this type has a tab in the gift box.
     */
    public boolean checkExistInGiftBox(long giftType) {
        List<GiftCategory> categories = getGiftCategories();
        if (categories != null) {
            for (GiftCategory category : categories) {
                // Compares the type with each tab's own id rather than searching the tabs' gift
                // ids.
                if (category.id == giftType) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<GiftCountOption> getSendGiftCount() {
        ConfigResponse config = getConfig();
        return config != null ? config.giftMass : null;
    }

    public List<GiftData> getExpressList() {
        ConfigResponse config = getConfig();
        return config != null ? config.expressEffects : null;
    }

    public GiftBanner getGiftBoxBanner() {
        ConfigResponse config = getConfig();
        return config != null ? config.giftBanner : null;
    }

    public GiftBanner getGiftBanner(long giftId) {
        ConfigResponse config = getConfig();
        return config != null && config.spgBannerMap != null ? config.spgBannerMap.get(giftId) : null;
    }

    public String getGiftBoxBackground() {
        ConfigResponse config = getConfig();
        if (config == null || config.giftBg == null) {
            return null;
        }
        JsonElement url = config.giftBg.get("url");
        // giftBg is a JSON object, and only a primitive url field is returned as text; a missing,
        // JSON-null or nested url gives null.
        return url != null && url.isJsonPrimitive() ? url.getAsString() : null;
    }

    public int getMinDoodleGiftCount() {
        ConfigResponse config = getConfig();
        // Both the minimum and the maximum are 0 while no config is loaded.
        return config != null ? config.graffitoMin : 0;
    }

    public int getMaxDoodleGiftCount() {
        ConfigResponse config = getConfig();
        return config != null ? config.graffitoMax : 0;
    }

    // ------------------------------------------------------------------ room

    public Map<Long, EnterAnim> getEnterAnimMap() {
        ConfigResponse config = getConfig();
        return config != null ? config.newSceneAnimMap : null;
    }

    public EnterAnim getEnterAnimById(long id) {
        Map<Long, EnterAnim> map = getEnterAnimMap();
        return map != null ? map.get(id) : null;
    }

    public Map<String, BarrageData> getBarrageMap() {
        ConfigResponse config = getConfig();
        return config != null ? config.barrageMap : null;
    }

    public List<BarrageData> getBarrageList() {
        // A new list on each call, in the map's iteration order; it is empty when there is no map.
        List<BarrageData> list = new ArrayList<>();
        Map<String, BarrageData> map = getBarrageMap();
        if (map != null) {
            for (Map.Entry<String, BarrageData> e : map.entrySet()) {
                BarrageData data = e.getValue();
                if (data != null) {
                    // Writes each map key into its BarrageData as type, which changes the objects
                    // held by the cached config itself.
                    data.type = e.getKey();
                    list.add(data);
                }
            }
        }
        return list;
    }

    public long getBarragePrice(String type) {
        Map<String, BarrageData> map = getBarrageMap();
        BarrageData data = map != null ? map.get(type) : null;
        // Returns 0 both for an unknown type and when no config is loaded.
        return data != null ? data.price : 0;
    }

    public void updateBarrageMap(String type, String hint) {
        Map<String, BarrageData> map = getBarrageMap();
        BarrageData data = map != null ? map.get(type) : null;
        if (data != null) {
            // Changes the object inside the in-memory config only; the saved JSON keeps the old
            // hint, so a reload from disk or a new config drops it.
            data.hint = hint;
        }
    }

    public BarrageDecorData getBarrageDecorData(String key) {
        ConfigResponse config = getConfig();
        return config != null && config.barrageBgMap != null ? config.barrageBgMap.get(key) : null;
    }

    public DecorConfig getLiveDecoration(String decor) {
        ConfigResponse config = getConfig();
        return config != null && config.liveDecorMap != null ? config.liveDecorMap.get(decor) : null;
    }

    public List<LiveWidgetData> getLiveWidgetList(String key) {
        ConfigResponse config = getConfig();
        List<LiveWidgetData> list = config != null && config.livePendantMap != null ? config.livePendantMap.get(key) : null;
        // Returns a copy, never null, so callers may change the list without touching the config.
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public RedEnvelopesConfig getRedEnvelopesConfig() {
        ConfigResponse config = getConfig();
        return config != null ? config.redPkgConfig : null;
    }

    public String getExitLiveRoomText() {
        ConfigResponse config = getConfig();
        return config != null ? config.exitRoomText : null;
    }

    /**
     * Entrances of users above this level run as a marquee.
     */
    public int getEnterMarqueeMinLevel() {
        ConfigResponse config = getConfig();
        return config != null ? config.richLeastLevel : 0;
    }

    /**
     * Percent of rooms whose stats are reported.
     */
    public int getQbaPercent() {
        ConfigResponse config = getConfig();
        return config != null ? config.qba : 0;
    }

    // ------------------------------------------------------------------ charge

    public String getFirstChargeGuide() {
        ConfigResponse config = getConfig();
        return config != null ? config.btnChargeGuide : null;
    }

    public String getFirstChargeBanner() {
        ConfigResponse config = getConfig();
        return config != null ? config.firstChargeBanner : null;
    }

    /**
     * The server sends the first-charge guide only while the user has never charged.
     */
    public boolean isFirstCharge() {
        // A null or empty guide counts as not a first charge, so with no config loaded this is
        // false.
        return !TextUtils.isEmpty(getFirstChargeGuide());
    }

    public long getWechatPayMax() {
        ConfigResponse config = getConfig();
        // A missing config, or a limit of 0 or less, means no limit and is returned as
        // Long.MAX_VALUE.
        return config != null && config.wxMaxCharge > 0 ? config.wxMaxCharge : Long.MAX_VALUE;
    }
}
