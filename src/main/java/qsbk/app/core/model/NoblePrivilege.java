package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * A privilege of noble or guard ranks: lit icon for holders, dark for others, and the frames it
 * shows per rank.
 */
public class NoblePrivilege implements Serializable {
    public long id;
    public String label;
    public String icon;
    @SerializedName("light_icon")
    public String lightIcon;
    @SerializedName("dark_icon")
    public String darkIcon;
    @SerializedName("frame")
    public Map<Long, PrivilegeItem> frameMap;
}
