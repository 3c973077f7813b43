/*
 * Base activity for the live-stream screens. It chooses a stream presenter from the concrete
 * subclass type, binds a shared render presenter to it, and records whether the activity is
 * stopped. Presenter setup runs from both onCreate and initView, and null checks make the second
 * call do nothing. Subclasses provide the room id and decide whether to intercept taps.
 */
package qsbk.app.live.ui;

import android.os.Bundle;

import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;
import qsbk.app.live.presenter.stream.StreamMediaPresenter;
import qsbk.app.live.presenter.stream.trtc.TRTCAudioStreamMediaPresenter;
import qsbk.app.live.presenter.stream.trtc.TRTCLivePullStreamMediaPresenter;
import qsbk.app.live.presenter.stream.trtc.TRTCLivePushFakePresenter;
import qsbk.app.live.presenter.stream.trtc.TRTCLivePushStreamMediaPresenter;
import qsbk.app.live.presenter.stream.trtc.TRTCOvoPullStreamMediaPresenter;
import qsbk.app.live.presenter.stream.trtc.TRTCOvoPushStreamMediaPresenter;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.ovo.OvoAnchorActivity;
import qsbk.app.live.ui.ovo.OvoUserActivity;

public abstract class StreamMediaActivity extends BaseActivity {
    protected StreamMediaPresenter mStreamMediaPresenter;
    public ByteDanceRenderPresenter mRenderPresenter;
    /**
     * Set between onStop and the next onStart.
     */
    public boolean isOnStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so LiveHelper can stop another living activity before this
        // one builds its views.
        LiveHelper.stopLivingActivity();

        super.onCreate(savedInstanceState);

        // initView calls the same method. The null guards inside it mean whichever call runs first
        // creates the presenters, and the later call leaves them as they are.
        initStreamMediaPresenter();
    }

    @Override
    protected void initView() {
        initStreamMediaPresenter();
    }

    private void initStreamMediaPresenter() {
        if (mRenderPresenter == null) {
            mRenderPresenter = new ByteDanceRenderPresenter(this);
        }
        if (mStreamMediaPresenter == null) {
            // The render presenter exists by this point because it is created just above, so
            // binding always receives a non-null value.
            mStreamMediaPresenter = createStreamMediaPresenter();
            mStreamMediaPresenter.bindRenderPresenter(mRenderPresenter);
        }
    }

    /**
     * The order of the checks matters: the first matching subclass wins, and any other activity
     * falls through to the pull presenter. In the test environment, a push activity gets the fake
     * push presenter instead of the real one.
     */
    protected StreamMediaPresenter createStreamMediaPresenter() {
        if (this instanceof OvoAnchorActivity) {
            return new TRTCOvoPushStreamMediaPresenter(this);
        } else if (this instanceof OvoUserActivity) {
            return new TRTCOvoPullStreamMediaPresenter(this);
        } else if (this instanceof LivePushActivity) {
            if (DomainConfig.isInTestEnvironment()) {
                return new TRTCLivePushFakePresenter(this);
            }
            return new TRTCLivePushStreamMediaPresenter(this);
        } else if (this instanceof AudioRoomActivity) {
            return new TRTCAudioStreamMediaPresenter(this);
        } else {
            return new TRTCLivePullStreamMediaPresenter(this);
        }
    }

    public String getRoundId() {
        // Gives the room id in decimal, so a room id of 12345 becomes "12345".
        return String.valueOf(getRoomId());
    }

    public abstract long getRoomId();

    public abstract boolean onInterceptTapPressed();


    @Override
    protected void onStart() {
        super.onStart();
        isOnStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
