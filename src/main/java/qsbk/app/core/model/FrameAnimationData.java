package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A gift or entrance animation packed as a zip of frames (or an alpha video), with its md5.
 */
public class FrameAnimationData implements Serializable {
    @SerializedName("zip")
    public String zipUrl;
    @SerializedName("md5")
    public String zipMd5;
    public int fps;
    public int width;
    public int height;
}
