package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A banner or splash picture and where a tap leads: redirectType "web", "live", a main tab, ...
 */
public class Banner implements Serializable {
    public long id;
    public String url;
    @SerializedName("redirect_type")
    public String redirectType;
    @SerializedName("redirect_url")
    public String redirectUrl;
    @SerializedName("redirect_user_id")
    public long redirectUserId;
    @SerializedName("redirect_user_source")
    public long redirectUserSource;
    public String deeplink;
    @SerializedName("online_time")
    public String onlineTime;
    @SerializedName("offline_time")
    public String offlineTime;
    /**
     * 图片高宽比，banner 按它定高
     */
    public double ratio;
}
