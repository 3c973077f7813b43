/*
 * Gson-mapped, serializable gift entry: short JSON keys supply id, name, image, price, experience,
 * animation data and a numeric type code that the is* predicates decode. Transient fields hold
 * per-session UI and sending state, such as lock status, unlock animation, round id, count,
 * position and place, which Java serialization and Gson skip. resetSendGiftStatFields returns that
 * sending state to its defaults, and canGroupSend decides from selection, lucky and animation
 * fields whether group sending is allowed. Equality uses only the gift id.
 */
package qsbk.app.core.model;

import android.animation.AnimatorSet;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftData implements Serializable {
    public static final long ID_PK_FROG = 213;
    public static final long ID_PK_HEALING_SALVE = 214;
    public static final long ID_PK_ERASE_BOTTLE = 300;

    public boolean isOutOfBox = false;

    @SerializedName("gd")
    public long giftId; // 礼物id
    @SerializedName("classify_id")
    public long classifyId; //礼物类型
    @SerializedName("gn")
    public String giftName;// 礼物名称
    @SerializedName("ig")
    public String imageUrl; // 图片链接
    /**
     * Type codes read by the predicates below: 0 normal, 1 red envelope, 2 free, 6 and 7 web, 8 PK
     * frog, 10 magic box, 11 lottery, 12 and 13 mining, 14 crystal.
     */
    @SerializedName("s")
    public int type;  //  0表示普通给钻礼物；1表示红包钻石;2表示免费礼物
    @SerializedName("lt")
    public String lockToast;  //提示文字
    public String toast;
    @SerializedName("l")
    public int luckyGift;  // 1表示幸运礼物 0 为普通礼物
    @SerializedName("tb")
    public String label;
    public int ult;

    @SerializedName("pgd")
    public int priceGiftId;
    @SerializedName("rurl")
    public String webUrl;

    @SerializedName("pr")
    public long price;  // 礼物所需钻石
    @SerializedName("e")
    public long experience;  // 礼物所提供的经验
    @SerializedName(value = "desc", alternate = "de")
    public String desc;
    /**
     * Transient, so it is dropped when the object is serialized and is 0 on a deserialized copy;
     * resetSendGiftStatFields also clears it.
     */
    public transient int sendGiftLuckyReward = 0;

    @SerializedName("gv2")
    public FrameAnimationData gv2;
    public FrameAnimationData[] ga;
    public FrameAnimationData[] gb;
    public FrameAnimationData[] gc;
    public String svga;

    @SerializedName("cb")
    public boolean continueAble; // 是否可连送
    @SerializedName("c")
    public long count;

    @SerializedName("pp")
    public long priceOfDiamond; //单价所需的钻石数

    public long getId() {
        return giftId;
    }

    public void setId(long id) {
        this.giftId = id;
    }

    public long getPrice() {
        return price;
    }

    public long getExpr() {
        return experience;
    }

    public String getName() {
        return giftName;
    }

    public void setName(String name) {
        this.giftName = name;
    }

    public boolean isNormalGift() {
        return type == 0;
    }

    public boolean isFreeGift() {
        return type == 2;
    }

    public boolean isRedEnvelope() {
        return type == 1;
    }

    public boolean isWebTransparent() {
        return type == 6;
    }

    public boolean isWebNormal() {
        return type == 7;
    }

    public boolean isMiningGold() {
        return type == 12;
    }

    public boolean isMiningSilver() {
        return type == 13;
    }

    public boolean isCrystal() {
        return type == 14;
    }

    /**
     * True for types 1, 6, 7, 11, 12, 13 and 14; normal, free, magic box and PK frog gifts are not
     * click-jump gifts.
     */
    public boolean isClickJumpGift() {
        return isRedEnvelope() || isWebTransparent() || isWebNormal() || isLottery() || isMiningGold() || isMiningSilver() || isCrystal();
    }

    public boolean isMagicBox() {
        return type == 10;
    }

    public boolean isLottery() {
        return type == 11;
    }

    public boolean isPKFrog() {
        return type == 8;
    }


    /**
     * The lucky flag only counts on a type 0 gift, so luckyGift 1 with type 2 gives false.
     */
    public boolean isLuckyGift() {
        return isNormalGift() && luckyGift != 0;
    }


    public int isSendInCrystal;
    public boolean isSendInWish;

    @SerializedName(value = "expireTime", alternate = "et")
    public String expireTime;

    @SerializedName("gr")
    public int doodlesGift;

    public boolean isDoodleGift() {
        return doodlesGift == 1;
    }

    public String getDesc() {
        return desc;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean selected;
    public transient boolean isUnlocked = true;
    public transient boolean isOnlyChecked = false;  // 礼物是否只能处于选中状态
    public transient AnimatorSet unlockAnim;  // 大礼物解锁呼吸动画

    public transient long sendGiftRoundId = 0;
    public transient boolean sendGiftIsContinue = false;
    public transient boolean sendGiftIsManual = false;
    public transient int sendGiftNumber = 1;
    public transient int sendGiftPosition = 0;
    public transient int sendGiftCategory = 0;
    public transient String sendGiftPlace = "";


    /**
     * Requires the gift to be selected, continueAble set, luckyGift 0, no ga frames, and either no
     * gv2 or a gv2 without a zip URL; any one failing returns false.
     */
    public boolean canGroupSend() {
        return selected && continueAble && luckyGift == 0 &&
                ga == null &&
                (gv2 == null || TextUtils.isEmpty(gv2.zipUrl));
    }


    /**
     * Sets the number back to 1, the round id, category and lucky reward to 0, both flags to false
     * and the place to empty; the position is cleared only when the argument is true.
     */
    public void resetSendGiftStatFields(boolean needResetPosition) {
        sendGiftRoundId = 0;
        sendGiftIsContinue = false;
        sendGiftIsManual = false;
        sendGiftNumber = 1;
        sendGiftLuckyReward = 0;
        if (needResetPosition) {
            sendGiftPosition = 0;
        }
        sendGiftCategory = 0;
        sendGiftPlace = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GiftData giftData = (GiftData) o;

        return giftId == giftData.giftId;
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode, matching equals, which compares only giftId.
        return (int) (giftId ^ (giftId >>> 32));
    }
}
