/*
 * A single red-envelope claim record, read through Gson. Every annotated field accepts either its
 * full name or a short alternate key, for example "ui" or "userId".
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveRedEnvelopesRecord implements Serializable {

    /**
     * Has no annotation, so it is read from the key "id".
     */
    public long id;
    @SerializedName(alternate = {"ui"}, value = "userId")
    public long userId;
    @SerializedName(alternate = {"ct"}, value = "createAt")
    public long createAt;
    @SerializedName(alternate = {"s"}, value = "source")
    public long source;
    @SerializedName(alternate = {"u"}, value = "user")
    public LiveRoomUser user;
    @SerializedName(alternate = {"c"}, value = "coin")
    public long coin; //领取的乐币数量
}
