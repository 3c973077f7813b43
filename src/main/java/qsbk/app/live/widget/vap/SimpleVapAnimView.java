/*
 * Wraps the vap animation view so that layouts can choose a scale type, callers can play a file by
 * resource name or path, and one outer listener hears about completion on the UI thread. init maps
 * the android:scaleType attribute, applies the scale type and installs an internal listener. That
 * listener reports layout sizes once the video config is known, forwards completion to the outer
 * listener, and on failure logs and records a stat event. The last requested path or asset name is
 * kept for those logs.
 */
package qsbk.app.live.widget.vap;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;

import app.core.stat.StatManager;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.beauty.ResourcePaths;

public class SimpleVapAnimView extends AnimView {

    public static final String TAG = "SimpleVapAnimView";

    private DefaultVapAnimListener mOuterVapAnimListener;
    private String mAnimRes;
    private ScaleType mScaleType = ScaleType.FIT_XY;

    public SimpleVapAnimView(Context context) {
        this(context, null);
    }

    public SimpleVapAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleVapAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // init runs inside the constructor, so a subclass override runs before that subclass's own
        // field initializers.
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        // Map android:scaleType from the layout to the vap scale type
        if (attrs != null) {
            // A value of -1 means the attribute is absent, and FIT_XY stays in effect.
            int scaleType = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "scaleType", -1);
            if (scaleType >= 0) {
                // The attribute's integer matches the ordinal of ImageView.ScaleType, so fitXY is
                // 1 and maps to FIT_XY. Any type other than the three handled here throws while
                // the view is being constructed.
                ImageView.ScaleType scaleTypeValue = ImageView.ScaleType.values()[scaleType];
                if (scaleTypeValue == ImageView.ScaleType.FIT_XY) {
                    mScaleType = ScaleType.FIT_XY;
                } else if (scaleTypeValue == ImageView.ScaleType.FIT_CENTER) {
                    mScaleType = ScaleType.FIT_CENTER;
                } else if (scaleTypeValue == ImageView.ScaleType.CENTER_CROP) {
                    mScaleType = ScaleType.CENTER_CROP;
                } else {
                    throw new RuntimeException("vap scale type only supports [FIT_XY, FIT_CENTER, CENTER_INSIDE]");
                }
            }
        }

        setScaleType(mScaleType);

        setAnimListener(new DefaultVapAnimListener() {

            private void notifyAnimComplete() {
                mOuterVapAnimListener.onVideoComplete();
            }

            private void updateAnimLayout(AnimConfig config) {
                onUpdateAnimViewLayout(config);
            }

            private void showDebugToast(int code, String msg) {
                ToastUtils.Short("DEBUG：" + mAnimRes + " -> (" + code + ") " + msg);

            }

            @Override
            public boolean onVideoConfigReady(AnimConfig config) {
                // Posted so the layout hook runs on the view's UI thread; the config result still
                // comes from super.
                post(() -> updateAnimLayout(config));
                return super.onVideoConfigReady(config);
            }

            @Override
            public void onVideoComplete() {
                super.onVideoComplete();

                // 动画播放完成，在主线程通知外部监听
                if (mOuterVapAnimListener != null) {
                    post(this::notifyAnimComplete);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                super.onFailed(code, msg);
                RemixLogger.d(TAG, mAnimRes + " -> onFailed code:" + code + ", msg:" + msg);
                StatManager.onEvent("vap_play_failed", mAnimRes, code, msg);
            }
        });
    }

    /**
     * Hook run on the UI thread once the video config is ready. The base version only logs the
     * scale type and the video and view sizes, and subclasses can override it.
     */
    protected void onUpdateAnimViewLayout(AnimConfig config) {
        RemixLogger.d(TAG, "onUpdateAnimViewLayout scaleType=" + mScaleType + ", videoWidth=" + config.getVideoWidth()
            + ", videoHeight=" + config.getHeight() + ", viewWidth: " + getWidth() + ", viewHeight: " + getHeight());
    }

    /**
     * Only one outer listener is held, so a new call replaces any earlier one.
     */
    public void setVapAnimCompleteListener(DefaultVapAnimListener vapAnimCompleteListener) {
        mOuterVapAnimListener = vapAnimCompleteListener;
    }

    @Deprecated
    public void startPlayAssetsAnim(String animRes) {
        RemixLogger.d(TAG, "startPlayAssetsAnim " + animRes);
        mAnimRes = animRes;
        if (!TextUtils.isEmpty(animRes)) {
            AssetManager assetManager = AppHelper.getInstance().getAppContext().getAssets();
            startPlay(assetManager, animRes);
        }
    }

    /**
     * Turns an animation resource name into a file path through ResourcePaths and plays that file.
     */
    public void startPlayInnerAnim(String animRes) {
        startPlaySdcardAnim(ResourcePaths.getVapPath(animRes));
    }

    public void startPlaySdcardAnim(String vapPath) {
        RemixLogger.d(TAG, "startPlaySdcardAnim " + vapPath);
        // The path is recorded before the empty check, so an empty path replaces the previous name
        // but starts nothing.
        mAnimRes = vapPath;
        if (!TextUtils.isEmpty(vapPath)) {
            File file = new File(vapPath);
            startPlay(file);
        }
    }
}
