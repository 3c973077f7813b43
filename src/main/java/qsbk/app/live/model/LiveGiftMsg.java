/*
 * Builds an outgoing gift message whose body is a LiveGiftMsgContent under key "m". The
 * constructors fill the header fields through LiveMessageBase and then fill the body.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGiftMsg extends LiveMessageBase implements Serializable
{
    @JsonProperty("m")
    @SerializedName("m")
    public LiveGiftMsgContent content;

    public LiveGiftMsg()
    {
    }

    public LiveGiftMsg(long userId, int type)
    {
        super(userId, type);
    }

    /**
     * Delegates with slabel set to 0.
     */
    public LiveGiftMsg(long userId, int type, long source, long targetId,
                       long giftId, long comboCount, long cointype)
    {
        this(userId, type, source, targetId, giftId, comboCount, cointype, 0);
    }

    /**
     * Note the order: source goes to toUserSource and targetId to toUserId. gift is a fresh
     * LiveGiftBase carrying only giftId, and lot and doodleGift stay at their defaults.
     */
    public LiveGiftMsg(long userId, int type, long source, long targetId,
                       long giftId, long comboCount, long coinType, int slabel)
    {
        super(userId, type);
        content = new LiveGiftMsgContent();
        content.toUserId = targetId;
        content.toUserSource = source;
        content.gift = new LiveGiftBase();
        content.gift.giftId = giftId;
        content.comboCount = comboCount;
        content.coinType = coinType;
        content.slabel = slabel;
    }
}
