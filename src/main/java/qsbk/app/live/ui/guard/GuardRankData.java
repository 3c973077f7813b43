package qsbk.app.live.ui.guard;

/**
 * 守护榜的一行（/guardian/rank 的 "m" 与 "f" 列表），键名即接口的短键。
 */
public class GuardRankData {
    public String a;    // 头像，接口给出 "t" 前缀时代入其中的 "$"
    public long p;      // 用户 id
    public long b;      // 来源内的用户 id（originId）
    public long s;      // 来源（origin）
    public String n;    // 昵称
    public int nj;      // 1：不可跳转、不显示等级（神秘人）
    public int il;      // 守护等级
    public int l;       // 用户等级
    public long iy;     // 亲密度
    public int ig;      // 守护名次
    public int r;       // 月榜名次
}
