/*
 * Lists guard tasks with image, title, reward and intimacy gain, plus an action button whose
 * visibility depends on the task status. Tapping the button starts the task through
 * UserTaskHandler only when the adapter's context is a GuardActivity whose response shows a valid
 * guard. A lapsed or missing guard shows an expired toast instead, and any other context ignores
 * the tap.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;
import qsbk.app.live.ui.task.UserTaskHandler;

public class GuardTaskAdapter extends BaseRecyclerViewAdapter<UserTask> {
    public GuardTaskAdapter(Context context, List<UserTask> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_task_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, final UserTask data) {
        SimpleDraweeView image = holder.getView(R.id.iv_image);
        image.setImageURI(data.pic);

        holder.setText(R.id.tv_title, data.title);
        holder.setText(R.id.tv_reward, data.desc);

        int id = R.id.tv_intimacy;
        holder.setText(id, String.format("+%s", data.count));
        // The intimacy label and the action button use opposite status tests, so status 2 or -1
        // shows one of them and every other status shows the other.
        holder.setGone(id, data.status == 2 || data.status == -1);

        int id2 = R.id.btn_action;
        holder.setGone(id2, data.status != 2 && data.status != -1);
        holder.getView(id2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                if (mContext instanceof GuardActivity) {
                    GuardResponse guardResponse = ((GuardActivity) mContext).mGuardResponse;
                    // A lapsed guard cannot complete tasks even though they are still listed.
                    if (guardResponse != null && guardResponse.self != null && guardResponse.self.valid) {
                        UserTaskHandler.toCompleteUserTask((Activity) mContext, data);
                    } else {
                        ToastUtils.Short(R.string.live_guard_task_expired);
                    }
                }
            }
        });
    }
}
