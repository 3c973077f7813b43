package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An entrance effect: its video, the video's md5 and the words shown with it.
 */
public class EnterAnim implements Serializable {
    public long id;
    @SerializedName("video")
    public String videoName;
    @SerializedName("md5")
    public String videoMd5;
    public String word;
}
