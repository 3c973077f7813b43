/*
 * Connects a render presenter to TRTC's local video pipeline. GL context creation initialises the
 * presenter and reports an init error if it did not come up. Each frame is drawn from the source
 * texture into the destination texture. GL context teardown de-initialises the presenter unless it
 * is already finishing. Whenever processing is skipped or fails, the source texture id is copied
 * into dst, so the frame goes on unprocessed.
 */
package qsbk.app.live.presenter.stream.trtc;

import android.opengl.GLES20;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;

public class LocalVideoFrameProcessor implements TRTCCloudListener.TRTCVideoFrameListener {
    private ByteDanceRenderPresenter mRenderPresenter;

    public LocalVideoFrameProcessor(ByteDanceRenderPresenter renderPresenter) {
        mRenderPresenter = renderPresenter;
    }

    @Override
    public void onGLContextCreated() {
        RemixLogger.d("StreamMediaPresenter", "onGLContextCreated");
        if (mRenderPresenter != null) {
            mRenderPresenter.init();
        }

        // Checked after init() so that a failed init fires the presenter's error listener.
        if (mRenderPresenter != null && !mRenderPresenter.isInited()) {
            mRenderPresenter.notifyInitError();
        }
    }

    @Override
    public void onGLContextDestory() {
        RemixLogger.d("StreamMediaPresenter", "onGLContextDestroy");
        if (mRenderPresenter != null && !mRenderPresenter.isFinishing()) {
            mRenderPresenter.deInit();
        }
    }

    @Override
    public int onProcessVideoFrame(TRTCCloudDef.TRTCVideoFrame src, TRTCCloudDef.TRTCVideoFrame dst) {
        if (mRenderPresenter != null && mRenderPresenter.isInited() && !mRenderPresenter.isFinishing()) {
            mRenderPresenter.fireEffects();
            boolean ret = mRenderPresenter.processTexture(src.texture.textureId, dst.texture.textureId, src.width, src.height, src.rotation, src.timestamp);
            if (!ret) {
                RemixLogger.e("StreamMediaPresenter", "onProcessVideoFrame processTexture failed");
                // Passing the source texture through keeps the frame visible, just without
                // effects.
                dst.texture.textureId = src.texture.textureId;
            } else {
                // Resets the framebuffer binding to the default (0) before control returns to the
                // SDK.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        } else if (mRenderPresenter != null && !mRenderPresenter.isInited()) {
            // Not inited yet, so the frame passes through. If the presenter is inited but
            // finishing, dst is left as the SDK supplied it.
            dst.texture.textureId = src.texture.textureId;
        }

        return 0;
    }

    /**
     * Drops the presenter, so every later callback skips its presenter branches.
     */
    public void release() {
        mRenderPresenter = null;
        RemixLogger.d("StreamMediaPresenter", "releaseLocalVideoProcessListener");
    }
}
