package qsbk.app.live.model;

/**
 * Shared view of a goods item for the backpack and market pages. Market states are 1, 2 and -1;
 * backpack states are 11 and 12, so the two ranges do not overlap. LiveGoods returns only these
 * five values. getPageType() is compared against the PAGE_TYPE_* strings, and getType() against
 * the PROP_TYPE_* strings. getValidTime() counts seconds, while getExpireDay() returns an already
 * formatted string.
 */
public interface GoodsInfo {
    /**
     * 类型：贵族
     */
    String PROP_TYPE_NOBLE = "noble";

    /**
     * 类型：定制道具
     */
    String PROP_TYPE_DRAW_BOX = "draw_box";

    /**
     * 类型：弹幕
     */
    String PROP_TYPE_BARRAGE = "barrage";

    /**
     * 类型：私人抽奖
     */
    String PROP_TYPE_MINE_DRAW = "mine_draw";

    /**
     * 类型：充值优惠券
     */
    String PROP_TYPE_COUPON = "charge_coupon";

    /**
     * 物品状态:集市购买
     */
    int GOODS_STATUS_MARKET_BUY = 1;

    /**
     * 物品状态:集市信息
     */
    int GOODS_STATUS_MARKET_INFO = 2;

    /**
     * 物品状态:集市未开售
     */
    int GOODS_STATUS_MARKET_NOT_OPEN = -1;

    /**
     * 物品状态:背包普通
     */
    int GOODS_STATUS_BACKPACK_NORMAL = 11;

    /**
     * 物品状态:背包使用中
     */
    int GOODS_STATUS_BACKPACK_USING = 12;

    /**
     * 物品所属页面：勋章
     */
    String PAGE_TYPE_MEDAL = "medal";

    /**
     * 物品所属页面：头像框
     */
    String PAGE_TYPE_AVATAR = "avatar_frame";

    /**
     * 物品所属页面：道具
     */
    String PAGE_TYPE_PROPS = "props";

    /**
     * 物品所属页面：进场特效
     */
    String PAGE_TYPE_ENTER_EFFECT = "join_scene";
    /**
     * 物品所属页面：对话框
     */
    String PAGE_TYPE_CHAT_BOX = "chat_effect";

    /**
     * @return 物品ID
     */
    long getId();

    /**
     * @return 名称
     */
    String getName();

    /**
     * @return 标题
     */
    String getTitle();

    /**
     * @return 物品所属页面
     */
    String getPageType();

    /**
     * @return 物品类型
     */
    String getType();

    /**
     * @return 物品主图地址
     */
    String getDisplayUrl();

    /**
     * @return 显示模板
     */
    String getDisplayTemplate();

    /**
     * @return 弹窗图地址
     */
    String getPopupDisplayUrl();

    /**
     * @return 弹窗图片的URL
     */
    String getPopupValidUrl();

    /**
     * @return 图片地址url
     */
    String getValidUrl();

    /**
     * @return 跳转类型
     */
    int getJumpType();

    /**
     * @return 跳转参数，需要按照跳转类型解析具体的参数
     */
    String getJumpParams();

    /**
     * @return 介绍文字
     */
    String getDesc();

    /**
     * @return 弹窗提示的整句
     */
    String getPopupDesc();

    /**
     * @return 有效天数
     */
    long getValidTime();

    /**
     * @return 拥有个数，在背包中显示
     */
    int getGoodsCount();

    /**
     * @return 到期时间, 应该是格式化后的时间
     */
    String getExpireDay();

    /**
     * @return 当前物品在集市的状态
     */
    int getGoodsState();

    /**
     * @return 是否启用中
     */
    boolean isUsing();

    /**
     * @return 是否在背包页面(或集市页面)
     */
    boolean isBackpackPage();

    /**
     * @return 价格
     */
    long getPrice();

    /**
     * @return 进场特效ID
     */
    int getEnterEffectId();
}
