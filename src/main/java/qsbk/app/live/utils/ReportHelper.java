/*
 * Lets the signed-in user report another user. doReport shows a dialog listing report reasons from
 * a string array. The chosen reason is passed to doRequestReport, which posts it with the ids of
 * both users while a progress dialog is shown.
 */
package qsbk.app.live.utils;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.applog.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.ui.base.BaseActivity;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

public class ReportHelper {
    public static void doReport(final BaseActivity activity, final User user) {
        // Returns quietly, with no dialog or message, when the viewer is not logged in.
        if (activity == null || user == null || !AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            return;
        }

        final String[] items = activity.getResources().getStringArray(R.array.live_report_types);
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(activity.getString(R.string.live_report_select_tips))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        // The visible label itself is sent as the report content, so the server
                        // receives the text of the string array for the current locale.
                        String text = items[which];
                        doRequestReport(activity, user, text);
                    }
                }).setNegativeButton(activity.getString(R.string.setting_cancel), null).create().show();
    }

    /**
     * Does no login check of its own. Parameters starting with s_ describe the reported user, and
     * those starting with c_ describe the current user. The progress dialog shown in onPreExecute
     * is hidden in onFinished.
     */
    public static void doRequestReport(final BaseActivity activity, final User user, final String text) {
        HttpClient.getInstance().post("https://live.host.example/user/report", new ApiRequestCallback() {
            @Override
            public void onFinished() {
                activity.hideSavingDialog();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("s_source", user.getOriginStr());
                params.put("s_uid", user.getOriginIdStr());
                params.put("c_source", UserInfoHelper.getUserOriginStr());
                params.put("c_uid", UserInfoHelper.getUserOriginIdStr());
                params.put("c_content", text);
                return params;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                activity.showSavingDialog(R.string.share_report_processing);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // optString gives an empty string when the response has no "msg", so an empty
                // toast is shown.
                ToastUtils.Short(response.optString("msg"));
            }
        }, "live_report");
    }
}
