/*
 * A live room snapshot: id, title, status, chat server, balances, tabs, activities, templates and
 * wish-gift setup. Keys are mapped for both Jackson and Gson. Fields with no annotation, such as
 * title, balance, distance and pkCloseTips, are read under their own field names. isWishGift
 * checks a gift id against the current wish list, and toString prints only the room id.
 */
package qsbk.app.live.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Activity;
import qsbk.app.core.model.CustomButton;
import qsbk.app.live.ui.wish.model.WishGiftConfig;
import qsbk.app.live.ui.wish.model.WishGiftItem;

public class LiveRoom implements Serializable {
    /**
     * 当前语音房间信息
     */
    @JsonProperty(value = "audio_info")
    @SerializedName("audio_info")
    public AudioRoom audioInfo;

    /**
     * The JSON key is "roomID" with a capital ID, unlike the snake_case keys around it.
     */
    @JsonProperty(value = "roomID")
    @SerializedName("roomID")
    public long roomId;

    public String title;
    public String decor;
    @JsonProperty("sys_msg")
    @SerializedName("sys_msg")
    public String sysMsg;
    @JsonProperty("sys_msg_deeplink")
    @SerializedName("sys_msg_deeplink")
    public String sysMsgDeeplink;

    @JsonProperty("livetab")
    @SerializedName("livetab")
    public List<CustomButton> liveTabs;
    public List<Activity> activities;

    @JsonProperty(value = "room_status")
    @SerializedName("room_status")
    public LiveRoomStatus roomStatus;

    @JsonProperty(value = "chat_id")
    @SerializedName("chat_id")
    public long chatId;
    @JsonProperty(value = "srvIP")
    @SerializedName("srvIP")
    public String serverIp;

    @JsonProperty(value = "package_coin")
    @SerializedName("package_coin")
    public long packageCoin;
    public long balance;

    public double distance;

    @JsonProperty("template")
    @SerializedName("template")
    public Map<String, String> templateMap;

    public String pkCloseTips;

    @SerializedName("wish_info")
    @JsonProperty("wish_info")
    public @Nullable WishGiftConfig wishGiftConfig;

    /**
     * Returns false without calling getCurWish when there is no config or hasWish() is false.
     * Otherwise it scans the current wishes; for example, giftId 5 with a wish item for gift 5
     * returns true.
     */
    public boolean isWishGift(long giftId) {
        if (wishGiftConfig != null && wishGiftConfig.hasWish()) {
            for (WishGiftItem giftItem : wishGiftConfig.getCurWish()) {
                if( giftItem.getGiftId() == giftId)
                    return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        // For example, roomId 42 prints as "LiveRoom@42".
        return String.format("LiveRoom@%s", roomId);
    }

    public LiveRoom(long roomId) {
        this.roomId = roomId;
    }

    public LiveRoom() {
    }
}
