/*
 * Callbacks for stream error, buffering, connection and room entry events.
 */
package qsbk.app.live.presenter.stream;

public interface StreamStatusListener extends StreamListener{
    void onError();

    void onBuffering();

    void onConnect();

    void onEnterRoom();
}
