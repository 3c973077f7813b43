/*
 * Holds the PK payload as short JSON keys, mapped the same way for both Jackson and Gson. Most
 * keys start with "i" for the initiator side or "r" for the receiver side. The exceptions are "r"
 * (round id), "c", "pl", "pr", "ps", "ty", "vs" and "vu". LivePkRoomMessage reads these fields,
 * and refreshType is the only one it writes.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LivePkRoomMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("c")
    @SerializedName("c")
    public String channel;                     //channel
    @JsonProperty("r")
    @SerializedName("r")
    public long roundId;                    //轮次 Id
    /**
     * Key "ir" is the initiator's room; getInitiator copies it into PkAnchor.roomId.
     */
    @JsonProperty("ir")
    @SerializedName("ir")
    public long roomId;                     //发起方房间号
    @JsonProperty("rr")
    @SerializedName("rr")
    public long receiverRoom;               //接收方房间号
    @JsonProperty("pl")
    @SerializedName("pl")
    public int pkLeftTime;                  //PK 状态剩余时间(秒)
    /**
     * isPkWin treats 1 as an initiator win and 2 as a receiver win.
     */
    @JsonProperty("pr")
    @SerializedName("pr")
    public int pkResult;                    //pk 结果
    @JsonProperty("ps")
    @SerializedName("ps")
    public int pkStatus;                    //pk 状态
    /**
     * Together with initiatorSourceId, this must equal the User's origin for isInitiator to hold.
     */
    @JsonProperty("is")
    @SerializedName("is")
    public long initiatorSource;            //PK 发起方来源
    @JsonProperty("im")
    @SerializedName("im")
    public int initiatorMicId;              //PK 发起方麦位
    @JsonProperty("in")
    @SerializedName("in")
    public String initiatorName;            //PK 发起方昵称
    @JsonProperty("ii")
    @SerializedName("ii")
    public long initiatorSourceId;          //PK 发起方用户ID
    @JsonProperty("ia")
    @SerializedName("ia")
    public String initiatorAvatar;          //PK 发起方头像
    @JsonProperty("iw")
    @SerializedName("iw")
    public long initiatorWinTime;           //PK 发起方连胜
    @JsonProperty("ip")
    @SerializedName("ip")
    public long initiatorPoint;             //PK 发起方魅力值
    @JsonProperty("icp")
    @SerializedName("icp")
    public int initiatorCoupon;             //PK 发起方抵用券
    @JsonProperty("iv")
    @SerializedName("iv")
    public long initiatorVisitor;           //PK 发起方游客
    /**
     * Stays null when "il" is absent; getInitiator passes the same list reference to the anchor.
     */
    @JsonProperty("il")
    @SerializedName("il")
    public List<LiveOnlineUser> initiatorRanks;         //PK 发起方贡献榜
    /**
     * Compared with User.getOrigin() in isReceiver, together with receiverSourceId.
     */
    @JsonProperty("rs")
    @SerializedName("rs")
    public long receiverSource;             //PK 接收方来源
    @JsonProperty("rm")
    @SerializedName("rm")
    public int receiverMicId;               //PK 接收方麦位
    @JsonProperty("rn")
    @SerializedName("rn")
    public String receiverName;             //PK 接收方昵称
    @JsonProperty("ri")
    @SerializedName("ri")
    public long receiverSourceId;           //PK 接收方用户 ID
    @JsonProperty("ra")
    @SerializedName("ra")
    public String receiverAvatar;           //PK 接收方头像
    @JsonProperty("rw")
    @SerializedName("rw")
    public long receiverWinTime;            //PK 接收方连胜
    @JsonProperty("rp")
    @SerializedName("rp")
    public long receiverPoint;              //PK 接收方魅力值
    @JsonProperty("rv")
    @SerializedName("rv")
    public long receiverVisitor;            //PK 接收方游客
    @JsonProperty("rcp")
    @SerializedName("rcp")
    public int receiverCoupon;              //PK 接收方抵用券
    @JsonProperty("rl")
    @SerializedName("rl")
    public List<LiveOnlineUser> receiverRanks;          //PK 接收方贡献榜
    /**
     * When content is missing, the wrapper returns -1 for this field instead of its 0 default.
     */
    @JsonProperty("ict")
    @SerializedName("ict")
    public int initiatorCt;                 //PK 发起方补血时间
    @JsonProperty("rct")
    @SerializedName("rct")
    public int receiverCt;                  //PK 接收方补血时间
    /**
     * May be null; the wrapper then reports -1 for both fog times of this side.
     */
    @JsonProperty("ift")
    @SerializedName("ift")
    public FogTime initiatorFogTime;        //PK 发起方迷雾时间
    @JsonProperty("rft")
    @SerializedName("rft")
    public FogTime receiverFogTime;         //PK 接收方迷雾时间
    /**
     * The only field changed after parsing, through setPkRankRefreshType.
     */
    @JsonProperty("ty")
    @SerializedName("ty")
    public int refreshType;                 //贡献榜刷新类型
    @JsonProperty("vs")
    @SerializedName("vs")
    public long pkMvpSource;                //PK MVP Source
    @JsonProperty("vu")
    @SerializedName("vu")
    public long pkMvpUid;                   //PK MVP Source User ID

    /**
     * A nested object under "ift" or "rft". The wrapper reads snoopSec as the fog-disable time and
     * blindSec as the fog time.
     */
    public static class FogTime implements Serializable{

        @JsonProperty("ss")
        @SerializedName("ss")
        public int snoopSec;     //不可观察时间(秒)

        @JsonProperty("ms")
        @SerializedName("ms")
        public int blindSec;     //非完全不可见时间(秒)

    }
}
