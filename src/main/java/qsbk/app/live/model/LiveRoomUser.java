/*
 * Describes a user in a live room as decoded by either Gson or Jackson, with short wire keys
 * mapped onto readable fields. Gson also accepts the long names and the listed alternates, while
 * Jackson reads only the short key and skips unknown properties. Integer flags such as isManager,
 * mysteryMan and familyEnterEffect count as set only at exactly 1. isValid rejects entries without
 * a name or with a level of 0 or below, and convertToUser copies a subset into a core User.
 */
package qsbk.app.live.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.GiftReceiver;
import qsbk.app.core.model.User;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveRoomUser implements GiftReceiver {
    /**
     * Jackson reads only "i", while Gson reads "id" and also accepts "i"; the same split applies
     * to the other fields that carry both annotations.
     */
    @JsonProperty("i")
    @SerializedName(value = "id", alternate = {"i"})
    public long id;

    @JsonProperty("n")
    @SerializedName(value = "name", alternate = {"n", "nm"})
    public String name;

    @JsonProperty("a")
    @SerializedName(value = "avatar", alternate = {"a", "av"})
    public String avatar;

    @JsonProperty("l")
    @SerializedName(value = "level", alternate = {"l"})
    public int level;

    @SerializedName("gl")
    @JsonProperty("gl")
    public int guardLevel;  // 守护神等级

    @SerializedName("b")
    @JsonProperty("b")
    public String badge;

    /**
     * 是否为场控管理，'m'=1 场控管理
     */
    @SerializedName("m")
    @JsonProperty("m")
    public int isManager;

    /**
     * 是否为神秘人，'ms'=1 则表神秘人
     */
    @SerializedName(value = "mysteryMan", alternate = {"ms"})
    @JsonProperty("ms")
    public int mysteryMan;

    @SerializedName(value = "avatarBorderUrl", alternate = {"fu"})
    @JsonProperty("fu")
    public String avatarBorderUrl;

    @SerializedName(value = "origin", alternate = {"or"})
    @JsonProperty("or")
    public long origin;

    /**
     * 当前主播的等级
     */
    @SerializedName("la")
    @JsonProperty("la")
    public int anchorLevel;

    /**
     * 主播当前经验值
     */
    @SerializedName("e")
    @JsonProperty("e")
    public int experience;

    /**
     * 主播下一等级所需的经验值
     */
    @SerializedName("fe")
    @JsonProperty("fe")
    public int neededExperience;

    /**
     * The Gson alternates t and tp differ from Jackson's single key t, so a payload keyed tp fills
     * this field only under Gson.
     */
    @SerializedName(alternate = {"t", "tp"}, value = "template")
    @JsonProperty("t")
    public String template;

    /**
     * 开通贵族的等级
     */
    @SerializedName("nl")
    @JsonProperty("nl")
    public int nobleLevel;


    /**
     * 开通公会的等级
     */
    @SerializedName("fl")
    @JsonProperty("fl")
    public int familyLevel;

    //入场特效
    @JsonProperty("lr")
    @SerializedName("lr")
    public int familyEnterEffect;  //家族入场特效 1-有特效

    @SerializedName("ld")
    @JsonProperty("ld")
    public int lastEnterAnim;

    @SerializedName("ld2")
    @JsonProperty("ld2")
    public long newEnterAnim;

    @SerializedName("skin_id")
    @JsonProperty("skin_id")
    public long skinId;

    /**
     * 活动标识 类似勋章，用于榜单显示
     **/
    @JsonProperty("pu")
    @SerializedName("pu")
    public List<String> userActivityDesignations;

    @SerializedName("s")
    @JsonProperty("s")
    public int springEnterAnim;      //入场特效类型

    @SerializedName("lb")
    @JsonProperty("lb") //队长标记标识
    public String leaderBadge;

    /**
     * Not mapped by Jackson; it starts at -1, and nothing in this class changes it.
     */
    @JsonIgnore
    public int pos = -1;

    /**
     * Requires a non-empty name and a positive level. A user decoded from {"i":5} is invalid,
     * because name stays null and level stays 0.
     */
    @JsonIgnore
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && level > 0;
    }

    /**
     * Returns the room user id itself as the origin id; convertToUser copies this value into
     * User.originId.
     */
    @Override
    public long getOriginId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public long getOrigin() {
        return origin;
    }

    /**
     * The progress values come straight from e and fe. No ratio is computed here, and an fe of 0
     * is passed through unchanged.
     */
    public int getLevelExpProgress() {
        return experience;
    }

    public int getLevelExpMax() {
        return neededExperience;
    }

    /**
     * 是否开启入场特效
     *
     * @see #familyEnterEffect
     */

    @JsonIgnore
    public boolean showFamilyEnterEffect() {
        // Only the value 1 enables the effect; 2 or any other nonzero value reads as off.
        return familyEnterEffect == 1;
    }

    /**
     * 将live user对象转化为user对象
     *
     * @return 转化后的用户对象
     */
    public User convertToUser() {
        // Copies only the fields below. guardLevel, badge, nobleLevel, template and the
        // enter-animation fields are not carried over. Only an isManager of exactly 1 makes
        // isAdmin true.
        User user = new User();
        user.name = name;
        user.headUrl = getAvatar();
        user.level = level;
        user.isAdmin = isManager == 1;
        user.originId = getOriginId();
        user.origin = getOrigin();
        // Goes through isMysteryMan, so a mysteryMan of 2 becomes false in the copy.
        user.isMysteryMan = isMysteryMan();
        user.avatarBorderUrl = avatarBorderUrl;
        return user;
    }

    public boolean isMysteryMan(){
        return mysteryMan == 1;
    }
}
