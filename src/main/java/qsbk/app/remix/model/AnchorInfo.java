/*
 * Anchor profile data deserialized by Gson. Annotated fields map snake_case or differently spelled
 * JSON keys onto Java names. Because the no-arg constructor runs, isFollowed stays true when its
 * key is absent.
 */
package qsbk.app.remix.model;

import com.google.gson.annotations.SerializedName;

public class AnchorInfo {

    //主播个人信息
    public String intro;
    public String name;
    @SerializedName("headurl")
    public String headUrl;
    public String badge;
    public int level;
    @SerializedName("fans_num")
    public int fansNum;
    @SerializedName("source_id")
    public long sourceId;
    public long source;

    @SerializedName("level_anchor")
    public int levelAnchor;
    @SerializedName("family_level")
    public int familyLevel;
    @SerializedName("isFollwed")
    public boolean isFollowed = true;  //默认就是true

    public AnchorInfo() {
    }

}
