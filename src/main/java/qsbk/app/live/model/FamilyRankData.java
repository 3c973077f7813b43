/*
 * Serializable rank entry compared by familyId only, so a refreshed entry with a new rankIndex,
 * fame or up still matches the old one in collections.
 */
package qsbk.app.live.model;

import java.io.Serializable;

/**
 * 家族榜单的一项；同一家族 id 视为同一项
 */
public class FamilyRankData implements Serializable {
    public long familyId;
    public String nickname;
    public String badge;
    public String crestUrl;
    public String avatarTemplate;
    public int level;
    public int rankIndex;
    public long fame;
    /**
     * 名次变化
     */
    public int up;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FamilyRankData)) return false;
        return familyId == ((FamilyRankData) o).familyId;
    }

    @Override
    public int hashCode() {
        // Hashes the single field that equals compares, keeping the two consistent.
        return Long.hashCode(familyId);
    }
}
