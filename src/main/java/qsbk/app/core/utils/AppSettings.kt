/*
 * Keeps the app's key-value settings in MMKV, split into named stores such as user, feed, live,
 * ovo, config, im, push, launch, media_stream, gift, pref_1 and pref_2. Start-up code calls
 * initialize once. It initializes MMKV and then copies the legacy "ye" SharedPreferences into a
 * separate MMKV instance a single time. After that, each typed property reads and writes through a
 * PrefDelegate built from a key, a default and a store name, while the generic helpers pass key,
 * default and store name on to MmkvPreferences. Keyed helpers build composite keys from a prefix
 * or suffix plus a runtime value, so one store holds an entry per user, version, tag or media key.
 */
package qsbk.app.core.utils

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * Local preference storage backed by MMKV.
 */
object AppSettings {

    /**
     * Call this once at start-up, before the other members. The order inside matters:
     * migrateSpToMmkv opens an MMKV instance, and MMKV only allows that after MMKV.initialize has
     * run.
     */
    @JvmStatic
    fun initialize(context: Context) {
        MMKV.initialize(context)
        migrateSpToMmkv(context)
    }

    // One-time import of the legacy "ye" SharedPreferences into MMKV.
    @JvmStatic
    private fun migrateSpToMmkv(context: Context) {
        // Both the imported values and the "migrated" flag go into this one instance, so the flag
        // records the import for exactly this target.
        val mmkvTempFile = "mmkv.ye.temp"
        val mmkv = MMKV.mmkvWithID(mmkvTempFile)
        // A null instance skips the import and leaves the flag unset, so the import is tried again
        // on the next initialize. Once the flag is true the body never runs again, even if the
        // SharedPreferences file changes later.
        if (mmkv != null && !mmkv.decodeBool("migrated", false)) {
            mmkv.importFromSharedPreferences(context.getSharedPreferences("ye", Context.MODE_PRIVATE))
            // The flag is written only after the import. If the process dies between the two
            // steps, the next launch imports again and writes the same keys over themselves.
            mmkv.encode("migrated", true)
        }
    }

    /**
     * Returns false both when the key is absent and when MmkvPreferences yields no instance for
     * fileName, so a caller cannot tell those two cases apart.
     */
    @JvmOverloads
    fun containsKey(key: String, fileName: String? = null): Boolean {
        return MmkvPreferences.getMmkv(fileName)?.containsKey(key) ?: false
    }

    /**
     * Returns null rather than an empty map when no instance is available for fileName.
     */
    @JvmOverloads
    fun getAll(fileName: String? = null): MutableMap<String, *>? {
        return MmkvPreferences.getMmkv(fileName)?.getAll()
    }

    /**
     * True only when getValue returns exactly 1. A stored 2 or -1 gives false, and passing
     * defaultValue 1 makes the unstored case true instead of false.
     */
    @JvmOverloads
    fun getBooleanOfInt(key: String, defaultValue: Int = 0, fileName: String? = null): Boolean {
        return getValue(key, defaultValue, fileName) == 1
    }

    /**
     * The return type T is fixed by defaultValue, so passing 0 asks for an Int and 0L asks for a
     * Long. Keep that type consistent with the type used when the key was written.
     */
    @JvmOverloads
    fun <T : Any> getValue(key: String, defaultValue: T, fileName: String? = null): T {
        return MmkvPreferences.getValue(key, defaultValue, fileName)
    }

    /**
     * Does nothing when no instance exists for fileName.
     */
    @JvmOverloads
    fun removeValue(key: String, fileName: String? = null) {
        MmkvPreferences.getMmkv(fileName)?.removeValueForKey(key)
    }

    /**
     * T comes from the static type of value, so pair each write with reads of the same type for
     * that key.
     */
    @JvmOverloads
    fun <T : Any> setValue(key: String, value: T, fileName: String? = null) {
        MmkvPreferences.setValue(key, value, fileName)
    }

    /**
     * Public so other code can pass it to the generic helpers. The same string is also used as the
     * USER key inside this store.
     */
    const val USER_FILE_NAME = "user"

    const val FEED_FILE_NAME = "feed"

    /**
     * These are the persisted key names in the feed store. Renaming one leaves earlier values
     * under the old name, and the property no longer sees them.
     */
    private const val FEED_FOLLOW_VIDEO_UNREAD = "follow_video_unread"
    private const val FEED_FOLLOW_LIVE_UNREAD = "follow_live_unread"
    private const val FEED_FOLLOW_VIDEO_NEWEST_ID = "follow_video_newest_id"
    private const val FEED_FOLLOW_LIVE_NEWEST_SCORE = "follow_live_newest_score"
    private const val FEED_RED_DOT_FEED_NEWEST = "feed_newest"
    private const val FEED_RED_DOT_FEED_FOLLOW = "feed_follow"
    private const val FEED_RED_DOT_FEATURE = "feed_jingxuan"
    private const val FEED_DRAFT_TYPE = "feed_draft_type"
    private const val FEED_DRAFT_CONTENT = "feed_draft_content"
    private const val FEED_DRAFT_DATA = "feed_draft_data"

    /**
     * Unread counters and newest-item markers for the follow feed, each in the feed store with
     * default 0.
     */
    var feedFollowVideoUnread: Int
            by PrefDelegate(FEED_FOLLOW_VIDEO_UNREAD, 0, FEED_FILE_NAME)
    var feedFollowLiveUnread: Int
            by PrefDelegate(FEED_FOLLOW_LIVE_UNREAD, 0, FEED_FILE_NAME)
    var feedFollowVideoNewestId: Long
            by PrefDelegate(FEED_FOLLOW_VIDEO_NEWEST_ID, 0, FEED_FILE_NAME)
    /**
     * Despite its name, this property is stored under the live newest-score key.
     */
    var feedFollowVideoNewestScore: Long
            by PrefDelegate(FEED_FOLLOW_LIVE_NEWEST_SCORE, 0, FEED_FILE_NAME)
    /**
     * Red-dot markers are strings with "0" as the default, not booleans or numbers.
     */
    var feedRedDotFeature : String
            by PrefDelegate(FEED_RED_DOT_FEATURE, "0", FEED_FILE_NAME)
    var feedRedDotFollow : String
            by PrefDelegate(FEED_RED_DOT_FEED_FOLLOW, "0", FEED_FILE_NAME)
    var feedRedDotNewest : String
            by PrefDelegate(FEED_RED_DOT_FEED_NEWEST, "0", FEED_FILE_NAME)

    /**
     * The key is the tag followed by the suffix, so tag "home" gives "home_show_up_slide_tips".
     * Each tag gets its own flag in pref_1, and a tag never written reads as true.
     */
    fun getFeedShowUpSlideTips(tag: String): Boolean {
        return getValue("${tag}$FEED_SHOW_UP_SLIDE_TIPS_SUFFIX", true, PREF_1_FILE_NAME)
    }
    /**
     * Writes under the same tag-derived key that getFeedShowUpSlideTips reads.
     */
    fun setFeedShowUpSlideTips(tag: String, value: Boolean) {
        setValue("${tag}$FEED_SHOW_UP_SLIDE_TIPS_SUFFIX", value, PREF_1_FILE_NAME)
    }

    /**
     * Store name for the media settings and debugSpeedResult below.
     */
    const val MEDIA_STREAM_FILE_STREAM = "media_stream"

    /**
     * These delegates name constants declared further down. That works because const val values
     * are inlined at compile time; a plain val declared later would not yet be set when the object
     * builds these delegates. Share platforms default to -1 when unset.
     */
    var livePushDefaultSharePlatform : Int
            by PrefDelegate(LIVE_PUSH_DEFAULT_SHARE_PLATFORM, -1, LIVE_FILE_NAME)
    var liveAudioDefaultSharePlatform : Int
            by PrefDelegate(LIVE_AUDIO_DEFAULT_SHARE_PLATFORM, -1, LIVE_FILE_NAME)
    var livePushSource : String
            by PrefDelegate(LIVE_PUSH_SOURCE, "2", LIVE_FILE_NAME)
    var liveGiftBagTipsShowed : Boolean
            by PrefDelegate(LIVE_GIFT_BAG_TIPS_SHOWED, false, LIVE_FILE_NAME)
    var liveOverlaySwitch : Boolean
            by PrefDelegate(LIVE_OVERLAY_SWITCH, true, LIVE_FILE_NAME)
    var liveEncodeType : Boolean
            by PrefDelegate(LIVE_ENCODE_TYPE, false, LIVE_FILE_NAME)
    var liveOverlayCloseClicked : Int
            by PrefDelegate(LIVE_OVERLAY_CLOSE_CLICKED, 0, LIVE_FILE_NAME)
    /**
     * The barrage switch and the play protocol below are kept as strings with defaults "off" and
     * "hdl", not as booleans or enums.
     */
    var liveBarrageSwitch : String
            by PrefDelegate(LIVE_BARRAGE_SWITCH, "off", LIVE_FILE_NAME)
    var liveSticker : String
            by PrefDelegate(LIVE_STICKER, "", LIVE_FILE_NAME)
    var liveOverlayVolumeRate : Int
            by PrefDelegate(LIVE_OVERLAY_VOLUME_RATE, 0, LIVE_FILE_NAME)
    var livePlayProtocol : String
            by PrefDelegate(LIVE_PLAY_PROTOCOL, "hdl", LIVE_FILE_NAME)
    var livePushHq : Boolean
            by PrefDelegate(LIVE_PUSH_HQ, true, LIVE_FILE_NAME)
    var liveTimes : Int
            by PrefDelegate(LIVE_TIMES, 0, LIVE_FILE_NAME)


    /**
     * Key names inside the user store. USER happens to equal USER_FILE_NAME but serves as a key
     * here.
     */
    private const val PHONE_BIND = "user_phone_bind"
    private const val USER = "user"
    private const val TOKEN = "token"
    private const val BALANCE = "balance"

    var phoneBind : Boolean
        by PrefDelegate(PHONE_BIND, false, USER_FILE_NAME)
    var user : String
            by PrefDelegate(USER, "", USER_FILE_NAME)
    var token : String
            by PrefDelegate(TOKEN, "", USER_FILE_NAME)
    /**
     * balance and the three Long properties below default to -1, so readers see -1, not 0, before
     * the first write.
     */
    var balance : Long
            by PrefDelegate(BALANCE, -1, USER_FILE_NAME)
    var chatEffectId : Long
            by PrefDelegate(CHAT_EFFECT_ID, -1, USER_FILE_NAME)
    var packageCoin : Long
            by PrefDelegate(PACKAGE_COIN, -1, USER_FILE_NAME)
    var certificate : Long
            by PrefDelegate(CERTIFICATE, -1, USER_FILE_NAME)
    /**
     * Keyed per user: the account prefix followed by the decimal id, so userId 42 appends "42". A
     * user with nothing saved reads an empty string.
     */
    fun getAlipayCount(userId: Long): String {
        return getValue(ALIPAY_ACCOUNT_PREFIX + userId, "", USER_FILE_NAME)
    }
    fun setAlipayCount(userId: Long, account: String) {
        setValue(ALIPAY_ACCOUNT_PREFIX + userId, account, USER_FILE_NAME)
    }
    /**
     * Uses the same per-user scheme as the account, but with the name prefix, so the two values
     * never share a key.
     */
    fun getAlipayName(userId: Long): String {
        return getValue(ALIPAY_NAME_PREFIX + userId, "", USER_FILE_NAME)
    }
    fun setAlipayName(userId: Long, name: String) {
        setValue(ALIPAY_NAME_PREFIX + userId, name, USER_FILE_NAME)
    }
    /**
     * The key comes from the current user's originId, or 0 when the provider or user is null. For
     * example, originId 123 gives "live_locked_gift_ids_123" in the gift store, and every
     * signed-out read shares the "_0" key.
     */
    @JvmStatic
    fun getLiveLockedGiftIds(roomId : Long) : String {
        val uid = AppHelper.getInstance().userInfoProvider?.user?.originId ?: 0
        return getValue("${LIVE_LOCKED_GIFT_IDS}_$uid", "", FILE_NAME_GIFT)
    }
    /**
     * Writes under the same user-derived key as the getter. A value saved while one user is signed
     * in is therefore not seen after switching users.
     */
    @JvmStatic
    fun setLiveLockedGiftIds(roomId: Long, data: String) {
        val uid = AppHelper.getInstance().userInfoProvider?.user?.originId ?: 0
        setValue("${LIVE_LOCKED_GIFT_IDS}_$uid", data, FILE_NAME_GIFT)
    }

    /**
     * The three draft fields are independent keys with empty-string defaults. Nothing here ties
     * them together, and each read falls back to "" on its own.
     */
    var feedDraftType : String
            by PrefDelegate(FEED_DRAFT_TYPE, "", FEED_FILE_NAME)
    var feedDraftContent : String
            by PrefDelegate(FEED_DRAFT_CONTENT, "", FEED_FILE_NAME)
    var feedDraftData : String
            by PrefDelegate(FEED_DRAFT_DATA, "", FEED_FILE_NAME)
    /**
     * Stored under the "1v1_config" key in the ovo store, with default 0.
     */
    var ovoRoomId : Long
            by PrefDelegate(OVO_ROOM_ID, 0, OVO_FILE_NAME)
    /**
     * 1v1价格
     */
    var ovoPrice : Int
            by PrefDelegate(OVO_PRICE, 0, OVO_FILE_NAME)
    /***
     * 1v1特权
     */
    var ovoPrivilege : Int
            by PrefDelegate(OVO_PRIVILEGE, 0, OVO_FILE_NAME)
    /**
     * An Int flag; getOvoCallOnHoldOfBoolean treats it as true only when it equals 1.
     */
    var ovoCallOnHold : Int
            by PrefDelegate(OVO_CALL_ON_HOLD, 0, OVO_FILE_NAME)
    var ovoTabClick : Boolean
            by PrefDelegate(OVO_TAB_CLICK, false, OVO_FILE_NAME)
    var ovoCameraOpen : Boolean
            by PrefDelegate(OVO_CAMERA_OPEN, false, OVO_FILE_NAME)
    var ovoOn : Boolean
            by PrefDelegate(OVO_ON, false, OVO_FILE_NAME)
    var ovoGuideType : String
            by PrefDelegate(OVO_GUIDE_TYPE, "", OVO_FILE_NAME)
    var ovoBeautySettingRemind : Boolean
            by PrefDelegate(OVO_BEAUTY_SETTING_REMIND, true, OVO_FILE_NAME)
    var ovoLiveTips : Boolean
            by PrefDelegate(OVO_LIVE_TIPS, false, OVO_FILE_NAME)
    var ovoFreeCardNew : Boolean
            by PrefDelegate(OVO_FREE_CARD_NEW, false, OVO_FILE_NAME)
    var ovoCanvasTipsShowed : Boolean
            by PrefDelegate(OVO_CANVAS_TIPS_SHOWED, false, OVO_FILE_NAME)
    fun getOvoCallOnHoldOfBoolean() = ovoCallOnHold == 1
    /**
     * Reads the same key as ovoFreeCardNew but with the caller's default. The two differ only when
     * the key is absent: the property then gives false, and this gives defaultValue.
     */
    fun getOvoFreeCardNewCustom(defaultValue: Boolean) =
        getValue(OVO_FREE_CARD_NEW, defaultValue, OVO_FILE_NAME)

    /**
     * Switches from the config store. Five are Int flags defaulting to 0; distribution and the
     * lucky-reward effect are Booleans, the latter defaulting to true.
     */
    var configSwitchDistribution : Boolean
            by PrefDelegate(CONFIG_SWITCH_DISTRIBUTION, false, CONFIG_FILE_NAME)
    var configOneFirstOn : Int
            by PrefDelegate(CONFIG_ONE_FIRST_ON, 0, CONFIG_FILE_NAME)
    var configBaoPackageOn : Int
            by PrefDelegate(CONFIG_BAO_PACKAGE_ON, 0, CONFIG_FILE_NAME)
    var configDrawPackageOn : Int
            by PrefDelegate(CONFIG_DRAW_PACKAGE_ON, 0, CONFIG_FILE_NAME)
    var configGamePackageOn : Int
            by PrefDelegate(CONFIG_GAME_PACKAGE_ON, 0, CONFIG_FILE_NAME)
    var configGiftPackageOn : Int
            by PrefDelegate(CONFIG_GIFT_PACKAGE_ON, 0, CONFIG_FILE_NAME)
    var configLuckRewardEffectOn : Boolean
            by PrefDelegate(CONFIG_LUCKY_REWARD_EFFECT_ON, true, CONFIG_FILE_NAME)

    /**
     * In the im store, the two notification switches default to true and the other flags to false.
     */
    var messageUnread : Int
            by PrefDelegate(MESSAGE_UNREAD, 0, IM_FILE_NAME)
    var imActiveOn : Boolean
            by PrefDelegate(IM_ACTIVE_ON, false, IM_FILE_NAME)
    var imSayHiOn : Boolean
            by PrefDelegate(IM_SAY_HI_ON, false, IM_FILE_NAME)
    var imDatabaseDebug : Boolean
            by PrefDelegate(IM_DATABASE_DEBUG, false, IM_FILE_NAME)
    var imNotifyAudio : Boolean
            by PrefDelegate(IM_NOTIFY_AUDIO, true, IM_FILE_NAME)
    var imNotifyVibrate : Boolean
            by PrefDelegate(IM_NOTIFY_VIBRATE, true, IM_FILE_NAME)
    /**
     * Same key as imSayHiOn, but the caller supplies the default used when nothing is stored.
     */
    fun getImSayHiOnCustom(defaultValue: Boolean) = getValue(IM_SAY_HI_ON, defaultValue, IM_FILE_NAME)

    /**
     * Push registration values are strings that default to "" until written.
     */
    var pushName : String
            by PrefDelegate(PUSH_NAME, "", PUSH_FILE_NAME)
    var pushToken : String
            by PrefDelegate(PUSH_TOKEN, "", PUSH_FILE_NAME)
    var pushBind : String
            by PrefDelegate(PUSH_BIND, "", PUSH_FILE_NAME)
    var pushUserBind : String
            by PrefDelegate(PUSH_USER_BIND, "", PUSH_FILE_NAME)


    /**
     * Launch-store switches. Both default to false, so they stay off until a value is stored.
     */
    var launchV2 : Boolean
        by PrefDelegate(LAUNCH_V2, false, LAUNCH_FILE_NAME)
    var forceLaunchConfig : Boolean
            by PrefDelegate(FORCE_LAUNCH_CONFIG, false, LAUNCH_FILE_NAME)

    /**
     * A Float with default 1F, so readers get 1F until a value is written.
     */
    var mainVerifyFactor : Float
            by PrefDelegate(MAIN_VERIFY_FACTOR, 1F, LAUNCH_FILE_NAME)
    var launchTopIndex : String
            by PrefDelegate(LAUNCH_TOP_INDEX, "", LAUNCH_FILE_NAME)
    var launchTabIndex : Int
        by PrefDelegate(LAUNCH_TAB_INDEX, 0, LAUNCH_FILE_NAME)
    var launchAudioListShow : Int
        by PrefDelegate(LAUNCH_AUDIO_LIST_SHOW, 0, LAUNCH_FILE_NAME)
    var launchTabOrder : String
        by PrefDelegate(LAUNCH_TAB_ORDER, "", LAUNCH_FILE_NAME)
    var launchTabBg : String
        by PrefDelegate(LAUNCH_TAB_BG, "", LAUNCH_FILE_NAME)
    var launchTabOvoDefaultShow : Int
        by PrefDelegate(LAUNCH_TAB_OVO_DEFAULT_SHOW, 0, LAUNCH_FILE_NAME)
    var launchTabOvoPriceShow : Int
        by PrefDelegate(LAUNCH_TAB_OVO_PRICE_SHOW, 0, LAUNCH_FILE_NAME)
    var launchBeautyTips : String
            by PrefDelegate(LAUNCH_BEAUTY_TIPS, "", LAUNCH_FILE_NAME)

    /**
     * Reads the same key as startPageIndex through a repeated literal rather than
     * START_PAGE_INDEX, so the two strings must stay identical. With nothing stored this returns
     * the caller's default, not 1.
     */
    fun getStartPageIndexCustom(defaultValue: Int) = getValue("start_page_index", defaultValue, PREF_2_FILE_NAME)
    /**
     * The literal must match LAUNCH_TAB_INDEX to read the same entry as launchTabIndex.
     */
    fun getLaunchTabIndexCustom(defaultValue: Int) = getValue("launch_tab_index", defaultValue, LAUNCH_FILE_NAME)
    /**
     * These helpers convert Int flags to Boolean by comparing with 1, so any other stored number,
     * including the default 0, is false.
     */
    fun getLaunchTabOvoDefaultShowOfBoolean() = launchTabOvoDefaultShow == 1
    fun getLaunchTabOvoPriceShowOfBoolean() = launchTabOvoPriceShow == 1
    fun getLaunchAudioListShowOfBoolean() = launchAudioListShow == 1
    /**
     * The literal must match LIVE_OVERLAY_VOLUME_RATE to read the same entry as
     * liveOverlayVolumeRate.
     */
    fun getLiveOverlayVolumeRateCustom(defaultValue: Int) = getValue("live_overlay_volume_rate", defaultValue, LIVE_FILE_NAME)

    /**
     * Key names inside the pref_1 store.
     */
    private const val CHANNEL_OF_FIRST_INSTALL = "channel_of_first_install"
    private const val DISTURB_CLICK = "disturb_click"
    private const val LOCATION_MANAGER = "nearby_location_manager"
    private const val WITHDRAW_READ_RULE = "withdraw_read_rule"
    private const val NOTIFICATION_LAST_CHECK_TIME = "notification_last_check_time"
    private const val LAST_FORCE_UPDATE_LAUNCH_CONFIG_TIMESTAMP = "last_force_launch_config_timestamp"
    private const val LOCAL_NETWORK_CONFIG_FIRST = "is_local_network_config_first"
    private const val DATING_IS_AUDIO = "is_dating_audio"
    private const val RCMD_FOLLOW = "recommend_follow"
    private const val CUSTOM_AD_RCMD = "custom_ad_rcmd"
    private const val SAVE_TRAFFIC_MODE = "save_traffic_mode"
    private const val OPEN_SCREEN = "openScreen"
    private const val OPEN_TIMES = "openTimes"
    private const val PHOTO_NAME = "photoname"
    private const val DOMAIN_CONFIG = "domain_conf"
    private const val LAST_LOGIN_UID = "last_login_uid"
    private const val INSPECT_MODE = "inspect_mode"
    private const val IN_REVIEW_PREFIX = "review_ver_"
    private const val SHOW_LIVE_INFO = "show_live_info"
    private const val OPEN_APP_AUTO_START_VERSION = "open_app_auto_start_version"
    private const val FEED_SHOW_UP_SLIDE_TIPS_SUFFIX = "_show_up_slide_tips"
    private const val FEEDBACK_CONTACT = "feedback_contact"
    /**
     * hasShowUnloginRemind uses this as a whole key, underscores included, not as a suffix.
     */
    private const val HAS_SHOW_UNLOGIN_REMIND = "_has_show_unlogin_remind_"

    var channelOfFirstInstall : String
            by PrefDelegate(CHANNEL_OF_FIRST_INSTALL, "", PREF_1_FILE_NAME)
    /**
     * disturbClick defaults to 1 rather than 0.
     */
    var disturbClick : Int
            by PrefDelegate(DISTURB_CLICK, 1, PREF_1_FILE_NAME)
    var locationManager : String
            by PrefDelegate(LOCATION_MANAGER, "", PREF_1_FILE_NAME)
    var withdrawReadRule : Boolean
            by PrefDelegate(WITHDRAW_READ_RULE, false, PREF_1_FILE_NAME)
    var notificationLastCheckTime : Long
            by PrefDelegate(NOTIFICATION_LAST_CHECK_TIME, 0, PREF_1_FILE_NAME)
    var lastForceLaunchConfigTimestamp : Long
            by PrefDelegate(LAST_FORCE_UPDATE_LAUNCH_CONFIG_TIMESTAMP, 0, PREF_1_FILE_NAME)
    var localNetworkConfigFirst : Boolean
            by PrefDelegate(LOCAL_NETWORK_CONFIG_FIRST, false, PREF_1_FILE_NAME)
    var datingIsAudio : Boolean
            by PrefDelegate(DATING_IS_AUDIO, true, PREF_1_FILE_NAME)
    var photoName : String
            by PrefDelegate(PHOTO_NAME, "", PREF_1_FILE_NAME)
    var lastLoginUid : String
            by PrefDelegate(LAST_LOGIN_UID, "", PREF_1_FILE_NAME)
    var domainConfig : String
            by PrefDelegate(DOMAIN_CONFIG, "", PREF_1_FILE_NAME)
    var rcmdFollow : Boolean
            by PrefDelegate(RCMD_FOLLOW, false, PREF_1_FILE_NAME)
    var customAdRcmd : Boolean
            by PrefDelegate(CUSTOM_AD_RCMD, true, PREF_1_FILE_NAME)
    var saveTrafficMode : Boolean
            by PrefDelegate(SAVE_TRAFFIC_MODE, true, PREF_1_FILE_NAME)
    var openScreen : String
            by PrefDelegate(OPEN_SCREEN, "", PREF_1_FILE_NAME)
    var openTimes : Int
            by PrefDelegate(OPEN_TIMES, 0, PREF_1_FILE_NAME)
    var showLiveInfo : Boolean
            by PrefDelegate(SHOW_LIVE_INFO, false, PREF_1_FILE_NAME)
    /**
     * inspectMode is a string whose default is "inspect_off".
     */
    var inspectMode : String
            by PrefDelegate(INSPECT_MODE, "inspect_off", PREF_1_FILE_NAME)
    var openAppAutoStartVersion : Int
            by PrefDelegate(OPEN_APP_AUTO_START_VERSION, 0, PREF_1_FILE_NAME)
    var feedbackContact : String
            by PrefDelegate(FEEDBACK_CONTACT, "", PREF_1_FILE_NAME)
    var hasShowUnloginRemind : Boolean
            by PrefDelegate(HAS_SHOW_UNLOGIN_REMIND, false, PREF_1_FILE_NAME)

    /**
     * Each version has its own key, so version 305 reads "review_ver_305". A version never set
     * counts as in review because the default is true.
     */
    fun getInReview(version: Int) = getValue("$IN_REVIEW_PREFIX$version", true, PREF_1_FILE_NAME)
    /**
     * Returns whatever setValue returns, which is Unit.
     */
    fun setInReview(version: Int, inReview: Boolean) = setValue("$IN_REVIEW_PREFIX$version", inReview, PREF_1_FILE_NAME)
    /**
     * These read the same keys as domainConfig and locationManager but with a caller-chosen
     * default in place of "".
     */
    fun getDomainConfigCustom(custom: String) = getValue(DOMAIN_CONFIG, custom, PREF_1_FILE_NAME)
    fun getLocationManagerCustom(custom: String) = getValue(LOCATION_MANAGER, custom, PREF_1_FILE_NAME)

    /**
     * Three prefixes keep resolution, bitrate and minimum bitrate for the same key apart. Key "a"
     * gives "video_resolution_a", "video_bitrate_a" and "video_min_bitrate_a" in the media_stream
     * store.
     */
    private const val VIDEO_RESOLUTION_PREFIX = "video_resolution_"
    private const val VIDEO_BITRATE_PREFIX = "video_bitrate_"
    private const val VIDEO_MIN_BITRATE_PREFIX = "video_min_bitrate_"

    //debug speedometer result
    private const val DEBUG_SPEED_RESULT = "debug_speed_result"
    /**
     * An Int in the media_stream store with default 0.
     */
    var debugSpeedResult : Int
            by PrefDelegate(DEBUG_SPEED_RESULT, 0, MEDIA_STREAM_FILE_STREAM)

    /**
     * The caller supplies the default, so different callers may see different values for a key
     * never written.
     */
    fun getVideoResolution(key: String, defaultValue: Int) =
            getValue("$VIDEO_RESOLUTION_PREFIX$key", defaultValue, MEDIA_STREAM_FILE_STREAM)
    fun setVideoResolution(key: String, value: Int) =
            setValue("$VIDEO_RESOLUTION_PREFIX$key", value, MEDIA_STREAM_FILE_STREAM)

    fun getVideoBitrate(key: String, defaultValue: Int) =
            getValue("$VIDEO_BITRATE_PREFIX$key", defaultValue, MEDIA_STREAM_FILE_STREAM)
    fun setVideoBitrate(key: String, value: Int) =
            setValue("$VIDEO_BITRATE_PREFIX$key", value, MEDIA_STREAM_FILE_STREAM)

    fun getVideoMinBitrate(key: String, defaultValue: Int) =
            getValue("$VIDEO_MIN_BITRATE_PREFIX$key", defaultValue, MEDIA_STREAM_FILE_STREAM)
    fun setVideoMinBitrate(key: String, value: Int) =
            setValue("$VIDEO_MIN_BITRATE_PREFIX$key", value, MEDIA_STREAM_FILE_STREAM)


    /**
     * Key names inside the pref_2 store.
     */
    private const val UPDATE = "update"
    private const val START_PAGE_STAT = "start_page_stat"
    private const val START_PAGE_INDEX = "start_page_index"
    private const val LOGIN_PAGE_VIDEO_URL = "login_page_video_url"
    private const val USER_PROTOCOL_CHECK_BOX = "login_user_protocol_checkbox"
    private const val USER_PRIVACY_POLICY = "user_privacy_policy"
    private const val USER_PRIVACY_POLICY_ON = "user_privacy_policy_on"
    private const val USER_AUTH_ON = "user_auth_on"
    private const val USER_AUTH = "user_auth"
    private const val CLICK_PHONE_BIND = "click_phone_bind"
    private const val CLICK_USER_INVITE_PAGE = "click_user_invite_page"
    private const val CLICK_USER_TASK = "click_user_task"
    private const val ADOLESCENT_MODE = "adolescent_mode"
    private const val ADOLESCENT_MODE_REMIND = "adolescent_mode_remind"
    private const val GAME_PLAY_TIPS_ON = "game_play_tips_on"
    private const val MINING_GOLD_TIPS = "live_game_mining_show_gold_draw_tips"
    private const val MINING_SILVER_TIPS = "live_game_mining_show_silver_draw_tips"
    private const val LOTTERY_BOX_ITEM = "lottery_box_item"
    /**
     * Like HAS_SHOW_UNLOGIN_REMIND, this is stored as a whole key with its leading and trailing
     * underscores.
     */
    private const val DID = "_did_"

    var update : Boolean
            by PrefDelegate(UPDATE, true, PREF_2_FILE_NAME)
    var startPageStat : Boolean
            by PrefDelegate(START_PAGE_STAT, true, PREF_2_FILE_NAME)
    /**
     * Defaults to 1. getStartPageIndexCustom reads this same entry with another default.
     */
    var startPageIndex : Int
            by PrefDelegate(START_PAGE_INDEX, 1, PREF_2_FILE_NAME)
    var loginPageVideoUrl : String
            by PrefDelegate(LOGIN_PAGE_VIDEO_URL, "", PREF_2_FILE_NAME)
    var userProtocolCheckBox : Boolean
            by PrefDelegate(USER_PROTOCOL_CHECK_BOX, false, PREF_2_FILE_NAME)
    var userPrivacyPolicy : Boolean
            by PrefDelegate(USER_PRIVACY_POLICY, false, PREF_2_FILE_NAME)
    var userPrivacyPolicyOn : Boolean
            by PrefDelegate(USER_PRIVACY_POLICY_ON, false, PREF_2_FILE_NAME)
    var userAuthOn : Boolean
            by PrefDelegate(USER_AUTH_ON, false, PREF_2_FILE_NAME)
    var userAuth : Boolean
            by PrefDelegate(USER_AUTH, false, PREF_2_FILE_NAME)
    /**
     * Stored under the CLICK_PHONE_BIND key.
     */
    var clickPhotoBind : Boolean
            by PrefDelegate(CLICK_PHONE_BIND, false, PREF_2_FILE_NAME)
    var clickUserInvitePage : Boolean
            by PrefDelegate(CLICK_USER_INVITE_PAGE, false, PREF_2_FILE_NAME)
    var clickUserTask : Boolean
            by PrefDelegate(CLICK_USER_TASK, false, PREF_2_FILE_NAME)
    var adolescentMode : Boolean
            by PrefDelegate(ADOLESCENT_MODE, false, PREF_2_FILE_NAME)
    var adolescentModeRemind : Boolean
            by PrefDelegate(ADOLESCENT_MODE_REMIND, false, PREF_2_FILE_NAME)
    var gamePlayTipsOn : Int
            by PrefDelegate(GAME_PLAY_TIPS_ON, 0, PREF_2_FILE_NAME)
    var miningGoldTips : Boolean
            by PrefDelegate(MINING_GOLD_TIPS, true, PREF_2_FILE_NAME)
    var miningSilverTips : Boolean
            by PrefDelegate(MINING_SILVER_TIPS, true, PREF_2_FILE_NAME)
    /**
     * A string with default "1", not a number.
     */
    var lotteryBoxItem : String
            by PrefDelegate(LOTTERY_BOX_ITEM, "1", PREF_2_FILE_NAME)
    var did : String
            by PrefDelegate(DID, "", PREF_2_FILE_NAME)


    /**
     * Private, so only this object refers to the gift store through the constant.
     */
    private const val FILE_NAME_GIFT = "gift"

    /**
     * Store names passed as fileName. They are public so callers can pass them to the generic
     * helpers.
     */
    const val LAUNCH_FILE_NAME = "launch"

    const val LIVE_FILE_NAME = "live"

    const val PREF_1_FILE_NAME = "pref_1"

    const val PREF_2_FILE_NAME = "pref_2"

    const val IM_FILE_NAME = "im"

    const val CONFIG_FILE_NAME = "config"

    const val PUSH_FILE_NAME = "push"

    /**
     * Public, unlike most keys, so outside code can use it with the generic helpers.
     */
    const val IM_DATABASE_DEBUG = "im_database_debug"

    const val IM_COVER_LAST_MSG_ID = "im_cover_last_msg_id"

    private const val IM_NOTIFY_AUDIO = "im_notify_audio"

    private const val IM_NOTIFY_VIBRATE = "im_notify_vibrate"

    const val OVO_FILE_NAME = "ovo"

    /**
     * Keys in the ovo store mix "1v1_" and "ovo_" prefixes. The stored strings are what count, so
     * they must stay as they are.
     */
    private const val OVO_CALL_ON_HOLD = "1v1_call_on_hold"

    private const val OVO_TAB_CLICK = "1v1_tab_click"

    private const val OVO_CAMERA_OPEN = "1v1_camera_open"

    /**
     * 1v1状态
     */
    private const val OVO_ON = "1v1_on"

    private const val OVO_GUIDE_TYPE = "1v1_guide_type"

    private const val OVO_LIVE_TIPS = "ovo_live_tips"

    private const val OVO_FREE_CARD_NEW = "ovo_free_card_new"

    private const val OVO_ROOM_ID = "1v1_config"

    /**
     * 1v1价格
     */
    private const val OVO_PRICE = "1v1_price"

    /**
     *  1v1特权
     */
    private const val OVO_PRIVILEGE = "1v1_privilege"

    private const val OVO_CANVAS_TIPS_SHOWED = "ovo_canvas_tips_showed"
    
    /**
     * Key names inside the config store.
     */
    private const val CONFIG_SWITCH_DISTRIBUTION = "config_switch_distribution"

    private const val CONFIG_ONE_FIRST_ON = "config_one_first_on"

    private const val CONFIG_BAO_PACKAGE_ON = "config_bao_package_on"

    private const val CONFIG_DRAW_PACKAGE_ON = "config_draw_package_on"

    private const val CONFIG_GAME_PACKAGE_ON = "config_game_package_on"

    private const val CONFIG_GIFT_PACKAGE_ON = "config_gift_package_on"

    private const val CONFIG_LUCKY_REWARD_EFFECT_ON = "config_luck_reward_effect_on"

    private const val MESSAGE_UNREAD = "message_unread"

    private const val IM_ACTIVE_ON = "im_active_on"

    private const val IM_SAY_HI_ON = "im_say_hi_on"

    /**
     * Public, like IM_DATABASE_DEBUG, so outside code can use it with the generic helpers.
     */
    const val OVO_BEAUTY_SETTING_REMIND = "ovo_beauty_setting_remind"

    /**
     * Key names inside the launch store.
     */
    private const val LAUNCH_V2 = "launch_v2"
    private const val FORCE_LAUNCH_CONFIG = "is_force_launch_config"
    private const val MAIN_VERIFY_FACTOR = "main_verify_factor"
    private const val LAUNCH_TOP_INDEX = "launch_top_index"
    private const val LAUNCH_TAB_INDEX = "launch_tab_index"
    private const val LAUNCH_AUDIO_LIST_SHOW = "launch_audio_list_show"
    private const val LAUNCH_TAB_ORDER = "launch_tab_order"
    private const val LAUNCH_TAB_BG = "launch_tab_bg"
    private const val LAUNCH_TAB_OVO_DEFAULT_SHOW = "launch_tab_ovo_default_show"
    private const val LAUNCH_TAB_OVO_PRICE_SHOW = "launch_tab_ovo_price_show"
    private const val LAUNCH_BEAUTY_TIPS = "launch_beauty_tips"

    /**
     * Push keys use camelCase strings; changing their case would address different entries.
     */
    private const val PUSH_NAME = "pushName"

    private const val PUSH_TOKEN = "pushToken"

    private const val PUSH_BIND = "pushBind"

    private const val PUSH_USER_BIND = "pushUserBind"

    /**
     * Further keys for the user store.
     */
    private const val CHAT_EFFECT_ID = "chat_effect_id"

    private const val PACKAGE_COIN = "package_coin"

    private const val CERTIFICATE = "certificate"

    /**
     * Both prefixes end with an underscore, so the user id is appended directly.
     */
    private const val ALIPAY_ACCOUNT_PREFIX = "alipay_account_"

    private const val ALIPAY_NAME_PREFIX = "alipay_name_"

    /**
     * Must match the literal in getLiveOverlayVolumeRateCustom.
     */
    private const val LIVE_OVERLAY_VOLUME_RATE = "live_overlay_volume_rate"

    private const val LIVE_PUSH_SOURCE = "live_push_source"

    private const val LIVE_PUSH_DEFAULT_SHARE_PLATFORM = "live_push_default_share_platform"

    private const val LIVE_AUDIO_DEFAULT_SHARE_PLATFORM = "live_audio_default_share_platform"

    private const val LIVE_GIFT_BAG_TIPS_SHOWED = "live_gift_bag_tips_showed"
    private const val LIVE_OVERLAY_SWITCH = "live_overlay_switch"
    /* 直播推流软/硬编 */
    private const val LIVE_ENCODE_TYPE = "live_encode_type"
    /* 直播间角标点击关闭 */
    private const val LIVE_OVERLAY_CLOSE_CLICKED = "live_overlay_close_clicked"
    /* 直播间贴纸 */
    private const val LIVE_STICKER = "live_sticker"
    private const val LIVE_BARRAGE_SWITCH = "live_barrage_switch"

    /* 直播间拉流播放协议 */
    private const val LIVE_PLAY_PROTOCOL = "live_play_protocol"
    /* 直播间 推流高清流 */
    private const val LIVE_PUSH_HQ = "live_push_hq"

    /**
     * A camelCase key, unlike the other live keys; it is the stored name.
     */
    private const val LIVE_TIMES = "liveTimes"

    /**
     * Base key only; both locked-gift helpers append "_" and the user's originId.
     */
    private const val LIVE_LOCKED_GIFT_IDS = "live_locked_gift_ids"

}
