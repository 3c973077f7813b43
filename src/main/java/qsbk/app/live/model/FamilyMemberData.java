package qsbk.app.live.model;

import java.io.Serializable;

/**
 * 家族成员；sourceId 为 0 的是空位
 */
public class FamilyMemberData implements Serializable {
    public long platformId;
    public long sourceId;
    public long source;
    public String name;
    public String avatar;
    public String template;
    public int level;
    public long fame;
}
