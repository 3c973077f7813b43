/*
 * Holds one goods item as parsed by Gson and exposes it through GoodsInfo, mostly by returning
 * fields unchanged. The image getters build their URLs through GoodsUrlUtils from pic, popup and
 * pt, and the expire day is formatted on every call. getGoodsState derives a status from
 * isBackpackPage, enable, rt and coin, so isBackpackPage must hold the right page before the state
 * is read.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.live.utils.DayFormatterKt;

public class LiveGoods implements GoodsInfo{
    public int id;
    public String type; //物品类型
    public String pageType; //物品对应页面
    @SerializedName("medalname")
    public String medalName;
    public String title;
    public String pic;  //用于展示和生效时显示
    public String pt;   //模板
    public String popup;    //弹出提示时的图片
    public int rt;      //跳转类型
    public String ru;   //跳转链接
    public String intro;    //弹出提示时的简介
    public String intro2;   //弹出提示时的整句
    public long valid;   //有效天数
    public int count;    //拥有的个数
    @SerializedName("exprie_day")
    public int expireDay; //过期时间
    public int status = 0;
    public int coin;    //物品价格
    public boolean enable;  //是否已生效

    /**
     * 背包页面  集市页面
     */
    public boolean isBackpackPage = false;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return medalName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPageType() {
        return pageType;
    }

    @Override
    public String getDisplayUrl() {
        return pic;
    }

    @Override
    public String getDisplayTemplate() {
        return pt;
    }

    @Override
    public String getPopupDisplayUrl() {
        return popup;
    }

    @Override
    public String getPopupValidUrl() {
        return GoodsUrlUtils.getPopupValidUrl(this);
    }

    @Override
    public String getValidUrl() {
        return GoodsUrlUtils.getValidUrl(this);
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getJumpType() {
        return rt;
    }

    @Override
    public String getJumpParams() {
        return ru;
    }

    @Override
    public String getDesc() {
        return intro;
    }

    @Override
    public String getPopupDesc() {
        return intro2;
    }

    @Override
    public long getValidTime() {
        return valid;
    }

    @Override
    public int getGoodsCount() {
        return count;
    }

    @Override
    public String getExpireDay() {
        return DayFormatterKt.extFormatExpireDay(expireDay);
    }

    @Override
    public int getGoodsState() {
        // The backpack page takes precedence over the market rules: enable alone picks 12 (using)
        // or 11 (normal), whatever rt or coin hold.
        if(isBackpackPage()){
            if(isUsing()){
                return GOODS_STATUS_BACKPACK_USING;
            }else{
                return GOODS_STATUS_BACKPACK_NORMAL;
            }
        }
        // On the market page, rt 16 with a positive coin gives 1 (buy), and rt 16 with coin 0
        // falls through to 2. An rt of 0 or below gives -1, and every other rt gives 2; for
        // example, rt 5 with coin 100 returns 2.
        if(rt == 16 && coin > 0){
            return GOODS_STATUS_MARKET_BUY;
        }else if(rt <= 0){
            return GOODS_STATUS_MARKET_NOT_OPEN;
        }
        return GOODS_STATUS_MARKET_INFO;
    }

    @Override
    public boolean isUsing() {
        return enable;
    }

    @Override
    public boolean isBackpackPage() {
        return isBackpackPage;
    }

    @Override
    public long getPrice() {
        return coin;
    }

    @Override
    public int getEnterEffectId() {
        // Always 0 for this class, since no field here holds an enter-effect id.
        return 0;
    }
}
