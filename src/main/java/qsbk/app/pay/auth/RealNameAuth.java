/*
 * Keeps the current user's real-name verification status and routes the user to the matching
 * verification screen. requestAuthInfo fetches code and manual from the server and stores them on
 * the user held by the user info provider. toAuth later reads those same two fields, so it
 * reflects the last stored fetch. It starts the chosen screen for a result, using the caller's
 * request code.
 */
package qsbk.app.pay.auth;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.pay.R;
import qsbk.app.pay.ui.auth.AuthAuditActivity;
import qsbk.app.pay.ui.auth.AuthFailManualActivity;
import qsbk.app.pay.ui.auth.AuthFailTimeLimitActivity;
import qsbk.app.pay.ui.auth.AuthNoticeActivity;
import qsbk.app.pay.ui.auth.AuthSuccessActivity;

public class RealNameAuth {

    /**
     * 请求实名认证状态并保存到当前用户，结束后执行 runnable
     */
    public static void requestAuthInfo(final Runnable runnable) {
        HttpClient.getInstance().get("https://api.app.example/v1/realnameverify/isverified_v2", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source", UserInfoHelper.getUserOriginStr());
                params.put("source_id", UserInfoHelper.getUserIdStr());
                return params;
            }

            // The runnable runs from the finish callback, not from onSuccess, so callers get it
            // even when no user is stored and nothing is saved. A null runnable is skipped.
            @Override
            public void  onFinished(){
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                int code = response.getSimpleDataInt("code");
                int manual = response.getSimpleDataInt("manual");

                // With no stored user, the fetched values are dropped. setUser writes the changed
                // user back, so later reads from the provider see the new code and manual.
                User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                if (user == null) {
                    return;
                }
                user.setVerifyCode(code, manual);
                AppHelper.getInstance().getUserInfoProvider().setUser(user);
            }
        }, "user_auth", true);
    }


    public static void toAuth(Activity activity, int requestCode) {
        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        if (user == null) {
            return;
        }
        // manual is checked first and overrides code. manual 3 opens AuthAuditActivity and manual
        // 6 opens AuthFailManualActivity, whatever code is.
        Intent intent = null;
        if (user.manual == 3) {
            intent = new Intent(activity, AuthAuditActivity.class);
        } else if (user.manual == 6) {
            intent = new Intent(activity, AuthFailManualActivity.class);
        } else {
            // For example, manual 0 with code 5 opens AuthFailTimeLimitActivity. Codes 0, 1, 4 and
            // 7 open the notice page with url and title extras. Any other code, such as 3 or 6,
            // leaves intent null, so nothing starts.
            switch (user.code) {
                case 0:
                case 1:
                case 4:
                case 7:
                    intent = new Intent(activity, AuthNoticeActivity.class);
                    intent.putExtra("url", "https://static.app.example/html/authen.html");
                    intent.putExtra("title", activity.getString(R.string.withdraw_auth_tips));
                    break;
                case 2:
                    intent = new Intent(activity, AuthSuccessActivity.class);
                    break;
                case 5:
                    intent = new Intent(activity, AuthFailTimeLimitActivity.class);
                    break;
            }
        }
        if(intent != null){
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
