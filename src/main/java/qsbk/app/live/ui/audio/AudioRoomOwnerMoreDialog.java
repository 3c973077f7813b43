/*
 * Owner's "more" menu in an audio room, with entries for the emcee list, the admin list and
 * closing the room; the admin entry is visible only when isEmcee is true. Each tap is handed to
 * the hosting AudioRoomActivity, and the menu then dismisses itself.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.View;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class AudioRoomOwnerMoreDialog extends BaseDialog implements View.OnClickListener {

    private boolean isEmcee;
    private long mRoomId;

    public AudioRoomOwnerMoreDialog(Context context, boolean isEmcee, long roomId) {
        super(context);
        this.isEmcee = isEmcee;
        this.mRoomId = roomId;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_room_owner_more;
    }

    @Override
    protected void initData() {
        findViewById(R.id.tv_more_admin).setVisibility(isEmcee ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_more_emcee).setOnClickListener(this);
        findViewById(R.id.tv_more_admin).setOnClickListener(this);
        findViewById(R.id.tv_more_close).setOnClickListener(this);
    }

    /**
     * An action runs only when the dialog's base context is an AudioRoomActivity; otherwise a tap
     * just closes the menu. Dismissal happens on every tap, after the chosen action has been
     * started.
     */
    @Override
    public void onClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        if (getBaseContext() instanceof AudioRoomActivity) {
            AudioRoomActivity activity = (AudioRoomActivity) getBaseContext();
            if (v.getId() == R.id.tv_more_emcee) {
                new AudioEmceeListDialog(getBaseContext(), mRoomId).show();
            }else if (v.getId() == R.id.tv_more_admin) {
                activity.showAdminList();
            }else if(v.getId() == R.id.tv_more_close){
                activity.onRequestCloseRoom();
            }
        }
        dismiss();
    }
}
