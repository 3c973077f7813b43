/*
 * Gson-mapped, serializable description of a configurable button: string constants name event
 * types such as charge, gift, share, web, market and deeplink, and the fields carry a numeric
 * parameter, a tab type, a target URL, an image and a hide flag.
 */
package qsbk.app.core.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomButton implements Serializable {
    public static final String EVENT_TYPE_GIFT_ID = "gift_id";
    public static final String EVENT_TYPE_CHARGE = "charge";  // 充值
    public static final String EVENT_TYPE_GIFT_PAY = "gift_pay";  // 付费礼物
    public static final String EVENT_TYPE_GIFT = "gift";  // 礼物
    public static final String EVENT_TYPE_MENU = "task";
    public static final String EVENT_TYPE_PLAY = "play";     // 娱乐
    public static final String EVENT_TYPE_PK = "PK";         // PK
    public static final String EVENT_TYPE_SHARE = "share";   // 分享
    public static final String EVENT_TYPE_MARKET = "market"; // 应用市场
    public static final String EVENT_TYPE_WEB = "web";       // web
    public static final String EVENT_TYPE_MINING = "mining";
    public static final String EVENT_TYPE_DRAW = "draw";

    public static final String EVENT_TYPE_LOVE = "love";        // 真爱告白
    public static final String EVENT_TYPE_DECORATE = "decorate";  //装扮
    public static final String EVENT_TYPE_BAO = "bao";  //包
    public static final String EVENT_TYPE_CRYSTAL = "crystal";  //水晶
    public static final String EVENT_TYPE_DEEPLINK = "deeplink";  //deeplink

    public long param;
    /**
     * Read from the JSON key "tabtype"; the EVENT_TYPE constants above are plain strings of the
     * kind this field could hold.
     */
    @SerializedName("tabtype")
    public String tabType;
    public String url;
    public String image;
    /**
     * Stays false when the JSON omits it, so the button is shown by default.
     */
    public boolean hide;

    /**
     * Kept as a raw Gson JsonObject under the key "m" instead of a typed class, so its structure
     * is not fixed here.
     */
    @SerializedName("m")
    public JsonObject giftPay;
}
