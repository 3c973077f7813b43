/*
 * Serializable member record whose identity is the account pair (source and sourceId) alone. Two
 * rows for the same account are therefore equal in sets and list lookups even when name, level or
 * fame differ.
 */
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

    /**
     * The same member: the same account (source and source id).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FamilyMemberData)) return false;
        return source == ((FamilyMemberData) o).source && sourceId == ((FamilyMemberData) o).sourceId;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, so equal members always hash alike.
        return Long.hashCode(source) * 31 + Long.hashCode(sourceId);
    }
}
