/*
 * Shows the front camera's live preview on a surface and passes each frame to subclasses.
 * surfaceCreated only calls the subclass hook, so startPreview must be called separately. On first
 * use it opens and configures the camera; on later calls it restarts the camera. surfaceDestroyed
 * releases the camera through stopPreview. The camera and its parameters are shared across
 * methods, and frames are passed on with the preview size stored at open time.
 */
package com.netease.nis.alivedetected.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public abstract class CameraPreview extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private SurfaceHolder holder;

    private Camera camera;
    private Camera.Parameters parameters;

    /**
     * Frame format given to subclasses. It starts as NV21 and is replaced by the camera's reported
     * preview format once the camera opens.
     */
    protected int previewFormat = ImageFormat.NV21;

    /**
     * True until the first surfaceChanged call, which is skipped; later calls restart the preview
     * on the current surface.
     */
    private boolean firstSurfaceChange = true;

    public CameraPreview(Context context) {
        super(context);
        initHolder();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHolder();
    }

    private void initHolder() {
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Finds the first front-facing camera and opens it. It then sets the display orientation from
     * the screen rotation, picks a preview size for this view, and attaches the frame callback and
     * surface. It returns null only when opening throws. If no front camera exists, cameraId stays
     * -1 and is passed to Camera.open unchanged.
     */
    private Camera openFrontCamera() {
        int cameraCount = 0;
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }

        try {
            camera = Camera.open(cameraId);
            Log.d("CameraPreview", "frontCameraId:" + cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e("CameraPreview", "open camera failed:" + e.getMessage());
            return null;
        }

        // The view's context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) getContext();
        Camera origCamera = camera;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;

            case Surface.ROTATION_90:
                degrees = 90;
                break;

            case Surface.ROTATION_180:
                degrees = 180;
                break;

            case Surface.ROTATION_270:
                degrees = 270;
                break;

        }

        int result = 0;
        // Front cameras are mirrored, so the angle is inverted. Sensor orientation 270 at rotation
        // 0 gives temp 270 and result 90; at rotation 90, temp is 0 and result 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int temp = info.orientation + degrees;
            temp %= 360;
            result = (360 - temp) % 360;
        } else {
            result = ((info.orientation - degrees) + 360) % 360;
        }

        Log.e("preview", "result is" + result);
        origCamera.setDisplayOrientation(result);
        parameters = camera.getParameters();
        Camera.Size size = CameraSizeUtil.getOptimalPreviewSize(parameters.getSupportedPreviewSizes(),
                getMeasuredWidth(), getMeasuredHeight());

        Log.d("CameraPreview", "surfaceview width:" + getWidth() + " surfaceview height:" + getHeight()
                + " choose width:" + size.width + " choose height:" + size.height);

        // 设置预览分辨率
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);

        // Read back after setParameters, so previewFormat holds the format the camera reports.
        previewFormat = parameters.getPreviewFormat();
        camera.setPreviewCallback(this);

        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("CameraPreview", "setPreviewDisplay failed:" + e.getMessage());
        }

        return camera;
    }

    protected abstract void onSurfaceCreated();

    protected abstract void onPreviewFrame(Camera camera, byte[] data, int width, int height);

    protected abstract void onStartPreview();

    protected abstract void onSurfaceDestroyed();

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Width and height come from the parameters stored at open time, not from the camera
        // passed in.
        onPreviewFrame(camera, data, parameters.getPreviewSize().width, parameters.getPreviewSize().height);
    }

    public void startPreview() {
        Log.d("CameraPreview", "==============startPreview==============");
        // The first call opens the camera; if that fails no preview starts, but onStartPreview
        // still runs. Later calls only stop and restart the open camera.
        if (camera == null) {
            camera = openFrontCamera();
            if (camera != null) {
                camera.startPreview();
            }
        } else {
            camera.stopPreview();
            camera.startPreview();
        }
        onStartPreview();
    }

    public void stopPreview() {
        Log.d("CameraPreview", "==============stopPreview==============");
        if (camera != null) {
            camera.stopPreview();
            // The callback is cleared before release so no frame reaches this view from a released
            // camera. Nulling the field lets the next startPreview reopen it.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.d("CameraPreview", "==============surfaceChanged==============");

        if (firstSurfaceChange) {
            firstSurfaceChange = false;
            return;
        }

        if (this.holder.getSurface() == null) {
            return;
        }

        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
        try {
            // Reattaches the surface and frame callback before restarting, since the surface
            // behind the holder may have changed.
            if (camera != null) {
                camera.setPreviewDisplay(this.holder);
                camera.setPreviewCallback(this);
                camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("CameraPreview", "==============surfaceCreated==============");

        onSurfaceCreated();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("CameraPreview", "==============surfaceDestroyed==============");

        // The camera is released before the subclass hook runs.
        stopPreview();
        onSurfaceDestroyed();
    }


}
