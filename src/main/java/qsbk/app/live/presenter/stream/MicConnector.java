/*
 * Contract for opening, initialising, closing and querying a mic connection to an anchor.
 */
package qsbk.app.live.presenter.stream;

public interface MicConnector {
    void openMicConnect(int micType, String anchorId, String anchorCameraId, String anchorChannelId);

    void closeMicConnect();

    void initMicConnect();

    boolean isMicConnecting();
}
