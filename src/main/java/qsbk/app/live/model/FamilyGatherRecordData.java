/*
 * Plain serializable record; with no annotations, its JSON keys are the field names.
 */
package qsbk.app.live.model;

import java.io.Serializable;

/**
 * 家族集结记录
 */
public class FamilyGatherRecordData implements Serializable {
    public long sourceId;
    public long source;
    public String name;
    public String content;
    public long time;
}
