// Stand-in for the VAP player's view (com.tencent.qgame.animplayer.AnimView). Plain: there is no video
// decoder, so nothing is shown. A start whose file is missing reports the player's file error;
// otherwise the animation starts and completes at once, each step reported to the listener on the
// main thread as the player does, so the code waiting for the end runs on.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.inter.OnResourceClickListener;
import com.tencent.qgame.animplayer.util.ALog;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AnimView extends FrameLayout {
    private static final String TAG = "AnimPlayer.AnimView";
    /** The player's error type for a file it cannot open. */
    public static final int REPORT_ERROR_TYPE_FILE_ERROR = 10007;

    private IAnimListener mAnimListener;
    private IFetchResource mFetchResource;
    private OnResourceClickListener mResourceClickListener;
    private ScaleType mScaleType = ScaleType.FIT_XY;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRunning;

    public AnimView(Context context) {
        super(context);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setAnimListener(IAnimListener animListener) {
        mAnimListener = animListener;
    }

    public void setFetchResource(IFetchResource fetchResource) {
        mFetchResource = fetchResource;
    }

    public void setOnResourceClickListener(OnResourceClickListener listener) {
        mResourceClickListener = listener;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void startPlay(File file) {
        if (file == null || !file.isFile() || !file.canRead()) {
            reportFailed("file can't read: " + file);
            return;
        }
        play();
    }

    public void startPlay(AssetManager assetManager, String assetsPath) {
        try (InputStream ignored = assetManager.open(assetsPath)) {
            play();
        } catch (IOException e) {
            reportFailed("asset can't read: " + assetsPath);
        }
    }

    public void stopPlay() {
        mRunning = false;
    }

    private void play() {
        ALog.INSTANCE.d(TAG, "startPlay (no decoder: completes at once)");
        mRunning = true;
        mHandler.post(() -> {
            IAnimListener listener = mAnimListener;
            if (listener != null) {
                listener.onVideoStart();
            }
            if (mRunning) {
                mRunning = false;
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }
            if (listener != null) {
                listener.onVideoDestroy();
            }
        });
    }

    private void reportFailed(String msg) {
        ALog.INSTANCE.e(TAG, msg);
        mHandler.post(() -> {
            if (mAnimListener != null) {
                mAnimListener.onFailed(REPORT_ERROR_TYPE_FILE_ERROR, msg);
            }
        });
    }
}
