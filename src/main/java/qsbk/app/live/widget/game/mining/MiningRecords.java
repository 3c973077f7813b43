/*
 * Carries recent mining win records for the gold and silver mines plus an itv_ts value;
 * MiningTextSwitcher renders each record as one line.
 */
package qsbk.app.live.widget.game.mining;

import java.util.List;

public class MiningRecords {
    public int itv_ts;
    public List<MiningRecord> g_records;
    public List<MiningRecord> s_records;

    public class MiningRecord {
        public long gid;
        public String gn; // 礼物名称
        public String img;
        public int gc; // 礼物数量
        public String un; // 用户名
        public String ua;
        public int area;
        public String dt;
    }
}
