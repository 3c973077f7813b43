package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.View;

import qsbk.app.core.model.User;
import qsbk.app.live.R;
import qsbk.app.live.widget.live.LiveEndDialog;

/**
 * Tells a listener that the audio room has ended, with the room's cover and caption; the button
 * leaves the room.
 */
public class AudioRoomEndDialog extends LiveEndDialog {

    public AudioRoomEndDialog(Context context, User user, View.OnClickListener confirmClickListener, long roomId) {
        super(context, user, confirmClickListener, roomId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_audio_room_end_dialog;
    }

    @Override
    protected void initData() {
        super.initData();
        tvTitle.setText(R.string.audio_room_ended);
    }
}
