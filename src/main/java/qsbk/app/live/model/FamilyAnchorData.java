/*
 * Plain serializable record with no serializer annotations, so incoming keys must match the field
 * names exactly.
 */
package qsbk.app.live.model;

import java.io.Serializable;

/**
 * 家族签约主播；sourceId 为 0 的是空位
 */
public class FamilyAnchorData implements Serializable {
    public long platformId;
    public long sourceId;
    public long source;
    public String name;
    public String avatar;
    public String template;
    public int level;
    public long contribution;
    public boolean isLiving;
}
