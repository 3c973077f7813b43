/*
 * Holds the mining game state for the silver and gold mines: per-dig cost, free counts, toasts,
 * tips, coin balances, the selected area and the list of rounds for each type, where each round
 * holds its items. Helpers return the first round of a type, the round matching a type, area and
 * id across both lists, and the index of the round in the selected area.
 */
package qsbk.app.live.widget.game.mining;

import java.util.List;

import qsbk.app.core.model.Banner;

public class MiningInfo {
    public int s_select_area;
    public int g_select_area;

    public int s_cost; // 挖银挖一次花费金币
    public int g_cost; // 挖金挖一次花费金币

    public long coin; // 剩余金币数
    /**
     * Defaults to -1 rather than 0, so -1 remains when the value is never assigned.
     */
    public long package_coin = -1L; // 背包剩余金币数

    public List<MiningRound> g_mine_info_all;
    public List<MiningRound> s_mine_info_all;

    public int s_free_cnt;
    public int g_free_cnt;
    public String s_free_toast;
    public String g_free_toast;
    public String s_cost_tips;
    public String g_cost_tips;

    public String big_url;
    public String my_url;
    public int show_g;
    public List<Banner> banners;
    public MiningUIConfig ui_conf;

    public MiningRound firstGoldInfo() {
        if (g_mine_info_all == null || g_mine_info_all.size() == 0) {
            return null;
        }
        return g_mine_info_all.get(0);
    }

    public MiningRound firstSilverInfo() {
        if (s_mine_info_all == null || s_mine_info_all.size() == 0) {
            return null;
        }
        return s_mine_info_all.get(0);
    }

    /**
     * The gold list is searched before the silver list, and the first round matching all three
     * fields is returned; null comes back when neither list matches.
     */
    public MiningRound getInfoById(int tp, int area, long id) {
        if (g_mine_info_all != null && g_mine_info_all.size() > 0) {
            for (MiningRound round : g_mine_info_all) {
                if (round.mine_tp == tp && round.area == area && round.round_id == id) {
                    return round;
                }
            }
        }
        if (s_mine_info_all != null && s_mine_info_all.size() > 0) {
            for (MiningRound round : s_mine_info_all) {
                if (round.mine_tp == tp && round.area == area && round.round_id == id) {
                    return round;
                }
            }
        }
        return null;
    }

    /**
     * Returns the index of the first gold round whose area equals g_select_area: areas [3, 5, 7]
     * with selection 5 give 1. A missing list or no match gives 0, so callers must still check the
     * size before calling get.
     */
    public int initIndexOfGold() {
        if (g_mine_info_all == null || g_mine_info_all.size() == 0) {
            return 0;
        }

        for (int i = 0; i < g_mine_info_all.size(); i++) {
            if (g_mine_info_all.get(i).area == g_select_area) {
                return i;
            }
        }
        return 0;
    }

    public int initIndexOfSilver() {
        if (s_mine_info_all == null || s_mine_info_all.size() == 0) {
            return 0;
        }

        for (int i = 0; i < s_mine_info_all.size(); i++) {
            if (s_mine_info_all.get(i).area == s_select_area) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Only the silver list is checked, so the info is empty even when gold rounds exist.
     */
    public boolean isEmpty() {
        if (s_mine_info_all == null || s_mine_info_all.size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * equals and hashCode use round_id, mine_tp, process_bar and area but ignore items, so two
     * rounds with different item lists can still be equal.
     */
    public class MiningRound {
        public int mine_tp;
        public int process_bar;
        public long round_id;
        public int area;
        public List<MiningItem> items;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MiningRound)) return false;

            MiningRound that = (MiningRound) o;

            if (round_id != that.round_id) return false;
            if (mine_tp != that.mine_tp) return false;
            if (process_bar != that.process_bar) return false;
            return area == that.area;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit round_id into 32 bits by XOR-ing its high and low halves before
            // mixing in the other fields, keeping hashCode consistent with equals.
            int result = (int) (round_id ^ (round_id >>> 32));
            result = 31 * result + mine_tp;
            result = 31 * result + process_bar;
            result = 31 * result + area;
            return result;
        }
    }

    public class MiningItem {
        public String n; // 商品名称
        public String gi; // 商品图片
        public int c;
        public int big;
        public int i;
        public int a;
        public long g;
    }

}
