package qsbk.app.remix.ui.share;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

import qsbk.app.remix.R;

/**
 * The app's Weibo registration, used both to sign in with Weibo and to share to it.
 */
public final class WeiboAuthHelper {
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "all";

    private WeiboAuthHelper() {
    }

    public static AuthInfo getWbAuthInfo(Context context) {
        return new AuthInfo(context, context.getString(R.string.weibo_app_key), REDIRECT_URL, SCOPE);
    }
}
