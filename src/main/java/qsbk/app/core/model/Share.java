package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a share carries: the page url, title and caption, the picture, and the Weibo text.
 */
public class Share implements Serializable {
    public String url;
    public String title;
    public String caption;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("wb_info")
    public String wbInfo;
}
