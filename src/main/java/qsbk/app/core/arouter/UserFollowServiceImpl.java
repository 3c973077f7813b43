/*
 * Switches the follow state by posting to either the follow or the unfollow endpoint, chosen from
 * the user's current follow flag. On success it shows a toast and then forwards the response to
 * the caller's callback. The request is tied to the attached activity's lifecycle when that
 * activity is a LifecycleOwner; otherwise no owner is passed.
 */
package qsbk.app.core.arouter;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;

@Route(path = "/mremix/service/follow")
public class UserFollowServiceImpl implements UserFollowService {
    @Override
    public void followOrCancel(User user,
                               RequestBuilder.PreExecuteConsumer onPreExecuted,
                               RequestBuilder.ResponseConsumer onResponse,
                               RequestBuilder.ErrorConsumer onError,
                               RequestBuilder.FinishConsumer onFinished) {
        // A null user makes the call do nothing, and no callback is invoked, not even onFinished.
        if (user == null) {
            return;
        }
        // Captured once before the request, so the success toast matches the action that was sent
        // even if the user object changes before the response arrives.
        final boolean isFollowing = user.isFollow();
        LifecycleOwner owner = null;
        Activity activity = AppHelper.getInstance().getAttachedActivity();
        if (activity instanceof LifecycleOwner) {
            owner = (LifecycleOwner) activity;
        }
        String url = isFollowing ? "https://service.example/user/unfollow" : "https://service.example/user/follow";
        Map<String, String> map = new HashMap<>();
        // The two endpoints expect differently prefixed parameter names: f_ for follow and unf_
        // for unfollow.
        if (!isFollowing) {
            map.put("f_source", user.getOriginStr());
            map.put("f_uid", user.getOriginIdStr());
        } else {
            map.put("unf_source", user.getOriginStr());
            map.put("unf_uid", user.getOriginIdStr());
        }
        RequestBuilder.url(url).method(Request.Method.POST)
                .lifecycle(owner)
                .params(map)
                .tag("user_follow")
                .onPreExecute(onPreExecuted)
                .onSuccess((RequestBuilder.ResponseConsumer) response -> {
                    ToastUtils.Short(isFollowing ? "取消关注成功" : "关注成功");
                    if (onResponse != null) onResponse.call(response);
                })
                .onFailed(onError)
                .onFinished(onFinished)
                .request();
    }

    @Override
    public void init(Context context) {

    }
}
