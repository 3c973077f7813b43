/*
 * Builds the inspector's moderation dialogs for a live room and sends each confirmed action as a
 * POST through HttpClient. buildInspectMenu shows the full anchor-level menu when the inspector is
 * the live user, and the two-item ban/mute menu otherwise. Each menu index dispatches to a helper
 * that shows a confirm, choice or text-input dialog. The helper's lambdas capture the target users
 * and any typed text, and a RequestCallback builds the form params from them. Replies are shown as
 * a toast of the server's msg field, except system messages, which toast a local success text.
 */
package qsbk.app.live.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

/**
 * des: 审核
 */
public class LiveInspectMenu {

    public static void buildInspectMenu(final Context context, final User inspector, final User liveUser) {
        // Ownership needs both the origin id and the origin to match, so the same id from another
        // origin counts as a different user: id 5 with origin 1 against id 5 with origin 2 opens
        // the user menu.
        boolean isOwner = inspector.getOriginId() == liveUser.getOriginId()
                && inspector.getOrigin() == liveUser.getOrigin();
        if (isOwner) {
            buildLiveAnchorInspectMenu(context, inspector, liveUser);
        } else {
            // Non-owners get only the ban and mute actions.
            buildLiveUserInspectMenu(context, inspector, liveUser);
        }
    }

    public static void buildLiveAnchorInspectMenu(final Context context, final User inspector, final User liveUser) {
        // The order of these items fixes the indices handled by the switch below, so inserting or
        // reordering an entry means shifting the matching cases too.
        List<String> items = new ArrayList<>();
        items.add(AppHelper.getString(R.string.live_inspect_close_room));
        items.add(AppHelper.getString(R.string.live_inspect_popup));
        items.add(AppHelper.getString(R.string.live_inspect_system_msg));
        items.add(AppHelper.getString(R.string.live_inspect_change_hot_score));
        items.add(AppHelper.getString(R.string.live_inspect_newest_list));
        items.add(AppHelper.getString(R.string.live_inspect_newest_recommend));
        items.add(AppHelper.getString(R.string.live_inspect_ban_user));
        items.add(AppHelper.getString(R.string.live_inspect_silent_user));
        items.add(AppHelper.getString(R.string.live_inspect_pk));
        String[] menuItems = items.toArray(new String[0]);

        new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_option))
                .setItems(menuItems, (dialog1, which) -> {
                    // Each tap is reported to Tracker before the action runs.
                    Tracker.onClick(dialog1, which);
                    // which is the 0-based position in menuItems; for example, tapping the fourth
                    // entry gives 3 and opens the hot score dialog.
                    switch (which) {
                        case 0://"关闭房间",
                            doClose(context, liveUser);
                            break;
                        // Cases 1 and 2 share showWarn, and the warnType string "1" or "2" picks
                        // the popup or system-message title and is sent to the server as is.
                        case 1:
                            showWarn(context, liveUser, "1");
                            break;
                        case 2:
                            showWarn(context, liveUser, "2");
                            break;
                        case 3:
                            changeHotScore(context, liveUser);
                            break;
                        // Cases 4 and 5 share one helper: true targets the newest-list endpoint,
                        // false the newest-recommend one.
                        case 4:
                            moveInOrOutNewestList(context, liveUser, true);
                            break;
                        case 5:
                            moveInOrOutNewestList(context, liveUser, false);
                            break;
                        case 6://"禁止用户",
                            showBlock(context, inspector, liveUser);
                            break;
                        case 7://"禁言用户",
                            doMute(context, inspector, liveUser);
                            break;
                        case 8:
                            changePKCount(context, liveUser);
                            break;
                        default:
                            break;
                    }
                })
                .show();
    }

    public static void buildLiveUserInspectMenu(final Context context, final User inspector, final User liveUser) {
        List<String> items = new ArrayList<>();
        // Only ban and mute are offered here, so indices 0 and 1 match the two cases below.
        items.add(AppHelper.getString(R.string.live_inspect_ban_user));
        items.add(AppHelper.getString(R.string.live_inspect_silent_user));
        String[] menuItems = items.toArray(new String[0]);

        new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_option))
                .setItems(menuItems, (dialog1, which) -> {
                    Tracker.onClick(dialog1, which);
                    switch (which) {
                        case 0://"禁止用户",
                            showBlock(context, inspector, liveUser);
                            break;
                        case 1://"禁言用户",
                            doMute(context, inspector, liveUser);
                            break;
                    }
                })
                .show();
    }

    private static void changeHotScore(final Context context, final User liveUser) {

        // A padding of 20dp on every side, converted to pixels once and reused for all four edges.
        final int lr_p = DisplayUtils.dp2Px(20);
        final EditText et = new EditText(context);
        et.setGravity(Gravity.CENTER); // 居中
        et.setHint(AppHelper.getString(R.string.live_inspect_hot_score));
        et.setTextSize(20);
        et.setTypeface(Typeface.DEFAULT_BOLD);
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.setPadding(lr_p, lr_p, lr_p, lr_p);
        // The numeric input type only shapes the keyboard, so the confirm handler still checks
        // that the text is all digits.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.requestFocus();

        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_change_hot_score)).setView(et)
                .setNegativeButton(AppHelper.getString(R.string.setting_cancel), null)
                .setPositiveButton(AppHelper.getString(R.string.setting_confirm), (dialog1, which) -> {
                    Tracker.onClick(dialog1, which);
                    String text = et.getText().toString().trim();
                    // TextUtils.isDigitsOnly returns true for an empty string, so the isEmpty
                    // check is what rejects blank input: a trimmed "120" passes, while "12a" or ""
                    // shows the number hint and sends nothing.
                    if (TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text)) {
                        ToastUtils.Short(R.string.live_inspect_input_number);
                    } else {
                        // The request goes out only after validation; the trimmed text is captured
                        // by the lambda and read back when the params are built.
                        HttpClient.getInstance().post("https://api.example/admin/user/reset_hotrank", new RequestCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("r_source", liveUser.getOriginStr());
                                params.put("r_uid", liveUser.getOriginIdStr());
                                // The digits are sent as a string with no range or overflow check,
                                // so the server decides how to read the value.
                                params.put("hotrankscore", text);
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                // The server's msg is toasted whatever the outcome; optString
                                // yields an empty string when the field is absent.
                                ToastUtils.Short(response.optString("msg"));
                            }
                        });
                    }
                }).setCancelable(false).create();
        // Together with setCancelable(false), this stops outside taps and the back key from
        // closing the dialog, so only the two buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(dialog1 -> {
            // The keyboard request is posted to the EditText's queue so it runs after the shown
            // dialog's window is attached and can take input focus.
            et.post(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showSoftInput(context, et);
                }
            });

        });
        dialog.show();

    }

    /**
     * Same input dialog as changeHotScore, but it sends the number under the key val to the
     * pklimit endpoint.
     */
    private static void changePKCount(final Context context, final User liveUser) {

        final int lr_p = DisplayUtils.dp2Px(20);
        final EditText et = new EditText(context);
        et.setGravity(Gravity.CENTER); // 居中
        et.setHint("PK次数");
        et.setTextSize(20);
        et.setTypeface(Typeface.DEFAULT_BOLD);
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.setPadding(lr_p, lr_p, lr_p, lr_p);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.requestFocus();

        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_pk)).setView(et)
                .setNegativeButton(AppHelper.getString(R.string.setting_cancel), null)
                .setPositiveButton(AppHelper.getString(R.string.setting_confirm), (dialog1, which) -> {
                    Tracker.onClick(dialog1, which);
                    String text = et.getText().toString().trim();
                    // Same empty-then-digits check as the hot score dialog, for the same reason.
                    if (TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text)) {
                        ToastUtils.Short(R.string.live_inspect_input_number);
                    } else {
                        HttpClient.getInstance().post("https://api.example/admin/user/pklimit", new RequestCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("r_source", liveUser.getOriginStr());
                                params.put("r_uid", liveUser.getOriginIdStr());
                                // The count is sent as typed, with no range check, just like the
                                // hot score.
                                params.put("val", text);
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                ToastUtils.Short(response.optString("msg"));
                            }
                        });
                    }
                }).setCancelable(false).create();
        // Back key and outside taps are blocked here as they are in changeHotScore.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(dialog1 -> {
            et.post(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showSoftInput(context, et);
                }
            });

        });
        dialog.show();

    }

    /**
     * No confirmation step here, because showBlock's list tap is the choice; the inspector goes in
     * the s_ fields, the live user in the r_ fields, and level is "1" to "4".
     */
    private static void doBlock(final User inspector, final User liveUser, final String level) {
        HttpClient.getInstance().post("https://api.example/admin/user/block", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("s_source", inspector.getOriginStr());
                params.put("s_uid", inspector.getOriginIdStr());
                params.put("r_source", liveUser.getOriginStr());
                params.put("r_uid", liveUser.getOriginIdStr());
                params.put("level", level);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                ToastUtils.Short(response.optString("msg"));
            }
        });
    }

    /**
     * Asks for confirmation, then posts the close request that names the live user through the s_
     * fields only.
     */
    private static void doClose(final Context context, final User liveUser) {
        new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_close_room))
                .setNegativeButton(AppHelper.getString(R.string.setting_cancel), null)
                .setPositiveButton(AppHelper.getString(R.string.setting_confirm), (dialog, which) -> {
                    Tracker.onClick(dialog, which);
                    HttpClient.getInstance().post("https://api.example/admin/user/close", new RequestCallback() {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("s_source", liveUser.getOriginStr());
                            params.put("s_uid", liveUser.getOriginIdStr());
                            return params;
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            ToastUtils.Short(response.optString("msg"));
                        }
                    });
                }).show();
    }

    /**
     * A confirm-only dialog: the mute request carries both users and no duration or level.
     */
    private static void doMute(final Context context, final User inspector, final User liveUser) {
        new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_silent_user))
                .setNegativeButton(AppHelper.getString(R.string.setting_cancel), null)
                .setPositiveButton(AppHelper.getString(R.string.setting_confirm), (dialog, which) -> {
                    Tracker.onClick(dialog, which);
                    HttpClient.getInstance().post("https://api.example/admin/user/mute", new RequestCallback() {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("s_source", inspector.getOriginStr());
                            params.put("s_uid", inspector.getOriginIdStr());
                            params.put("r_source", liveUser.getOriginStr());
                            params.put("r_uid", liveUser.getOriginIdStr());
                            return params;
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            ToastUtils.Short(response.optString("msg"));
                        }
                    });
                }).show();
    }

    /**
     * forList picks both the dialog title and the endpoint, so the title shown always matches the
     * request sent.
     */
    private static void moveInOrOutNewestList(final Context context, final User liveUser, final boolean forList) {
        new AlertDialog.Builder(context)
                .setTitle(AppHelper.getString(forList ? R.string.live_inspect_newest_list : R.string.live_inspect_newest_recommend))
                .setNegativeButton(AppHelper.getString(R.string.setting_cancel), null)
                .setPositiveButton(AppHelper.getString(R.string.setting_confirm), (dialog, which) -> {
                    Tracker.onClick(dialog, which);
                    String url = forList ? "https://api.example/admin/user/newanchorchange" : "https://api.example/admin/user/newestanchor";
                    HttpClient.getInstance().post(url, new RequestCallback() {

                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("r_source", liveUser.getOriginStr());
                            params.put("r_uid", liveUser.getOriginIdStr());
                            return params;
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            ToastUtils.Short(response.optString("msg"));
                        }
                    });
                }).show();
    }

    private static void showBlock(Context context, final User inspector, final User liveUser) {
        // Four ban levels plus a cancel entry; index 4 matches no case in the switch, so it only
        // closes the list.
        String[] items = new String[5];
        items[0] = AppHelper.getString(R.string.live_inspect_ban_1);
        items[1] = AppHelper.getString(R.string.live_inspect_ban_2);
        items[2] = AppHelper.getString(R.string.live_inspect_ban_3);
        items[3] = AppHelper.getString(R.string.live_inspect_ban_4);
        items[4] = AppHelper.getString(R.string.setting_cancel);

        new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_ban_user))
                .setItems(items, (dialog, which) -> {
                    Tracker.onClick(dialog, which);
                    // The index maps to the level as which + 1; for example, the third entry sends
                    // level "3".
                    switch (which) {
                        case 0:
                            doBlock(inspector, liveUser, "1");
                            break;
                        case 1:
                            doBlock(inspector, liveUser, "2");
                            break;
                        case 2:
                            doBlock(inspector, liveUser, "3");
                            break;
                        case 3:
                            doBlock(inspector, liveUser, "4");
                            break;
                    }
                })
                .show();
    }

    /**
     * Unlike the number dialogs, this one accepts free text and no input type is set; only a
     * message that is blank after trimming is rejected.
     */
    private static void showWarn(Context context, final User liveUser, final String warnType) {

        final int lr_p = DisplayUtils.dp2Px(20);
        final EditText et = new EditText(context);
        et.setGravity(Gravity.CENTER); // 居中
        et.setHint(AppHelper.getString(R.string.live_inspect_warn));
        et.setTextSize(20);
        et.setTypeface(Typeface.DEFAULT_BOLD);
        et.setFocusable(true);
        et.setPadding(lr_p, lr_p, lr_p, lr_p);
        et.setFocusableInTouchMode(true);
        et.requestFocus();

        // Any warnType other than "1" gets the system-message title, and the chosen title is
        // reused in the success toast.
        final String title = AppHelper.getString(warnType.equals("1") ? R.string.live_inspect_popup : R.string.live_inspect_system_msg);

        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(et)
                .setNegativeButton(AppHelper.getString(R.string.setting_cancel), null)
                .setPositiveButton(AppHelper.getString(R.string.live_ovo_grade_submit), (dialog1, which) -> {
                    Tracker.onClick(dialog1, which);
                    final String content = et.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.Short(R.string.live_inspect_warn_tips);
                    } else {
                        HttpClient.getInstance().post("https://api.example/admin/user/systemmsg", new RequestCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // The target user goes in the creator_ fields, and content is the
                                // trimmed text captured when submit was pressed.
                                params.put("creator_source", liveUser.getOriginStr());
                                params.put("creator_id", liveUser.getOriginIdStr());
                                params.put("warnType", warnType);
                                params.put("content", content);
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                // The success toast ignores the response body and formats the
                                // dialog title into a local message instead.
                                ToastUtils.Short(AppHelper.getString(R.string.live_inspect_send_success, title));
                            }
                        });
                    }
                }).setCancelable(false).create();
        // Back and outside taps can't dismiss the dialog, so a typed message is only dropped
        // through the cancel button.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(dialog12 -> {
            et.post(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showSoftInput(context, et);
                }
            });
        });
        dialog.show();

    }

}
