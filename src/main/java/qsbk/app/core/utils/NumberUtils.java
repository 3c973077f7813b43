package qsbk.app.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式化工具.
 */
public final class NumberUtils {

	private NumberUtils(){
		throw new UnsupportedOperationException("u can't instantiate me...");
	}

	/** 格式化小数
	 *  @param value 要格式化的值
	 *  @param scale 小数点后保留几位
	 *  @param roundingMode 舍入模式
	 * */
	public static double formatDecimal(double value, int scale, RoundingMode roundingMode) {
		// new BigDecimal(double) keeps the exact binary value, so 2.675 (stored slightly below)
		// with scale 2 and HALF_UP gives 2.67. NaN or infinity throws.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(scale, roundingMode);
		return bd.doubleValue();
	}
}
