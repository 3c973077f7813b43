/*
 * All four lists hold the same record type, so one renderer can take any of them. A list is null
 * when its key is missing from the response.
 */
package qsbk.app.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * 背包：特效、贵族、券与礼物四个列表
 */
public class LiveBagDataRecordResponse implements Serializable {
    public List<LiveBagDataRecord> items;
    public List<LiveBagDataRecord> noble;
    public List<LiveBagDataRecord> coupons;
    public List<LiveBagDataRecord> gifts;
}
