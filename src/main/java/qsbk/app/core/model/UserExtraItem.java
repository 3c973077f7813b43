package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One editable profile field: pid names it ("name", "intro" or a numeric option id); type 1 picks
 * one option, otherwise several; values are the chosen ones.
 */
public class UserExtraItem implements Serializable {
    public String pid;
    public String name;
    public String icon;
    public int type;
    @SerializedName("bg_color")
    public String bgColor;
    @SerializedName("fg_color")
    public String fgColor;
    public List<UserExtraOption> items;
    public List<UserExtraValue> values;

    public UserExtraItem() {
    }

    public UserExtraItem(String pid, String name) {
        this.pid = pid;
        this.name = name;
    }
}
