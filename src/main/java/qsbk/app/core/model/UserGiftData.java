package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A gift a user has received, and how many.
 */
public class UserGiftData implements Serializable {
    @SerializedName("gift_id")
    public long giftId;
    @SerializedName("gift_name")
    public String giftName;
    @SerializedName("image_url")
    public String imageUrl;
    public int count;
}
