/*
 * Abstract base for presenters that run the stream media of a live activity. It keeps local camera
 * and audio flags, mirrors the audio flag into LiveData, and holds the mic type, the remote camera
 * flag, the mic channel and an optional render presenter. Subclasses supply init and deInit, and
 * deInit runs whenever the presenter is detached.
 */
package qsbk.app.live.presenter.stream;

import android.view.TextureView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import app.core.stat.StatManager;
import qsbk.app.live.presenter.BasePresenter;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.StreamMediaActivity;
import qsbk.app.live.ui.ovo.OvoAnchorActivity;

public abstract class StreamMediaPresenter extends BasePresenter{
    public static final String TAG = "StreamMediaPresenter";
    public boolean mLocalCameraOpen = true;
    public boolean mLocalAudioOpen = true;
    /**
     * Starts from the initial audio flag (true); enableAudio keeps the field and this value in
     * step.
     */
    public MutableLiveData<Boolean> audioOpenLiveData = new MutableLiveData<>(mLocalAudioOpen);
    protected StreamMediaActivity mActivity;
    protected int mMicType = 3;
    public boolean mRemoteCameraOpen = false;
    protected String mMicChannel;
    @Nullable
    protected ByteDanceRenderPresenter mRenderPresenter;

    public StreamMediaPresenter(FragmentActivity activity) {
        super(activity);
        // Any other activity leaves mActivity null, in which case isAnchor returns false.
        if (activity instanceof StreamMediaActivity) {
            mActivity = (StreamMediaActivity) activity;
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        deInit();
    }

    public abstract void init(TextureView textureView, StreamListener listener);

    public abstract void deInit();

    public void enableAudio(boolean enabled) {
        mLocalAudioOpen = enabled;
        // postValue delivers the value later on the main thread, so observers can briefly see the
        // old state while the field is already updated.
        audioOpenLiveData.postValue(enabled);
    }

    protected boolean isAnchor() {
        return mActivity instanceof OvoAnchorActivity
                || mActivity instanceof LivePushActivity;
    }

    protected void onEventStat(String eventId, Object first, Object second, Object third) {
        StatManager.onEvent(eventId, first, second, third);
    }

    public void bindRenderPresenter(ByteDanceRenderPresenter presenter) {
        mRenderPresenter = presenter;
    }
}
