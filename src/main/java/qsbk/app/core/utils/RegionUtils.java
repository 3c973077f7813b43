/*
 * Finds the device's region code once and caches it in lower case. System properties are tried in
 * a fixed order before falling back to the default locale.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Description：国家地区监测utils
 */
public class RegionUtils {

    private static String sRegion;


    //地区获取
    public static String getRegion() {
        // Later calls return the cached value, even if the locale has changed since.
        if (sRegion != null) {
            return sRegion;
        }
        String region = SystemProperties.get("ro.miui.region", "");
        if(TextUtils.isEmpty(region)){
            region = SystemProperties.get("ro.product.locale.region", "");
        }
        if(TextUtils.isEmpty(region)){
            region = SystemProperties.get("persist.sys.country", "");
        }
        if(TextUtils.isEmpty(region)){
            region = Locale.getDefault().getCountry();
        }

        // For example, if only persist.sys.country is set to "CN", the cached result becomes "cn".
        sRegion = region.toLowerCase();

        return sRegion;
    }

    //判断国家是否是中国
    public static boolean isRegionCN() {
        String region = getRegion();
        RemixLogger.d("RegionUtils", "region " + region);
        return "cn".equalsIgnoreCase(region);
    }

}
