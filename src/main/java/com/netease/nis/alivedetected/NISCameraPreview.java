package com.netease.nis.alivedetected;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.netease.nis.alivedetected.camera.CameraPreview;

/**
 * Stand-in for the face-liveness SDK's preview view, which no registry serves: it shows the
 * front camera through CameraPreview and hands frames to no detector.
 */
public class NISCameraPreview extends CameraPreview {

    public NISCameraPreview(Context context) {
        super(context);
    }

    public NISCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NISCameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSurfaceCreated() {
    }

    @Override
    protected void onPreviewFrame(Camera camera, byte[] data, int width, int height) {
    }

    @Override
    protected void onStartPreview() {
    }

    @Override
    protected void onSurfaceDestroyed() {
    }
}
