/*
 * Contract for opening, closing and switching the camera and reacting to its changes.
 */
package qsbk.app.live.presenter.stream;

public interface CameraController {

    boolean isCameraEnabled();

    void openCamera();

    void closeCamera();

    void switchCamera();

    void onCameraStatusChanged();

    void onCameraParamsChanged();

    void onResume();
}
