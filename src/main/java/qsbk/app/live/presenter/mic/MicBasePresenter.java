/*
 * Holds the mic-link state shared by mic presenters: the linked peer, the link type, the channel,
 * a uid-to-SurfaceView map, and the canvas, bitrate and frame-rate settings. Connection work is
 * passed to a StreamMediaPresenter. That presenter must be bound through bindStreamMediaPresenter
 * before initMicConnect, isMicConnecting or closeMicConnect run, and it must implement
 * MicConnector. closeMicConnect resets the local state and posts the clearing of the remote video
 * container, which removeSurfaceRunnable can cancel before it runs.
 */
package qsbk.app.live.presenter.mic;

import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.live.R;
import qsbk.app.live.presenter.LivePresenter;
import qsbk.app.live.presenter.stream.MicConnector;
import qsbk.app.live.presenter.stream.StreamMediaPresenter;
import qsbk.app.live.ui.LivePushActivity;

public abstract class MicBasePresenter extends LivePresenter {
    protected StreamMediaPresenter mStreamMediaPresenter;
    protected LivePushActivity mLivePushActivity = null;
    protected volatile boolean isInPkMode = false;
    protected String mMicChannel = "";
    protected User mMicUser = null;
    /**
     * Stays 0 while no link is open; subclasses store the link operation here on connect, and
     * closeMicConnect resets it to 0.
     */
    protected int mMicConnectType = 0; //最近连接麦上麦下类型
    protected final HashMap<Integer,SurfaceView> mUidsList = new HashMap<>();  // Uid-SurfaceView映射表

    //连麦设置
    protected int canvasWidth = 450;                 // 连麦画布宽度
    protected int canvasHeight = 400;               // 连麦画布高度
    protected int videoBitrate = 800;               // 主播画面比特率
    protected int videoFrameRate = 15;              // 主播画面帧率

    protected MicBasePresenter(FragmentActivity activity) {
        super(activity);
        // Any other activity leaves mLivePushActivity null.
        if (activity instanceof LivePushActivity)
            mLivePushActivity = (LivePushActivity)activity;
    }

    protected MicConnector getStreamMediaMicPresenter() {
        // The cast throws ClassCastException if the bound presenter does not implement
        // MicConnector; with nothing bound, the result is null and callers fail on use.
        return (MicConnector) mStreamMediaPresenter;
    }

    protected void initMicConnect() {
        getStreamMediaMicPresenter().initMicConnect();
    }



    public void setMicChannel(String channel) {
        mMicChannel = channel;
    }

    /**
     * 更新pkConf
     */
    public void updateLiveTranscoding(JSONObject obj) {
        // Without pkConf all four settings stay as they are, and each missing key keeps its
        // current value; for example {"pkConf":{"w":720}} changes only canvasWidth to 720.
        JSONObject pkConf = obj.optJSONObject("pkConf");
        if (pkConf != null) {
            canvasWidth = pkConf.optInt("w", canvasWidth);
            canvasHeight = pkConf.optInt("h", canvasHeight);
            videoBitrate = pkConf.optInt("vbr", videoBitrate);
            videoFrameRate = pkConf.optInt("vfr", videoFrameRate);
        }
    }


    public boolean isMicConnecting() {
        return getStreamMediaMicPresenter().isMicConnecting();
    }

    public void closeMicConnect() {
        getStreamMediaMicPresenter().closeMicConnect();
        mMicConnectType = 0;
        mMicUser = null;
        mUidsList.clear();
        // Posted rather than done inline, so a caller can still cancel the removal through
        // removeSurfaceRunnable.
        postDelayed(mRunnableRemoveSurface);
    }

    private final Runnable mRunnableRemoveSurface = new Runnable() {
        @Override
        public void run() {
            mSurfaceViewContainer1.removeAllViews();
        }
    };
    /**
     * Field initializers run after the LivePresenter constructor returns, so this lookup happens
     * during construction, before the subclass constructor body.
     */
    protected FrameLayout mSurfaceViewContainer1 = findViewById(R.id.surfaceViewContainer1);

    public void removeSurfaceRunnable() {
        removeDelayed(mRunnableRemoveSurface);
    }

    public void bindStreamMediaPresenter(StreamMediaPresenter streamMediaPresenter) {
        mStreamMediaPresenter = streamMediaPresenter;
    }
}
