/*
 * Refreshes the logged-in user's profile from the server, stores it in AccountManager and calls
 * the caller's callbacks around the request.
 */
package qsbk.app.remix.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponseExKt;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppHelper;

public final class UserInfoUpdater {
    public static void update(RequestBuilder.ResponseConsumer onSuccess) {
        update(onSuccess, null);
    }
    
    public static void update(RequestBuilder.ResponseConsumer onSuccess, RequestBuilder.FinishConsumer onFinished) {
        // When not logged in, no request is sent, but onFinished is still called.
        if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            RequestBuilder.url("https://api.videoapp.example/v1/user/%1$s", UserInfoHelper.getUserPlatformIdStr())
                    .isSilent(true)
                    .tag("user_info")
                    .onSuccess((RequestBuilder.ResponseConsumer) response -> {
                        // The caller's success callback runs before the user is parsed and stored,
                        // so it sees the response but not yet the updated account.
                        if (onSuccess != null) {
                            onSuccess.call(response);
                        }
                        User user = BaseResponseExKt.getResponse(response, "user", new TypeToken<User>() {
                        });
                        if (user != null) {
                            // Extras come from the separate extra field of the same response and
                            // are attached before the user is saved; a missing user leaves the
                            // stored account unchanged.
                            user.userExtras = BaseResponseExKt.getListResponse(response, "extra", new TypeToken<List<UserExtra>>() {
                            });
                            AccountManager.getInstance().setUser(user);
                        }
                    })
                    .onFinished(() -> {
                        if (onFinished != null) {
                            onFinished.call();
                        }
                    })
                    .request();
        } else if (onFinished != null) {
            onFinished.call();
        }
    }
}
