/*
 * Plain serializable record; with no annotations, its JSON keys are the field names.
 */
package qsbk.app.live.model;

import java.io.Serializable;

/**
 * 直播间管理员（语音房主持）
 */
public class LiveAdmin implements Serializable {
    public long sourceId;
    public long source;
    public String name;
    public String avatar;
    public int userLevel;
    public int anchorLevel;
}
