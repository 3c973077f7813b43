package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A privilege unlocked at a user level; its badge is iconUrl filled into template.
 */
public class RemotePrivilege implements Serializable {
    public int level;
    public String name;
    public String template;
    public String desc;
    @SerializedName("icon")
    public String iconUrl;
}
