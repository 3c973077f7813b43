/*
 * Turns counts and amounts into short display strings, dividing large values by ten thousand and
 * appending a unit, truncating rather than rounding. formatCoupon and formatNum(long) both
 * delegate to formatNum(long, String).
 */
package qsbk.app.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import qsbk.app.core.R;

/**
 * 数字格式化工具类
 */
public class NumberFormatUtils {

    public static String formatBalance(long balance){
        String tempStr;
        // Only values of one million or more are shortened; for example 1234567 becomes 123.4567,
        // which truncates to "123" plus the unit.
        if(balance >= 1000000L){
            DecimalFormat decimalFormat = new DecimalFormat("#");
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            tempStr = decimalFormat.format(balance/10000.0) + AppHelper.getString(R.string.ten_thousand);
        }else {
            tempStr = String.valueOf(balance);
        }
        return tempStr;
    }


    public static String formatGuardNum(long guardNum){
        String tempStr;
        if(guardNum >= 1000000){
            // One decimal is always shown, truncated, so 1234567 yields "123.4W".
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            tempStr = decimalFormat.format(guardNum/10000.0) + "W";
        }else {
            tempStr = String.valueOf(guardNum);
        }
        return tempStr;
    }

    public static String formatDecimal(double value){
        // Truncates to at most one decimal and drops a trailing zero, so 3.79 gives "3.7" and 2.0
        // gives "2".
        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(value);
    }

    public static String formatCoupon(long coupon){
        return formatNum(coupon, AppHelper.getString(R.string.ten_thousand));
    }

    public static String formatNum(long num){
        return formatNum(num, "W");
    }

    /**
     * 格式化成元，分转元
     * @param resultMoney
     * @return 比如400分 ->4.00
     */
    public static String formatResultMoney(long resultMoney){
        // Dividing by 100 leaves at most two decimals, so setScale(2) needs no rounding mode.
        return BigDecimal.valueOf(resultMoney).divide(new BigDecimal(100)).setScale(2).toString();
    }
    public static String formatNum(long num, String unit){
        String tempStr;
        // Negative values fall through unchanged.
        if(num >= 10000){
            double n = num/10000.0;
            DecimalFormat decimalFormat;
            // For 10000 to 99999, one decimal is kept, so 12345 gives "1.2W"; from 100000 up,
            // 123456 gives "12W".
            if(num >= 100000) { //直接保留整数
                decimalFormat = new DecimalFormat("#");
            }else{
                decimalFormat = new DecimalFormat("#.0");
            }
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            tempStr = decimalFormat.format(n) + unit;
        }else {
            tempStr = String.valueOf(num);
        }
        return tempStr;
    }
}
