/*
 * Turns a banner tap into navigation. A non-empty deeplink is routed through ARouter. Otherwise
 * the banner's redirectType, compared case-insensitively, picks either the web page activity or
 * one method of AppHelper's user-info provider. A type that matches no branch does nothing.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.model.Banner;
import qsbk.app.core.web.ui.WebActivity;

public class BannerJumpHelper {
    public static void handleBannerClickJump(Activity activity, Banner banner) {
        // The deeplink wins over redirectType: a banner with both a deeplink and type "web" goes
        // through the router, not the web page.
        if (!TextUtils.isEmpty(banner.deeplink)) {
            ARouter.getInstance().build(Uri.parse(banner.deeplink)).navigation(activity);
        } else if ("web".equalsIgnoreCase(banner.redirectType)) {
            WebActivity.launch(activity, banner.redirectUrl);
        } else if ("live".equalsIgnoreCase(banner.redirectType)
            || "audio".equalsIgnoreCase(banner.redirectType)
            || "user".equalsIgnoreCase(banner.redirectType)) {
            // All three types share one call and pass the type through, so the provider can tell
            // live, audio and user targets apart. The user id is turned into a String.
            AppHelper.getInstance().getUserInfoProvider().toLive(activity, String.valueOf(banner.redirectUserId),
                banner.redirectUserSource, banner.redirectType);
        } else if ("main".equalsIgnoreCase(banner.redirectType)) {
            AppHelper.getInstance().getUserInfoProvider().toMain(activity, banner.redirectUrl);
        } else if ("charge".equalsIgnoreCase(banner.redirectType)) {
            // The charge branch always passes 0 as the second argument, whatever the banner holds.
            AppHelper.getInstance().getUserInfoProvider().toPay(activity, 0);
        } else if ("auth".equalsIgnoreCase(banner.redirectType)) {
            AppHelper.getInstance().getUserInfoProvider().toAuth(activity);
        } else if ("edit".equalsIgnoreCase(banner.redirectType)) {
            AppHelper.getInstance().getUserInfoProvider().toEdit(activity);
        } else if ("withdraw".equalsIgnoreCase(banner.redirectType)) {
            AppHelper.getInstance().getUserInfoProvider().toWithdraw(activity);
        }
    }
}
