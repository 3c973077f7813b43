/*
 * One of the user's own rounds, with a flag, a time and the list of gifts it produced.
 */
package qsbk.app.live.widget.game.crystal.history;

import java.io.Serializable;
import java.util.List;

public class CrystalMyHistory implements Serializable {

    //是否使用了双倍卡
    public int is_double;
    //游戏时间
    public long game_time;

    public List<CrystalHistory> list;
}
