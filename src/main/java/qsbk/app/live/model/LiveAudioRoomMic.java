/*
 * One mic seat, read by Jackson only, with the user id, source, coupon value, mic state and an
 * embedded user under "u".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LiveAudioRoomMic implements Serializable {

    /**
     * 用户ID
     */
    @JsonProperty("d")
    public long userId;
    /**
     * 用户所属分平台ID
     */
    @JsonProperty("s")
    public long userSource;
    /**
     * 礼券价值
     */
    @JsonProperty("c")
    public long coupon;
    /**
     * 麦状态，0 表示开麦
     */
    @JsonProperty("m")
    public int micStatus;


    @JsonProperty("u")
    public LiveRoomUser user;

    /**
     * Only 0 counts as open; any other micStatus value reads as closed.
     */
    public boolean isMicOpen(){
        return 0 == micStatus;
    }

}
