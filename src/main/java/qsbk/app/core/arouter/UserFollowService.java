/*
 * Provider contract for switching whether the current user follows another user, with a callback
 * for each stage of the network request.
 */
package qsbk.app.core.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestBuilder;

public interface UserFollowService extends IProvider {
    void followOrCancel(User user,
                        RequestBuilder.PreExecuteConsumer onPreExecuted,
                        RequestBuilder.ResponseConsumer onResponse,
                        RequestBuilder.ErrorConsumer onError,
                        RequestBuilder.FinishConsumer onFinished);
}
