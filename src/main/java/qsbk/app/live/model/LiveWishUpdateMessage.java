/*
 * Wish tree progress broadcast holding a list of wish gift items under "wd". isValid needs a
 * non-empty list, and isFinished needs every item to report completed. An empty or missing list is
 * never finished.
 */
package qsbk.app.live.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import qsbk.app.live.ui.wish.model.WishGiftItem;

/**
 * 许愿树成功许愿后，server会广播该message到房间中
 */
public class LiveWishUpdateMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public @Nullable LiveWishUpdateMessageContent content;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    /**
     * Returns the list itself, not a copy, so a caller that changes it also changes the message.
     */
    @Nullable
    public List<WishGiftItem> getWishGiftItems() {
        return content != null && content.wishGiftItems != null
                ? content.wishGiftItems
                : null;
    }

    public boolean isValid() {
        List<WishGiftItem> items = getWishGiftItems();
        return items != null && !items.isEmpty();
    }

    /**
     * Stops at the first item that is not completed. Example: completed, completed, pending gives
     * false at the third item, while two completed items give true.
     */
    public boolean isFinished() {
        boolean finished = true;
        if (!isValid()) {
            finished = false;
            return finished;
        }
        for (WishGiftItem item: getWishGiftItems()) {
            if (!item.isCompleted()) {
                finished = false;
                break;
            }
        }
        return finished;
    }

    public static class LiveWishUpdateMessageContent extends LiveCommonMessageContent implements Serializable {
        @JsonProperty("wd")
        @SerializedName("wd")
        public List<WishGiftItem> wishGiftItems;
    }
}
