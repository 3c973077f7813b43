/*
 * Contract for starting, stopping, tuning and querying a push stream.
 */
package qsbk.app.live.presenter.stream;

public interface PushStreamer {
    void startPush(String roomId, String livePushUrl);

    void stopPush(boolean anchor);

    void updateVideoEncodeParam();

    boolean isPushing();
}
