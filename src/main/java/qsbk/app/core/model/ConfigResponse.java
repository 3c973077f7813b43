/*
 * Holds a configuration payload that Gson fills from JSON. It covers gift catalogs and categories,
 * charge limits and help text, barrage and decoration styles, bitrates, and several effect lists.
 * Each annotated field reads the JSON key named in its SerializedName, and the two unannotated
 * fields read their own field names. Keys missing from the JSON leave object fields null and
 * numeric fields zero. The class has no methods and only carries data.
 */
package qsbk.app.core.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ConfigResponse implements Serializable {

    /**
     * Gson gets these Long keys by parsing the JSON object's string keys, so a key that is not
     * numeric makes deserialization fail. The same holds for every Long-keyed map below.
     */
    @SerializedName("gift_counts")
    public Map<Long, GiftCount> giftCountMap;

    @SerializedName("gift_mass")
    public List<GiftCountOption> giftMass;

    @SerializedName("gift_classify")
    public List<GiftCategory> giftCategories;

    @SerializedName("audio_gift_classify")
    public List<GiftCategory> audioGiftCategories;

    @SerializedName("all_gift_data")
    public Map<Long, GiftData> allGiftDataMap;

    @SerializedName("rich_spec_arr")
    public List<RichSpec> richSpecArr;

    @SerializedName("user_title")
    public List<UserTitle> userTitle;

    @SerializedName("hl")
    public int richLeastLevel;

    @SerializedName("android_price_data")
    public List<Diamond> priceData;

    /**
     * Has no SerializedName, so Gson reads the JSON key blossom.
     */
    public List<Integer> blossom;

    @SerializedName("config_version")
    public int configVersion;

    @SerializedName("gift_banner")
    public GiftBanner giftBanner;
    @SerializedName("spg_banner")
    public Map<Long, GiftBanner> spgBannerMap;

    @SerializedName("gift_data")
    public List<Long> giftData;

    @SerializedName("video_gift_data")
    public List<Long> videoGiftData;

    @SerializedName("one_gift_data")
    public List<Long> ovoGiftData;

    /**
     * Kept as a raw Gson tree instead of a typed model, so readers must fetch and convert its
     * members themselves.
     */
    @SerializedName("gift_bg")
    public JsonObject giftBg;

    @SerializedName("barrage_map")
    public Map<String, BarrageData> barrageMap;

    @SerializedName("barrage_bg_map")
    public Map<String, BarrageDecorData> barrageBgMap;

    @SerializedName("new_scene_ani")
    public Map<Long, EnterAnim> newSceneAnimMap;

    @SerializedName("graffito_max")
    public int graffitoMax;

    @SerializedName("graffito_min")
    public int graffitoMin;

    @SerializedName("effect")
    public int effect;

    @SerializedName("jiamin_spec")
    public int jiaMinSpec;

    /**
     * Both limits stay 0 when their keys are absent.
     */
    @SerializedName("wx_max")
    public long wxMaxCharge;

    @SerializedName("ali_max")
    public long aliMaxCharge;

    @SerializedName("btn_guide")
    public String btnChargeGuide;

    @SerializedName("help_msg")
    public String chargeHelpText;

    @SerializedName("help_url")
    public String chargeHelpUrl;

    @SerializedName("charge_tips")
    public ChargeTips chargeTips;

    @SerializedName("double_send_color")
    public List<DoubleSendColor> doubleSendColors;

    /**
     * Each string key maps to a list of widget entries rather than to a single one.
     */
    @SerializedName("live_pendant")
    public Map<String, List<LiveWidgetData>> livePendantMap;

    @SerializedName("follow_guide_duration")
    public long followGuideDuration;

    @SerializedName("taburl")
    public Map<String, String> qbLiveTabUrlMap;

    /**
     * Also unannotated, so it is read from the JSON key qba.
     */
    public int qba;

    @SerializedName("template")
    public Map<String, String> templateMap;

    /**
     * Like the other string-keyed maps, entries keep whatever keys the JSON sends, with no fixed
     * set enforced here.
     */
    @SerializedName("bitrate")
    public Map<String, Bitrate> bitrateMap;

    @SerializedName("decor")
    public Map<String, DecorConfig> liveDecorMap;

    @SerializedName("anime_effect")
    public List<GiftData> animeEffects;

    @SerializedName("chat_effect")
    public List<ChatEffectInfo> chatEffects;

    @SerializedName("fc_banner")
    public String firstChargeBanner;

    @SerializedName("lucky_reward_ratio")
    public List<LuckyRewardRatio> luckyRewardRatios;

    @SerializedName("exitroom_text")
    public String exitRoomText;

    @SerializedName("express_effect")
    public List<GiftData> expressEffects;

    @SerializedName("redpkg_conf")
    public RedEnvelopesConfig redPkgConfig;
}
