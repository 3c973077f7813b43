/*
 * System notice made of text segments, each with its own color, rendered from a list of strings
 * and a parallel list of color ints. The content's getters walk the segment list to build those
 * lists or one joined string. The outer message adds null-safe wrappers and an expiry check
 * against a server timestamp in seconds. It also picks a background from the inherited redirect
 * type.
 */
package qsbk.app.live.model;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.ext.UiExtKt;
import qsbk.app.live.R;

/**
 * 系统彩色文字
 */
public class LiveSystemColorMessage extends LiveMessage implements ContentBackgroundProvider, Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveSystemColorMessageContent content;

    /**
     * A missing redirect is treated as type 0, so getContentBackgroundResource can compare without
     * its own null check.
     */
    private int getRedirectType() {
        return redirect == null ? 0 : redirect.type;
    }

    public static class LiveSystemColorMessageContent extends LiveCommonMessageContent {
        /**
         * Segments are kept in display order, and with no annotation both libraries read this
         * field by its name txt.
         */
        public List<LiveColorMessageContentItem> txt;

        @JsonProperty("ets")//expired time stamp
        @SerializedName("ets")
        public long expire;

        /**
         * Returns null rather than an empty list when there are no segments, and a null segment
         * text is added as null.
         */
        @Nullable
        public List<String> getTexts() {
            if (txt == null || txt.isEmpty())
                return null;

            List<String> textList = new ArrayList<>();
            for (LiveColorMessageContentItem item : txt) {
                textList.add(item.getText());
            }
            return textList;
        }

        /**
         * Index i of this list matches index i of getTexts, because both walk txt in the same
         * order.
         */
        @Nullable
        public List<Integer> getColors() {
            if (txt == null || txt.isEmpty())
                return null;

            List<Integer> colorList = new ArrayList<>();
            for (LiveColorMessageContentItem item : txt) {
                colorList.add(item.getColor());
            }
            return colorList;
        }

        /**
         * Returns an empty string, never null, when there are no segments. Example: segments "Hi "
         * and "all" join to "Hi all".
         */
        @Nullable
        public String getShowContent() {
            if (txt == null || txt.isEmpty())
                return "";

            StringBuilder ss = new StringBuilder();
            for (LiveColorMessageContentItem item : txt) {
                ss.append(item.getText());
            }
            return ss.toString();
        }
    }

    public static class LiveColorMessageContentItem implements Serializable {
        @JsonProperty("c")
        @SerializedName("c")
        public String text;

        @JsonProperty("r")
        @SerializedName("r")
        public String color;

        @Nullable
        public String getText() {
            return text;
        }

        /**
         * Parses the color string through toColorInt, passing Color.WHITE as the default.
         */
        @ColorInt
        public int getColor() {
            return UiExtKt.toColorInt(color, Color.WHITE);
        }
    }

    /**
     * A message whose content has no segments is invalid, because getTexts then returns null.
     */
    public boolean isValid() {
        List<String> texts = getTexts();
        return texts != null && !texts.isEmpty();
    }

    /**
     * expire is in seconds, so it is scaled by 1000 before comparing with the clock, and zero or
     * negative means it never expires. Example: expire 100 becomes 100000 ms, and from that
     * millisecond on the message counts as expired.
     */
    public boolean isExpire() {
        if (content == null)
            return false;
        if (content.expire <= 0)
            return false;
        return System.currentTimeMillis() - (content.expire * 1000L) >= 0;
    }

    @Nullable
    public List<String> getTexts() {
        return content == null ? null : content.getTexts();
    }

    @Nullable
    public List<Integer> getColors() {
        return content == null ? null: content.getColors();
    }

    /**
     * Each call rebuilds the whole color list through getColors. An index past the end gives
     * white: with three colors, index 3 or more returns white.
     */
    @ColorInt
    public int getColor(int index) {
        if (content == null)
            return Color.WHITE;

        List<Integer> colors = getColors();
        if (null == colors || colors.isEmpty())
            return Color.WHITE;

        if (index >= colors.size())
            return Color.WHITE;

        return colors.get(index);
    }

    /**
     * Redirect type 19 selects the tinted rounded background. Every other type, including a
     * missing redirect, gets the same black drawable the defaults helper returns.
     */
    @Override
    public int getContentBackgroundResource() {
        if (getRedirectType() == 19) {
            return R.drawable.bg_corner_12dp_80da0b70;
        }
        return R.drawable.bg_corner_12dp_black;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }
}
