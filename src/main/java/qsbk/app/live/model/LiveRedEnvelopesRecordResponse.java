package qsbk.app.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * 红包领取记录列表
 */
public class LiveRedEnvelopesRecordResponse implements Serializable {
    public List<LiveRedEnvelopesRecord> items;
}
