/*
 * Gson model of one guard purchase option; its month, reward-month and price fields drive both the
 * option card text and the expiry preview.
 */
package qsbk.app.live.ui.guard;

import com.google.gson.annotations.SerializedName;

public class GuardPayItem {
    @SerializedName(value = "payId", alternate = "pid")
    public int payId;
    @SerializedName(value = "desc", alternate = "des")
    public String desc;
    @SerializedName(value = "month", alternate = "m")
    public int month;
    @SerializedName(value = "price", alternate = "p")
    public int price;
    public int rd;
    @SerializedName(value = "rewardMonth", alternate = "rm")
    public int rewardMonth;
    @SerializedName(value = "monthAverage", alternate = "pm")
    public int monthAverage;
    public int d;
}
