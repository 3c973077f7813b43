/*
 * Acts on a tap on a task item. A task with status 1 sends the user wherever its jump target
 * points so the task can be completed; status 2 asks the server for the reward. Jump types for
 * features inside a live room go to the running live room if one exists; otherwise they open a
 * room or the live tab. When a reward is drawn, the code shows a toast, runs the caller's refresh
 * callback and logs a stat event. After navigation, a task page or guard page closes itself if a
 * live room was open.
 */
package qsbk.app.live.ui.task;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.model.UserTask;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.helper.LiveHelper;

public class UserTaskHandler {

    /**
     * Sends the task's issue number, task type and cycle type as request parameters. Only
     * onSuccess is overridden here, so the toast, refresh and stat happen only after a successful
     * response.
     */
    public static void drawUserTaskReward(final Runnable refreshRunnable, final UserTask data) {
        HttpClient.getInstance().get("https://api.example/usertask/draw", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("issueno", data.issueNo);
                map.put("taskTy", String.valueOf(data.type));
                map.put("cycleTy", String.valueOf(data.cycleType));
                return map;
            }

            @Override
            public void onSuccess(JSONObject response) {
                ToastUtils.Short(AppHelper.getString(R.string.user_task_draw_success, data.desc));
                // The refresh callback is optional and runs before the stat event is logged.
                if (refreshRunnable != null) {
                    refreshRunnable.run();
                }
                LiveStat.statDrawUserTaskReward(data);
            }
        });
    }

    public static void handle(Activity activity, UserTask data, Runnable refreshRunnable) {
        // Any status other than 1 or 2 does nothing.
        if (data.status == 1) {
            toCompleteUserTask(activity, data);
        } else if (data.status == 2) {
            drawUserTaskReward(refreshRunnable, data);
        }
    }

    public static void toCompleteUserTask(Activity activity, UserTask data) {
        // Read before any navigation, so the check at the end reflects whether a live room was
        // open when the task was tapped.
        final boolean hasLivingActivity = LiveHelper.hasLivingActivity();

        UserTask.JumpTarget jump = data.jump;
        // A null jump, or a type that no branch matches, navigates nowhere. It still reaches the
        // closing check at the end of the method.
        if (jump != null) {
            String type = jump.type;
            final String url = jump.url;
            if (TextUtils.equals(type, "web")) {
                WebActivity.launch(activity, url);
            } else if (TextUtils.equals(type, "livelist")) {
                AppHelper.getInstance().getUserInfoProvider().toMain(activity, "live");
            } else if (TextUtils.equals(type, "videolist")) {
                AppHelper.getInstance().getUserInfoProvider().toMain(activity, "video");
            } else if (TextUtils.equals(type, "audiolist")) {
                AppHelper.getInstance().getUserInfoProvider().toMain(activity, "live", "audiolist");
            } else if (TextUtils.equals(type, "bindPhone")) {
                AppHelper.getInstance().getUserInfoProvider().toMobileBind(activity);
            } else if (TextUtils.equals(type, "chargelist")) {
                AppHelper.getInstance().getUserInfoProvider().toPay(activity, "我的任务", 0);
            } else if (TextUtils.equals(type, "drawBox")
                    || TextUtils.equals(type, "mining")
                    || TextUtils.equals(type, "crystal")
                    || TextUtils.equals(type, "giftlist")
                    || TextUtils.equals(type, "giftlistv2")) {
                //直播间内相关任务，需要在直播间内打开相关功能
                LiveBaseActivity liveBaseActivity = LiveHelper.getLivingActivity();
                // Each game type calls doGameOption with its own fixed id and the "任务页" source
                // label. Gift types open the gift category whose id is the numeric url, or the
                // whole gift wall when url is empty or not all digits.
                if (liveBaseActivity != null) {
                    if (TextUtils.equals(type, "drawBox")) {
                        liveBaseActivity.doGameOption(1024L, "任务页");
                    } else if (TextUtils.equals(type, "mining")) {
                        liveBaseActivity.doGameOption(1026L, "任务页");
                    } else if (TextUtils.equals(type, "crystal")) {
                        liveBaseActivity.doGameOption(1027L, "任务页");
                    } else if (TextUtils.equals(type, "giftlist") ||
                            TextUtils.equals(type, "giftlistv2")) {
                        if (!TextUtils.isEmpty(url) && TextUtils.isDigitsOnly(url)) {
                            liveBaseActivity.showGiftCategory(Long.parseLong(url));
                        } else {
                            liveBaseActivity.showGiftWall();
                        }
                    }
                } else {
                    //直播间已经退出
                    if (!TextUtils.isEmpty(url) && TextUtils.isDigitsOnly(url)) {
                        // With no live room running, a digits-only url is passed to toLive as the
                        // room to open, along with the task type. Otherwise the user lands on the
                        // live tab of the main screen.
                        AppHelper.getInstance().getUserInfoProvider().toLive(activity, url, 2L, type);
                    } else {
                        AppHelper.getInstance().getUserInfoProvider().toMain(activity, "live");
                    }
                }
            } else if (TextUtils.equals(type, "live")
                    || TextUtils.equals(type, "audio")
                    || TextUtils.equals(type, "video")) {

                // A non-empty url opens that room directly. An empty one falls back to the list
                // tab for the type; audio goes to the audiolist sub-tab of live.
                if (!TextUtils.isEmpty(url)) {
                    AppHelper.getInstance().getUserInfoProvider().toLive(activity, url, 2L, type);
                } else {
                    if (TextUtils.equals(type, "audio")) {
                        AppHelper.getInstance().getUserInfoProvider().toMain(activity, "live", "audiolist");
                    } else if (TextUtils.equals(type, "live")) {
                        AppHelper.getInstance().getUserInfoProvider().toMain(activity, "live");
                    } else if (TextUtils.equals(type, "video")) {
                        AppHelper.getInstance().getUserInfoProvider().toMain(activity, "video");
                    }
                }
            } else if (TextUtils.equals(type, "edit")) {
                AppHelper.getInstance().getUserInfoProvider().toEdit(activity);
            }
        }

        //有直播间时关闭当前页面
        if (activity instanceof UserTaskActivity || activity instanceof GuardActivity) {
            // Only a task page or guard page closes itself, and only when a live room existed at
            // the start of this call. Other activities stay open.
            if (hasLivingActivity) {
                activity.finish();
            }
        }
    }
}
