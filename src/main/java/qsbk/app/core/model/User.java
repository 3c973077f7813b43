/*
 * Holds one user as Gson fills it from the API, with accessors that pick fallbacks. getAvatar uses
 * headUrl when avatar is empty, getAvatarOriginUrl falls back to getAvatar, and getPlatformId
 * falls back to id when platformId is 0. Identity is the pair origin and originId: equals,
 * hashCode, isMe and isSame all compare only those two, so objects with different names or ids but
 * the same pair are one user. GiftReceiver is served by getOrigin, getOriginId, getName and
 * getAvatar. The transient avatar-border fields are skipped by both Gson and Java serialization.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import app.core.user.UserInfoHelper;

/**
 * A user as the API sends it. A user is identified by origin (the account source) and originId
 * (the id within it); id is the platform's own id.
 */
public class User implements Serializable, GiftReceiver {
    /**
     * isMan and isFemale match these codes case-insensitively; any other value, null included,
     * counts as an undefined gender.
     */
    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";

    public long id;
    @SerializedName("source")
    public long origin;
    @SerializedName("source_id")
    public long originId;
    @SerializedName("platform_id")
    public long platformId;
    @SerializedName("remix_id")
    public long remixUid;
    @SerializedName("nick_id")
    public String nickId;
    public String name;
    public String avatar;
    @SerializedName("head_url")
    public String headUrl;
    @SerializedName("avatar_origin")
    public String avatarOriginUrl;
    public String gender;
    public int age;
    public String birthday;
    public String astrology;
    public String location;
    public String intro;
    public String badge;
    public int level;
    @SerializedName("level_anchor")
    public int levelAnchor;
    @SerializedName("family_level")
    public int familyLevel;
    @SerializedName("noble")
    public long nobelLevel;
    @SerializedName("noble_expire")
    public String nobelExpire;
    public int vip;
    public String state;
    @SerializedName("is_follow")
    public boolean isFollow;
    @SerializedName("is_followed")
    public boolean isFollowed;
    @SerializedName("is_block")
    public boolean isBlock;
    @SerializedName("is_admin")
    public boolean isAdmin;
    @SerializedName("is_living")
    public boolean isLiving;
    @SerializedName("is_live")
    public int isLive;
    @SerializedName("is_emcee")
    public int isEmcee;
    @SerializedName("mystery_man")
    public boolean isMysteryMan;
    @SerializedName("young_boys")
    public int isYoungBoys;
    @SerializedName("follow_count")
    public int followCount;
    @SerializedName("followed_count")
    public int followedCount;
    @SerializedName("guard_count")
    public int guardCount;
    @SerializedName("pic_count")
    public int picCount;
    @SerializedName("community_count")
    public int communityCount;
    @SerializedName("coupon_receive")
    public long couponReceive;
    @SerializedName("coupon_send")
    public long couponSend;
    @SerializedName("register_time")
    public String registerTime;
    @SerializedName("login_type")
    public String loginType;
    @SerializedName("union_id")
    public String unionId;
    @SerializedName("union_name")
    public String unionName;
    @SerializedName("trtc_sig")
    public String trtcUserSig;
    @SerializedName("avatar_border")
    public String avatarBorderUrl;
    /**
     * Transient, so a User that is deserialized or restored has both of these null until they are
     * set again.
     */
    public transient String avatarBorderPath;
    public transient String avatarBorderTemplate;
    @SerializedName("nice_id")
    public int niceId;
    /**
     * Real-name verification: code is the state, manual how it was checked.
     */
    public int code;
    public int manual;
    @SerializedName("auth_anchor")
    public int authAnchor;
    public int official;
    public int online;
    public Profile profile;
    @SerializedName("family")
    public FamilyInfo familyInfo;
    public List<Gallery> galleries;
    @SerializedName("extra")
    public List<UserExtra> userExtras;

    public long getOrigin() {
        return origin;
    }

    public String getOriginStr() {
        return String.valueOf(origin);
    }

    public long getOriginId() {
        return originId;
    }

    public String getOriginIdStr() {
        return String.valueOf(originId);
    }

    /**
     * Example: platformId 0 with id 42 gives 42; any nonzero platformId wins.
     */
    public long getPlatformId() {
        return platformId != 0 ? platformId : id;
    }

    public String getPlatformIdStr() {
        return String.valueOf(getPlatformId());
    }

    /**
     * String.valueOf of a long, so an unset remixUid gives "0", never null or empty.
     */
    public String getRemixUid() {
        return String.valueOf(remixUid);
    }

    /**
     * The id stats report a user by: origin and origin id.
     */
    public String getStatId() {
        // Example: origin 2 and originId 100 give "2_100".
        return origin + "_" + originId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        // A null or empty avatar falls back to headUrl, which may also be null.
        return !TextUtils.isEmpty(avatar) ? avatar : headUrl;
    }

    public String getAvatarOriginUrl() {
        return !TextUtils.isEmpty(avatarOriginUrl) ? avatarOriginUrl : getAvatar();
    }

    public String getGender() {
        return gender;
    }

    public boolean isMan() {
        // The constant comes first, so a null gender gives false instead of throwing, and "m"
        // matches as well.
        return GENDER_MALE.equalsIgnoreCase(gender);
    }

    public boolean isFemale() {
        return GENDER_FEMALE.equalsIgnoreCase(gender);
    }

    public boolean isUndefinedGender() {
        // True for null, for empty, and for any code other than M or F.
        return !isMan() && !isFemale();
    }

    public boolean isFollow() {
        return isFollow;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isMysteryMan() {
        return isMysteryMan;
    }

    public boolean isVip() {
        return vip > 0;
    }

    public boolean isNiceId() {
        return niceId > 0;
    }

    /** Whether the user is (to be) on the emcee mic: is_emcee 1. */
    public boolean getIsEmcee() {
        return isEmcee == 1;
    }

    public long getNobleLevel() {
        return nobelLevel;
    }

    public FamilyInfo getFamilyInfo() {
        return familyInfo;
    }

    public String getState() {
        return state;
    }

    public String getState(String defaultState) {
        // A null or empty state yields defaultState.
        return !TextUtils.isEmpty(state) ? state : defaultState;
    }

    public String getIntroOrDefault() {
        return !TextUtils.isEmpty(intro) ? intro : "";
    }

    /**
     * Whether this is the signed-in user.
     */
    public boolean isMe() {
        // UserInfoHelper.get() is checked before the user is fetched; with no helper or no
        // signed-in user the answer is false. The same pair as in equals is compared, not id.
        User me = UserInfoHelper.get() != null ? UserInfoHelper.getUser() : null;
        return me != null && me.origin == origin && me.originId == originId;
    }

    /**
     * A page can be opened only for a user with an id.
     */
    public boolean canJump() {
        // Only originId is checked; origin may be 0.
        return originId > 0;
    }

    /**
     * Whether both are the same user (both null counts as not the same).
     */
    /**
     * A user the server knows: one with an id.
     */
    public static boolean isLegal(User user) {
        // Same rule as canJump, but it also accepts null and returns false for it.
        return user != null && user.originId > 0;
    }

    public boolean isAuthAnchor() {
        return authAnchor == 1;
    }

    public boolean isOfficial() {
        return official == 1;
    }

    public boolean isOnline() {
        return online == 1;
    }

    public static boolean isSame(User a, User b) {
        // a must be non-null, while b may be null, which equals rejects through instanceof.
        // Example: two objects with equal origin and originId but different names count as the
        // same user.
        return a != null && a.equals(b);
    }

    public void setVerifyCode(int code, int manual) {
        this.code = code;
        this.manual = manual;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User user = (User) o;
        // Only origin and originId count; id, platformId and every other field are ignored.
        return origin == user.origin && originId == user.originId;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal users hash alike as keys in a HashMap
        // or HashSet; LoginData.hashCode also delegates here.
        return 31 * Long.hashCode(origin) + Long.hashCode(originId);
    }
}
