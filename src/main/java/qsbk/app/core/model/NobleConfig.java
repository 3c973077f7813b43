package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The noble ranks by level, the privileges, and which privileges each level has lit.
 */
public class NobleConfig implements Serializable {
    @SerializedName("nobles")
    public Map<Long, NobleData> nobleDataMap;
    @SerializedName("light")
    public Map<Long, List<Long>> lightMap;
    public List<NoblePrivilege> privileges;
}
