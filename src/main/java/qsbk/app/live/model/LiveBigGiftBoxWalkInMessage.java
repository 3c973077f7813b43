/*
 * Turns the raw strings of a gift-box entrance banner into values for views: an aspect ratio,
 * stroke and gradient colors parsed with fallbacks, a room tag, and text that falls back to the
 * description. Most getters tolerate a missing payload, but getGiftIcon, getRatio and
 * getBackgroundStrokeWidth need content to be set.
 */
package qsbk.app.live.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBigGiftBoxWalkInMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveBigGiftBoxWalkInMessageContent content;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

    public String getGiftIcon(){
        return content.icon;
    }

    /**
     * Uses the content text unless it is null or empty, then desc; it returns an empty string only
     * when content is null.
     */
    @Override
    public String getContent(){
        return content!=null?(!TextUtils.isEmpty(content.content)?content.content:content.desc):"";
    }

    public long getAnchorId(){
        return content!=null?content.anchorId:0;
    }

    public long getAnchorOrigin(){
        return content!=null?content.anchorOrigin:0;
    }

    /**
     * Splits a "w:h" string, so "16:9" gives 16/9 ≈ 1.78; with no value or no colon the ratio
     * stays 1.
     */
    public float getRatio() {
        float ratio = 1f;
        if(!TextUtils.isEmpty(content.widthAndHeight) && content.widthAndHeight.contains(":")){
            String[] array = content.widthAndHeight.split(":");
            float w = Float.parseFloat(array[0]);
            float h = Float.parseFloat(array[1]);
            ratio = w / h;
        }
        return ratio;
    }

    /**
     * The catch turns an unparsable color string, or a null content, into transparent.
     */
    public int getBackgroundStrokeColor() {
        int color = Color.TRANSPARENT;
        try {
            if (!TextUtils.isEmpty(content.strokeColor)) {
                color = Color.parseColor(content.strokeColor);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return color;
    }

    public int getBackgroundStrokeWidth() {
        return content.strokeWidth;
    }

    /**
     * A parse error part way through leaves the unset slots at 0, which is transparent: a start of
     * "#FF0000" with a bad end yields red, then 0.
     */
    public int[] getBackgroundGradientColors(){
        int[] colors = new int[2];
        try {
            if(content != null && !TextUtils.isEmpty(content.bgGradientStartColor) && !TextUtils.isEmpty(content.bgGradientEndColor)){
                colors[0] = Color.parseColor(content.bgGradientStartColor);
                colors[1] = Color.parseColor(content.bgGradientEndColor);
            } else{
                colors[0] = Color.parseColor("#FC2650");
                colors[1] = Color.parseColor("#FC37D6");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return colors;
    }

    /**
     * Only tag 1 maps to "audio"; getRedirectType returns the raw tag.
     */
    public String getRoomTag() {
        if(content != null && content.tag == 1){
            return "audio";
        }
        return "";
    }

    public int getRedirectType() {
        if(content != null) {
            return content.tag;
        }
        return 0;
    }

    public String getWebUrl() {
        return (content != null) ? content.webUrl : "";
    }
}
