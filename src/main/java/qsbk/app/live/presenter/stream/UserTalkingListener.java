/*
 * Callback reporting when a given user starts or stops talking.
 */
package qsbk.app.live.presenter.stream;

public interface UserTalkingListener extends StreamListener{
    void onUserTalking(String userId, boolean start);
}
