/*
 * Shows one tab of the user's task list in a single-column RecyclerView: newbie tasks for type 0
 * and daily tasks for type 1. newInstance stores the type in the "type" argument and onCreate
 * reads it back. initData does not load anything itself; it takes the matching list from fields of
 * the hosting UserTaskActivity. A page-visit event is logged each time the tab is force-refreshed
 * while visible, unless setIgnoreStatPage(true) asked to skip the next one.
 */
package qsbk.app.live.ui.task;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.core.stat.StatLogger;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;

/**
 * {@link UserTaskActivity} 的子-Fragment
 */
public class UserTaskFragment extends BaseFragment {
    private static final String TAG = "UserTaskFragment";
    /**
     * 为 true 时跳过下一次页面统计
     */
    private static boolean sIgnoreStatPage = false;
    protected RecyclerView mRecyclerView;
    /**
     * 0 means newbie and 1 means daily. It stays 0 when the arguments or the key are missing. Any
     * other value gets no task list and logs no page event.
     */
    private int mTaskType;

    private boolean isDailyTask() {
        return mTaskType == 1;
    }

    private boolean isNewbieTask() {
        return mTaskType == 0;
    }

    public static Fragment newInstance(int type) {
        Fragment fragment = new UserTaskFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The flag is static, so all instances share it. Whichever fragment next runs statPage
     * consumes it.
     */
    public static void setIgnoreStatPage(boolean ignore) {
        UserTaskFragment.sIgnoreStatPage = ignore;
    }

    /**
     * After setIgnoreStatPage(true), skips exactly one call and resets the flag. Otherwise picks
     * the event name from the task type; a type that is neither 0 nor 1 leaves pageName null, so
     * nothing is logged.
     */
    private void statPage() {
        if (sIgnoreStatPage) {
            StatLogger.d(TAG, "statPage: sIgnoreStatPage is true, return");
            sIgnoreStatPage = false;
            return;
        }
        String pageName = null;
        if (isNewbieTask()) {
            pageName = "mobile_mission_new_visit";
        } else if (isDailyTask()) {
            pageName = "mobile_mission_daily_visit";
        }
        if (!TextUtils.isEmpty(pageName)) {
            StatLogger.onEvent(pageName);
        }
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        if (isVisibleToUser()) {
            statPage();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_task_fragment;
    }

    @Override
    protected void initData() {
        List<UserTask> tasks = null;
        // If the host is not a UserTaskActivity, or the type is unknown, tasks stays null and the
        // adapter is built with null.
        if (getActivity() instanceof UserTaskActivity) {
            if (isNewbieTask()) {
                tasks = ((UserTaskActivity) getActivity()).mNewbieTasks;
            } else if (isDailyTask()) {
                tasks = ((UserTaskActivity) getActivity()).mDailyTasks;
            }
        }

        UserTaskAdapter adapter = new UserTaskAdapter(getActivity(), tasks);
        // A grid with a single span lays items out as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 6 dp below the last item only. Any exception here, such as a missing
                // adapter, is ignored and the offsets stay unchanged.
                try {
                    int itemCount = parent.getAdapter().getItemCount();
                    int viewLayoutPosition = parent.getChildAdapterPosition(view);
                    if (viewLayoutPosition == itemCount - 1) {
                        outRect.bottom = DisplayUtils.dp2Px(6);
                    }
                } catch (Exception ignore) {
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mTaskType = args.getInt("type", 0);
        }
    }
}
