/*
 * Gson maps each snake_case key onto one string field. The fields are public and unchecked, so any
 * of them is null when the server omits it. The colours are stored as strings, and parsing them is
 * left to the caller.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A live room decoration: background, avatar frame and the colours of the header texts.
 */
public class DecorConfig implements Serializable {
    @SerializedName("image_template")
    public String imageTemplate;
    @SerializedName("avatar_bg")
    public String avatarBg;
    @SerializedName("avatar_fg")
    public String avatarFg;
    @SerializedName("big_bg")
    public String bigGg;
    @SerializedName("name_color")
    public String nameColor;
    @SerializedName("user_count_color")
    public String userCountColor;
    @SerializedName("follow_text_color")
    public String followTextColor;
    @SerializedName("follow_btn_color")
    public String followBtnColor;
}
