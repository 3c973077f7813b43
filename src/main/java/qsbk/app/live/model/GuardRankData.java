package qsbk.app.live.model;

import java.io.Serializable;

/**
 * 守护榜的一项，字段名即接口的键
 */
public class GuardRankData implements Serializable {
    /** 头像 */
    public String a;
    /** 昵称 */
    public String n;
    /** 平台用户 id */
    public long p;
    /** 渠道用户 id */
    public long b;
    /** 渠道 */
    public long s;
    /** 用户等级 */
    public int l;
    /** 守护等级 */
    public int il;
    /** 亲密度 */
    public long iy;
    /** 守护数 */
    public int ig;
    /** 名次 */
    public int r;
    /** 1 为神秘人 */
    public int nj;
}
