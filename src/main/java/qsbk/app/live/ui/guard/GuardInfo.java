/*
 * Gson-mapped holder for guard data: expiry, validity, description, level, and progress toward a
 * maximum; alternate keys also accept shorter JSON names.
 */
package qsbk.app.live.ui.guard;

import com.google.gson.annotations.SerializedName;

/**
 * 守护信息
 */
public class GuardInfo {
    @SerializedName(value = "expire", alternate = { "ve" })
    public String expire;

    public boolean valid;
    public String desc;         // 描述
    @SerializedName(value = "level", alternate = { "lev" })
    public int level;           // 等级
    public int progress;
    public int max;
}
