/*
 * Draws one mic seat of an audio room. The seat number comes from an XML attribute; position 0
 * shows an icon instead of a number. The seat shows the occupant's avatar, name and gift count, a
 * mute icon, and a voice wave. Emoji messages are queued and played one at a time in a frame view,
 * and the view's visibility acts as the busy flag. When an animation ends, a result picture, if
 * present, is shown for 3 seconds and the message is passed on to the host LiveBaseActivity, and
 * then the next message plays. onUpdate fills the seat, and reset returns it to the empty state,
 * including clearing the queue.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.GiftResDownloadStore;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAudioRoomMic;
import qsbk.app.live.model.LiveAudioRoomMicExpressMessage;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.ui.LiveBaseActivity;

public class AudioMicView extends ConstraintLayout {
    private AudioWaveView viewAudioMicWave;
    private SimpleDraweeView ivAudioMicAvatar;
    private ImageView ivAudioMicMute;
    private LinearLayout llAudioMicInfo;
    private TextView tvAudioMicName;
    private FrameAnimationView ivAudioMicFrame;
    private LinearLayout llAudioMicGift;
    private TextView tvAudioMicGift;
    private TextView tvAudioMicPosition;
    private LiveBaseActivity mActivity;
    private LiveRoomUser mLiveUser;

    /**
     * Holds pending emoji messages. They are added in onShowEmojiAnim and taken one at a time in
     * nextEmojiAnim.
     */
    private LinkedBlockingDeque<LiveAudioRoomMicExpressMessage> mExpressMessages = new LinkedBlockingDeque<>();
    private int mPosition;

    public AudioMicView(Context context) {
        this(context, null);
    }

    public AudioMicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioMicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view must be inflated with a LiveBaseActivity context, or this cast throws. The
        // activity is later used for posting delays and receiving messages.
        mActivity = (LiveBaseActivity) context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AudioMicView, 0, 0);
        // A missing attribute gives 0. The number badge and the position label both treat 0 as
        // having no seat number.
        mPosition = typedArray.getInteger(R.styleable.AudioMicView_position, 0);
        typedArray.recycle();

        View view = View.inflate(getContext(), R.layout.audio_mic_view, this);

        viewAudioMicWave = view.findViewById(R.id.view_audio_mic_wave);
        ivAudioMicAvatar = view.findViewById(R.id.iv_audio_mic_avatar);
        ivAudioMicMute = view.findViewById(R.id.iv_audio_mic_mute);
        llAudioMicInfo = view.findViewById(R.id.ll_audio_mic_info);
        tvAudioMicName = view.findViewById(R.id.tv_audio_mic_name);
        ivAudioMicFrame = view.findViewById(R.id.iv_audio_mic_frame);
        llAudioMicGift = view.findViewById(R.id.ll_audio_mic_gift);
        tvAudioMicGift = view.findViewById(R.id.tv_audio_mic_gift);
        tvAudioMicPosition = view.findViewById(R.id.tv_audio_mic_position);

        ImageView ivNum = view.findViewById(R.id.iv_audio_mic_num);
        TextView tvNum = view.findViewById(R.id.tv_audio_mic_num);
        // For position 3 the badge shows the text "3". For 0 the image badge is shown instead.
        if (mPosition > 0) {
            tvNum.setText(String.valueOf(mPosition));
            tvNum.setVisibility(VISIBLE);
            ivNum.setVisibility(GONE);
        } else {
            tvNum.setVisibility(GONE);
            ivNum.setVisibility(VISIBLE);
        }
        // Starts the seat in the empty state so the views do not keep their layout defaults.
        reset();
    }

    private void nextEmojiAnim() {
        // poll returns null on an empty queue, which ends the play-next chain.
        LiveAudioRoomMicExpressMessage message = mExpressMessages.poll();
        if (message != null) {
            playEmojiAnim(message);
        }
    }

    private void playEmojiAnim(LiveAudioRoomMicExpressMessage message) {
        long emojiId = message.getId();
        // An id of 0 or below has no frames to play, so the message is dropped and the queue moves
        // on.
        if (emojiId > 0) {
            ivAudioMicFrame.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivAudioMicFrame.disableChangedByWindowFocus();
            // Frames are loaded from downloaded gift resources, found by the "express_" prefix and
            // the emoji id.
            ivAudioMicFrame.setFramesInSdCard(GiftResDownloadStore.instance().getGiftResPath("express_", emojiId));
            ivAudioMicFrame.loop(false);
            ivAudioMicFrame.enableCache(true);

            ivAudioMicFrame.setAnimationListener(new FrameAnimationView.AnimationListener() {
                private void showResultAndNext(final LiveAudioRoomMicExpressMessage message) {
                    ivAudioMicFrame.setVisibility(GONE);
                    // Sets filter to false before handing the message to the activity's
                    // receive-and-refresh path.
                    message.filter = false;
                    mActivity.receiveMessageAndRefreshUI(message);
                    nextEmojiAnim();
                }

                private void hideAndPlayNext() {
                    ivAudioMicFrame.setVisibility(GONE);
                    nextEmojiAnim();
                }

                @Override
                public void onStart() {
                    ivAudioMicFrame.setVisibility(VISIBLE);
                }

                @Override
                public void onEnd() {
                    String resultPicUrl = message.getResultPic();
                    // With a result picture, it replaces the last frame for 3000 ms before the
                    // message is forwarded. Without one, the view hides after 500 ms and nothing
                    // is forwarded.
                    if (!TextUtils.isEmpty(resultPicUrl)) {
                        ivAudioMicFrame.setImageURI(resultPicUrl);
                        mActivity.postDelayed(() -> showResultAndNext(message), 3000);
                    } else {
                        mActivity.postDelayed(() -> hideAndPlayNext(), 500);
                    }
                }
            });
            ivAudioMicFrame.play();
        } else {
            nextEmojiAnim();
        }
    }

    public LiveRoomUser getLiveUser() {
        return mLiveUser;
    }

    public int getPosition() {
        return mPosition;
    }

    public void hideMicWave() {
        viewAudioMicWave.hide();
    }

    public boolean isMute() {
        // Mute state is read from the mute icon's visibility rather than from a separate field.
        return ivAudioMicMute.getVisibility() == VISIBLE;
    }

    public void micWave(boolean sound) {
        // A muted seat never shows the wave, even when sound is reported.
        if (ivAudioMicMute.getVisibility() == VISIBLE) {
            hideMicWave();
        } else {
            viewAudioMicWave.setAnim(sound);
        }
    }

    public void mute(boolean mute) {
        if (mute) {
            ivAudioMicMute.setVisibility(VISIBLE);
            hideMicWave();
        } else {
            ivAudioMicMute.setVisibility(GONE);
        }
    }

    public void onShowEmojiAnim(LiveAudioRoomMicExpressMessage message) {
        mExpressMessages.add(message);
        AppHelper.getInstance().getImageProvider().prefetchToBitmapCache(mActivity, message.getResultPic());
        // Starts playback only when no animation is showing. Otherwise the running animation's end
        // callback plays this message later. The result picture is prefetched above so it is ready
        // when the animation ends.
        if (ivAudioMicFrame.getVisibility() != VISIBLE) {
            // 播放动效
            nextEmojiAnim();
        }
    }

    public void onUpdate(LiveAudioRoomMic micObj) {
        // A null mic object or a mic without a user means the seat is empty, so it is reset.
        if (micObj != null && micObj.user != null) {
            mLiveUser = micObj.user;
            // The mute icon shows whenever the mic is not open.
            mute(!micObj.isMicOpen());

            tvAudioMicPosition.setVisibility(GONE);
            llAudioMicInfo.setVisibility(VISIBLE);
            llAudioMicGift.setVisibility(VISIBLE);
            tvAudioMicName.setText(micObj.user.getName());
            updateGift(micObj.coupon);

            ivAudioMicAvatar.setImageURI(micObj.user.getAvatar());
        } else {
            reset();
        }
    }

    public void reset() {
        mLiveUser = null;
        if (mExpressMessages != null) {
            // Discards queued emojis so a new occupant does not see the previous occupant's
            // animations. An animation that is already playing is not stopped here.
            mExpressMessages.clear();
        }
        mute(false);
        hideMicWave();
        tvAudioMicPosition.setVisibility(VISIBLE);
        llAudioMicInfo.setVisibility(GONE);
        llAudioMicGift.setVisibility(GONE);

        // For position 2, the label is the audio_room_mic string formatted with 2. Position 0
        // leaves the label blank.
        if (mPosition > 0) {
            tvAudioMicPosition.setText(getContext().getString(R.string.audio_room_mic, mPosition));
        } else {
            tvAudioMicPosition.setText("");
        }

        ivAudioMicAvatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.audio_mic_avatar_default));
    }

    public void updateGift(long ticket) {
        // The ticket count is shown as a plain decimal number, with no unit or grouping.
        tvAudioMicGift.setText(String.valueOf(ticket));
    }
}
