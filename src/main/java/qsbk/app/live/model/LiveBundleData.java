/*
 * Downloadable bundle record for Gson: the download URL sits under "dwn" and the checksum under
 * "m", while the other fields bind by their Java names.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveBundleData implements Serializable {
    public int stickId;
    public String name;

    public String img;// 点击礼物展示图片url
    @SerializedName("dwn")
    public String downloadUrl;
    @SerializedName("m")
    public String md5;
}
