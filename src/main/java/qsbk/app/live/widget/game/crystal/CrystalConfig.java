/*
 * Serializable state of one crystal game round: its id, status flags, coin count, button values,
 * process settings and per-box counts.
 */
package qsbk.app.live.widget.game.crystal;

import java.io.Serializable;
import java.util.List;

public class CrystalConfig implements Serializable {

    //本期信息
    public long round_id;
    public int process;
    public String giftscomposemain;

    public int status;

    public int is_double;
    public int notice;

    //金币数
    public long coin;
    public List<Integer> buttons;
    public List<Integer> process_conf;
    //box信息
    public List<Box> boxs;

    /**
     * One box entry, holding its index and two counts.
     */
    public class Box implements Serializable {
        public int idx;
        public int total_cnt;
        public int self_cnt;
    }
}
