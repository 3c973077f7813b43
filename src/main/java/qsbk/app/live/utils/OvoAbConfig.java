/*
 * Reads A/B experiment groups through AppLog.getAbConfig, logging each lookup, and maps them to
 * the flags, texts and resource ids the UI uses. getOvoAccostType turns the sayhi_button_0705
 * group into type 1, 2 or 3, and the label, animation and drawable accessors all switch on that
 * same type so they stay consistent. A missing or unrecognised group falls back to the control
 * result in every accessor.
 */
package qsbk.app.live.utils;

import android.text.TextUtils;

import com.bytedance.applog.AppLog;

import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.R;

/**
 * AB 实验配置
 */
public final class OvoAbConfig {

    /**
     * The "" default never equals any tested group name, so an unset experiment makes each caller
     * return its control result.
     */
    private static String getAbConfig(String key) {
        return getAbConfig(key, "");
    }

    /**
     * 实验 crystal1201，命中 crystal02 时返回 false
     */
    public static boolean getCrystalConfig(){
        // Returns true for every value except crystal02, including an unset experiment.
        return !TextUtils.equals(getAbConfig("crystal1201"), "crystal02");
    }

    /**
     * 本地配置的引导类型优先，未配置时读取实验 one2one1230。<br>
     * 引导类型为 B 或命中 weak1230 时返回 false
     */
    public static boolean getGuideDateConfig() {

        // A non-empty local setting overrides the experiment entirely; any value other than "B",
        // for example "A", returns true.
        String guideType = AppSettings.INSTANCE.getOvoGuideType();

        if (TextUtils.isEmpty(guideType)) {
            return !TextUtils.equals(getAbConfig("one2one1230"), "weak1230");
        } else {
            return !TextUtils.equals(guideType, "B");
        }
    }

    /**
     * sayhi_button_0705#sayhi_button_0705_control 搭讪
     * sayhi_button_0705#sayhi_button_0705_test1 打招呼
     * sayhi_button_0705#sayhi_button_0705_test2 点赞
     */
    public static int getOvoAccostAnimResId() {
        // For example, group sayhi_button_0705_test2 gives type 2, which selects the like
        // animation.
        switch (getOvoAccostType()) {
            case 2:
                return R.raw.ic_ovo_list_item_like_to_im;
            case 3:
                return R.raw.ic_ovo_list_item_say_hi_to_im;
            default:
                return R.raw.ic_ovo_list_item_accost_to_im;
        }

    }

    public static int getOvoAccostDrawableResId() {
        switch (getOvoAccostType()) {
            case 2:
                return R.drawable.ic_ovo_list_item_start_like;
            case 3:
                return R.drawable.ic_ovo_list_item_start_say_hi;
            default:
                return R.drawable.ic_ovo_list_item_start_accost;
        }

    }

    public static String getOvoAccostText() {
        switch (getOvoAccostType()) {
            case 2:
                return "点赞";
            case 3:
                return "打招呼";
            default:
                return "搭讪";
        }

    }

    private static int getOvoAccostType() {
        // The group defaults to control; test1 maps to 3 (say hi), test2 maps to 2 (like), and any
        // other value maps to 1 (accost).
        String cfg = getAbConfig("sayhi_button_0705", "sayhi_button_0705_control");
        if (cfg.equals("sayhi_button_0705_test1")) {
            return 3;
        } else if (cfg.equals("sayhi_button_0705_test2")) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * sayhi_0427<br/>
     * sayhi_0427_test 约会<br/>
     * 其他 通话<br/>
     */
    public static String getOvoCallBtnTextConfig() {
        return TextUtils.equals(getAbConfig("sayhi_0427"), "sayhi_0427_test") ? "约会" : "通话";
    }

    /**
     * slide_list_0708
     */
    public static boolean isSwitchLivesA() {
        // Variant A is the control group, which is also the default when the experiment is unset;
        // any other group means B.
        return TextUtils.equals(getAbConfig("slide_list_0708", "slide_list_0708_control"), "slide_list_0708_control");
    }

    /**
     * slide_list_0708
     */
    public static boolean isSwitchLivesB() {
        return !isSwitchLivesA();
    }


    private static String getAbConfig(String key, String defVal) {
        String config = AppLog.getAbConfig(key, defVal);
        RemixLogger.debug("DataRangers", "getAbConfig " + key + " -> " + config);
        return config;
    }

}
