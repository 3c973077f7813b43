/*
 * Describes one noble rank keyed by its level. compareTo orders ranks by level alone, so sorting a
 * list puts lower ranks first. The four price getters read the nested NoblePrice and return 0 when
 * it is absent, so callers need no null check.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A noble rank: its name, logo, medal, avatar border and price.
 */
public class NobleData implements Serializable, Comparable<NobleData> {
    public long level;
    public String name;
    public String logo;
    public String medal;
    @SerializedName("avatar_border")
    public String avatarBorder;
    public boolean hide;
    public NoblePrice price;

    /**
     * Lower ranks first.
     */
    @Override
    public int compareTo(NobleData other) {
        return Long.compare(level, other.level);
    }

    /**
     * With price null this returns 0, and so do the three getters below.
     */
    public long getFirstPrice() {
        return price != null ? price.first : 0;
    }

    public long getRenewPrice() {
        return price != null ? price.renew : 0;
    }

    public long getFirstPresent() {
        return price != null ? price.firstPresent : 0;
    }

    public long getRenewPresent() {
        return price != null ? price.renewPresent : 0;
    }
}
