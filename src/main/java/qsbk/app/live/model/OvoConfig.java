/*
 * Configuration for one-on-one calls read through Gson, holding prices, tips, activities, a
 * permission request and a show-video block. Fields without SerializedName map by their own names.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import qsbk.app.core.model.Activity;

public class OvoConfig implements Serializable {
    /**
     * Status codes named for the show-video state. They jump from 2 to 4, so no constant here
     * covers 3.
     */
    public static final int SHOW_VIDEO_STATUS_DENY = 0;
    public static final int SHOW_VIDEO_STATUS_INIT = 1;
    public static final int SHOW_VIDEO_STATUS_SUBMIT = 2;
    public static final int SHOW_VIDEO_STATUS_OK = 4;

    public String tips;
    public double income;
    /**
     * @deprecated 弃用
     */
    @Deprecated
    public boolean callOnHold;
    public String callOnHoldIntro;
    @SerializedName("my_price")
    public int myPrice;
    @SerializedName("price_intro")
    public String priceIntro;
    /**
     * Price choices arrive as strings, not numbers.
     */
    @SerializedName("price_range")
    public List<String> priceRangeList;
    public String cover;
    public List<Activity> activities;
    @SerializedName("free_card_intro")
    public String freeCardIntro;
    @SerializedName("allow_free_card")
    public boolean allowFreeCard;
    @SerializedName("date_tips")
    public String dateTips;
    @SerializedName("permission_req")
    public PermissionRequest permissionReq;
    @SerializedName("show_video")
    public ShowVideo showVideo;
    public String videoShowIntro;

    /**
     * Prompt text plus the link for a permission request, keyed txt and rdt_url.
     */
    public static class PermissionRequest {
        public String txt;
        @SerializedName("rdt_url")
        public String redirectUrl;
    }

    /**
     * Status is a plain int under "st", with the video and preview links under "vurl" and
     * "preview".
     */
    public static class ShowVideo {
        @SerializedName("st")
        public int status;
        @SerializedName("vurl")
        public String videoUrl;
        @SerializedName("preview")
        public String previewUrl;
    }
}
