/*
 * Tells which app package the running build is by comparing the context's package name with three
 * fixed package strings. A null context answers false for every check, and a package matching none
 * of the constants answers false for all three.
 */
package qsbk.app.core.utils;

import android.content.Context;

/**
 * Which of the company's app packages this build is. This build is the main app.
 */
public final class AppPackageUtil {
    public static final String PACKAGE_REMIX = "qsbk.app.remix";
    public static final String PACKAGE_BOBO = "qsbk.app.bobo";
    public static final String PACKAGE_MAJIA = "qsbk.app.majia";

    private AppPackageUtil() {
    }

    public static boolean isPackageRemix(Context context) {
        return context != null && PACKAGE_REMIX.equals(context.getPackageName());
    }

    public static boolean isPackageBoBo(Context context) {
        return context != null && PACKAGE_BOBO.equals(context.getPackageName());
    }

    public static boolean isPackageMajia(Context context) {
        return context != null && PACKAGE_MAJIA.equals(context.getPackageName());
    }
}
