/*
 * Binds UserTask items to rows showing an image, a title with progress, reward text and an action
 * button whose state follows task.status. Tapping the button passes the task to UserTaskHandler.
 * Its completion callback makes the hosting UserTaskActivity fetch the list again.
 */
package qsbk.app.live.ui.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;

public class UserTaskAdapter extends BaseRecyclerViewAdapter<UserTask> {
    public UserTaskAdapter(Context context, List<UserTask> data) {
        super(context, data);
    }

    private void refreshTaskList() {
        // A refresh happens only when the adapter's context is a UserTaskActivity. In any other
        // host the callback does nothing.
        if (mContext instanceof UserTaskActivity) {
            UserTaskActivity activity = (UserTaskActivity) mContext;
            activity.forceRefresh();
            UserTaskFragment.setIgnoreStatPage(true);
        }
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_user_task_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, final UserTask task) {
        // A task titled "Watch" with count 2 and needCount 5 shows "Watch (2/5)". With an empty
        // title, trim drops the leading space and leaves "(2/5)".
        String title = task.title + " " + String.format("(%s/%s)", task.count, task.needCount);
        holder.setImageURI(R.id.iv_image, task.pic)
                .setText(R.id.tv_title, title.trim())
                .setText(R.id.tv_reward, task.desc)
                .setGone(R.id.dot, task.status == 2);
        TextView button = holder.getView(R.id.btn_action);
        // Status -1 disables the button. Status 1 or 2 sets it selected, and only status 2 also
        // sets it activated, so the drawable states can tell all three apart.
        button.setEnabled(task.status != -1);
        button.setSelected(task.status == 1 || task.status == 2);
        button.setActivated(task.status == 2);
        button.setText(UserTask.TaskStatus.convert(task.status));
        button.setOnClickListener(v -> onActionClicked(task, v));
    }

    private void onActionClicked(UserTask task, View view) {
        // The cast requires the adapter's context to be an Activity. Any other context throws
        // ClassCastException on tap.
        UserTaskHandler.handle((Activity) mContext, task, () -> refreshTaskList());
    }
}
