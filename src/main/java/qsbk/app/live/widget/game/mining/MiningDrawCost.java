package qsbk.app.live.widget.game.mining;

public class MiningDrawCost {
    public long coin; // 剩余金币数
    /**
     * Defaults to -1, as in MiningInfo, so a missing value differs from zero.
     */
    public long package_coin = -1L; // 背包剩余金币数
    public int s_free_cnt; // 白银剩余免费次数
    public int g_free_cnt; // 黄金剩余免费次数
    public int cost; // 挖矿消耗金币数

    public MiningInfo.MiningItem draw_item; // 抽中的商品
}
