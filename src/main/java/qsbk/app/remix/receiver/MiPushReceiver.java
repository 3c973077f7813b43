/*
 * Receives callbacks from the push SDK and hands each message's JSON content to PushProcessor,
 * which decides what to show or where to navigate. Pass-through messages go to processPush and
 * clicked notifications go to processPushClicked. An arrived notification is first checked for a
 * logout, then for a one-to-one call, and only then may show an in-app new-message overlay. Each
 * callback also records the message content, topic and alias in instance fields. A successful
 * register command saves the registration id as the app's push token and triggers the server bind.
 * Clicks and arrivals are also reported to statistics, with the notification description as the
 * title.
 */
package qsbk.app.remix.receiver;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

import app.core.stat.StatLogger;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.remix.stat.RemixStat;
import qsbk.app.remix.ui.widget.overlay.MessageOverlayWindowManager;
import qsbk.app.remix.util.AppRouter;

/**
 * 小米推送
 */
public class MiPushReceiver extends PushMessageReceiver {

    /**
     * Hold the latest values delivered by the SDK callbacks; each callback overwrites them, so
     * they describe only the most recent message or command.
     */
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mRegId;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        RemixLogger.error("push", "onReceivePassThroughMessage: " + mMessage);
        // The topic wins over the alias: when both are set only the topic is recorded, and when
        // neither is set both fields keep their earlier values.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        PushProcessor.processPush(context, mMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        RemixLogger.debug("push", "onNotificationMessageClicked: " + mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        PushProcessor.processPushClicked(context, mMessage);

        // The description is sent as the push title of the click statistic; if putting it fails,
        // the error is printed and the event is still logged.
        JSONObject tempData = new JSONObject();
        try {
            tempData.put("pushTitle_var", message.getDescription());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        StatLogger.get().onEvent("pushClick", tempData);

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        RemixLogger.debug("push", "onNotificationMessageArrived: " + mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        try {
            // This runs only for a logged-in user, and the chain stops at the first handler that
            // claims the message, so a system_logout push never reaches the call check and a call
            // push never opens the overlay. It passes false, so this path posts no separate call
            // notification.
            if (AppRouter.isLogin()) {
                // Malformed JSON throws into the catch below, which skips the overlay but still
                // lets the statistics that follow run.
                JSONObject jsonObj = new JSONObject(mMessage);
                String type = jsonObj.optString("type");
                String content = jsonObj.optString("message");
                String extra = jsonObj.optString("extra");
                boolean run_in_background = AppHelper.getInstance().isAppRunInBackground();
                if (!PushProcessor.processUserLogout(context, type, content, run_in_background)) {
                    if (!PushProcessor.processOvoCalls(context, mMessage, type, extra, false)) {
                        processNewMessageWindow(type, run_in_background);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        JSONObject tempData = new JSONObject();
        try {
            tempData.put("pushTitle_var", message.getDescription());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        StatLogger.get().onEvent("pushShow", tempData);
        RemixStat.statPushSystemExpose(mMessage);
    }

    /**
     * Shows the overlay only in the foreground and only for an empty type or one of the listed
     * types; for example, article_reply in the foreground shows it, while the same type in the
     * background does nothing.
     */
    private void processNewMessageWindow(String type, boolean run_in_background) {
        // 前台运行且类型为空或为以下类型时，展示新消息浮窗
        if (!run_in_background && (TextUtils.isEmpty(type)
                || TextUtils.equals("family_notice", type)
                || TextUtils.equals("article_reply", type)
                || TextUtils.equals("follow_live", type)
                || TextUtils.equals("system_notice", type)
                || TextUtils.equals("user_follow", type)
                || TextUtils.equals("comment_vote", type)
                || TextUtils.equals("article_vote", type)
                || TextUtils.equals("community_reply", type)
                || TextUtils.equals("community_vote", type)
                || TextUtils.equals("article_reward", type)
        )) {
            // The overlay is shown from the UI thread, and the runnable reads the mMessage field
            // when it runs, not the value it had when the runnable was posted.
            AppHelper.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageOverlayWindowManager.getInstance().showNewMessageWindow(AppHelper.getInstance().getAppContext(), mMessage);
                }
            });
        }
    }

    /**
     * Only records the registration id; saving the token and binding it happen in onCommandResult.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Takes the first command argument, or null when the list is null or empty; for register
        // it carries the registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        RemixLogger.debug("push", "onReceiveRegisterResult: " + command + " - " + cmdArg1);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        RemixLogger.debug("push", "onCommandResult: " + command + " - " + cmdArg1 + " (" + message.getResultCode() + " - " + message.getReason() + ")");
        if ("register".equals(command)) {
            // Result code 0 counts as success. The push name and token are then saved, with a null
            // or empty id stored as an empty string. The user binding is cleared, so a later
            // toBindPushIfNot sees the user bind as needed.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                AppSettings.INSTANCE.setPushName("mipush");
                AppSettings.INSTANCE.setPushToken(!TextUtils.isEmpty(mRegId) ? mRegId : "");
                AppSettings.INSTANCE.setPushUserBind("");

                // The server bind here runs only when both the storage-write and phone-state
                // permissions are granted; otherwise the token is saved but stays unbound until
                // another bind call.
                if (PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    // The single-argument overload passes isPushUserBind false, so this posts to
                    // the device-level endpoint.
                    PushProcessor.toBindPush(mRegId);
                }
            }
        } else if ("set-alias".equals(command)) {
            // For both set and unset, a successful result stores the first argument; a failure
            // leaves the field unchanged. The topic commands below follow the same rule.
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time carries two arguments, a start and an end, which are stored as given.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

}
