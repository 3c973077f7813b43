/*
 * Sets up the shared AppHelper with this app's identity and channel, an image loader and a
 * UserInfoProvider, so other modules such as pay, live and web plugins can reach account state and
 * screens. AppController calls init early in main-process startup. Account reads and writes go to
 * the AccountManager singleton, so callers and this app see the same user, token and balance.
 * Navigation requests are routed to this app's login, share, real-name auth and home screens.
 */
package qsbk.app.remix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import app.core.stat.StatService;
import app.core.user.ImageLoader;
import app.core.user.UserInfoProvider;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.share.ShareManager;
import qsbk.app.pay.auth.RealNameAuth;
import qsbk.app.remix.stat.RemixStatService;
import qsbk.app.remix.ui.DialogToLoginActivity;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.login.LoginDialogActivity;
import qsbk.app.remix.ui.share.ShareActivity;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

public class SdkInitializer {
    public static void init(Context context) {
        AppHelper.init(context, 2L, "APP_SECRET_PLACEHOLDER", AppInfo.getChannel(context));
        AppHelper.getInstance().setUserInfoProvider(new RemixUserInfoProvider());
        AppHelper.getInstance().setImageProvider(new ImageLoader());
        AppHelper.getInstance().isDevMode(false);
    }

    /**
     * The state methods only pass through to AccountManager, RemixStatService or AppRouter. The
     * navigation methods pick the target screen from the caller.
     */
    private static class RemixUserInfoProvider extends UserInfoProvider {

        @Override
        public long getBalance() {
            return AccountManager.getInstance().getBalance();
        }

        @Override
        public long getPackageCoin() {
            return AccountManager.getInstance().getPackageCoin();
        }

        @Override
        public StatService getStatService() {
            return RemixStatService.getInstance();
        }

        @Override
        public String getToken() {
            return AccountManager.getInstance().getToken();
        }

        @Override
        public User getUser() {
            return AccountManager.getInstance().getUser();
        }

        @Override
        public boolean isLogin() {
            return AccountManager.getInstance().isLogin();
        }

        @Override
        public void onLogout(String tips) {
            // Logout always runs. The login dialog opens from the app context only while the app
            // is in the foreground.
            AppRouter.doLogout();
            if (!AppHelper.getInstance().isAppRunInBackground()){
                DialogToLoginActivity.launch(AppHelper.getInstance().getAppContext(), tips);
            }
        }

        @Override
        public void setBalance(long balance, long packageCoin) {
            AccountManager.getInstance().setBalance(balance, packageCoin);
        }

        @Override
        public void setToken(String token) {
            AccountManager.getInstance().setToken(token);
        }

        @Override
        public void setUser(User user) {
            AccountManager.getInstance().setUser(user);
        }

        @Override
        public void shareImage(Activity activity, String imgUrl, int inviteType, Callback callback) {
            // With a null callback no listener is registered, but the share screen still opens.
            // Only a successful share reaches the callback; cancel and failure do nothing.
            if (callback != null) {
                ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
                    @Override
                    public void onShareSuccess(String tag) {
                        callback.sendResult();
                    }

                    @Override
                    public void onShareCancel(String tag) {

                    }

                    @Override
                    public void onShareFail(String tag) {

                    }
                };
                ShareManager.getInstance().addShareCallback(shareCallback);
            }
            // ShareActivity gets the image url as "imgUrl" and the invite type as "type".
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra("imgUrl", imgUrl);
            intent.putExtra("type", inviteType);
            activity.startActivity(intent);
        }

        @Override
        public void toAuth(Activity activity) {
            // Auth opens with request code 1011 only after requestAuthInfo runs its completion
            // runnable.
            RealNameAuth.requestAuthInfo(() -> RealNameAuth.toAuth(activity, 1011));
        }

        @Override
        public void toLogin(Activity activity, int requestCode) {
            // A fast repeat tap returns without opening any login screen.
            if (AppRouter.isFastDoubleClick()) return;

            // Live screens get the login dialog through startActivityForResult with the caller's
            // request code. All other screens go through AppRouter.toLogin.
            if (activity instanceof LiveBaseActivity) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginDialogActivity.class);
                activity.startActivityForResult(intent, requestCode);
            } else {
                AppRouter.toLogin(activity, requestCode);
            }
        }

        @Override
        public void toMain(Activity activity, String tab, String subTab) {
            // For example, "tab_message" becomes "message", and a tab without the prefix is passed
            // on unchanged.
            if (!TextUtils.isEmpty(tab) && tab.startsWith("tab_")) {
                tab = tab.replace("tab_", "");
            }
            // instanceof and isEmpty are combined before the ternary. If the caller is already
            // MainActivity and no subTab is given, the task is cleared and restarted; otherwise
            // the existing home screen is brought to the front.
            int flag = activity instanceof MainActivity && TextUtils.isEmpty(subTab) ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK : Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
            ARouter
                    .getInstance()
                    .build("/home/tab")
                    .withString("tab", tab)
                    .withString("subTab", subTab)
                    .withFlags(flag)
                    .navigation(activity);
        }

        @Override
        public void toShare(Activity activity, CommonVideo commonVideo, String source, int type) {
            AppRouter.toShareVideo(activity, commonVideo, source, type);
        }

        @Override
        public void toUserPage(Activity activity, User user, String source, int feedType) {
            AppRouter.toUserPage(activity, user, source, feedType);
        }
    }
}
