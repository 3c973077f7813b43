/*
 * Gson-mapped, serializable recharge tier that maps short JSON keys to price, diamond counts,
 * labels and images, and derives a total amount from the price plus a numeric reward string.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Diamond implements Serializable {

    @SerializedName("pr")
    public int price;
    @SerializedName("cd")
    public String chargeDouble;
    @SerializedName("pd")
    public long chargeId;
    @SerializedName("cn")
    public long count;
    @SerializedName("ce")
    public long countEx;
    @SerializedName("mv")
    public String reward;
    @SerializedName("mt")
    public int displayOnly;  // 当前档位只供展示，不能买
    @SerializedName("sod")
    public String payDesc;  //文案
    @SerializedName("ct")
    public String countTemplate;  // 钻石文案模版
    @SerializedName("lt")
    public String leftImageTemplate;   // 图标
    @SerializedName("la")
    public String leftImageUrl;  // 图标
    @SerializedName("le")
    public String levelEx;
    @SerializedName("fc")
    public int firstCharge;  // 首充
    @SerializedName("so")
    public String[] lableArr;
    @SerializedName("ll")
    public int levelLimit; //等级限购
    @SerializedName("pu")
    public String picUrl;

    /**
     * Adds the price and the parsed reward as a float, truncates to long, then multiplies by 10;
     * price 6 with reward "0.5" gives 6.5, truncated to 6, returning 60.
     */
    public long getAmount() {
        return (long) (price + getRewardFloat())*10;
    }

    public long getId() {
        return chargeId;
    }

    public int getPrice() {
        return price;
    }

    public String getReward() {
        return reward;
    }

    /**
     * A null or empty reward, or text that is not a number, yields 0 so getAmount still has a
     * value; a parse failure only prints its stack trace.
     */
    public float getRewardFloat() {
        if (!TextUtils.isEmpty(reward))
        {
            try {
                return Float.parseFloat(reward);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Only the exact value 1 marks a display-only tier; any other number counts as purchasable.
     */
    public boolean isOnlyDisplay() {
        return displayOnly == 1;
    }
}
