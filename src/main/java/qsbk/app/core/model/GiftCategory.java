package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A tab of the gift box and the gifts in it; locked ones are shown but cannot be sent.
 */
public class GiftCategory implements Serializable {
    public long id;
    public String name;
    @SerializedName("gift_ids")
    public List<Long> giftIds;
    @SerializedName("locked_gift_ids")
    public List<Long> lockedGiftIds;
}
