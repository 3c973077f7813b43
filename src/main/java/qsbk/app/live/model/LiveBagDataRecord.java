/*
 * Serializable bag entry bound by field names. type, days and buy are coded ints whose known
 * values are given in the field comments.
 */
package qsbk.app.live.model;

import java.io.Serializable;

/**
 * 背包里的一件物品。type 0 为进场特效，2 为礼物（封面在 giftCover）。
 */
public class LiveBagDataRecord implements Serializable {
    public long id;
    public int type;
    public String name;
    public String desc;
    public String cover;
    public String giftCover;
    public String template;
    /**
     * 剩余天数，-1 为永久
     */
    public int days;
    /**
     * 0 为已拥有
     */
    public int buy;
    public boolean isOn;
}
