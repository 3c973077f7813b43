/*
 * Holds a withdrawal response. Gson reads withdraw_time into withdrawTime and matches the other
 * fields by name.
 */
package qsbk.app.pay.model;

import com.google.gson.annotations.SerializedName;

public class WithdrawResult {
    public String money;//提现金额
    @SerializedName("withdraw_time")
    public String withdrawTime;//提现时间
    public String result;//提现结果提示
    public int status;
}
