/*
 * Shows a live-room user card, drawing it first from the User passed in and then again from a
 * user-info reply that replaces mUser. updateUserUI recomputes every button's visibility from
 * identity checks (isSame on origin and originId), the host-seat flag and the inspector flag that
 * the reply carries. initView must run before initData, which wires the clicks, draws the card and
 * starts the request. Room actions go to the UserCardListener, after which the card dismisses.
 * Follow and admin changes go through the router service or HTTP and redraw the card only while it
 * is still showing.
 */
package qsbk.app.live.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.ui.helper.LiveInspectMenu;

/**
 * A user's card in a live room: avatar, name, id, levels, follow and fan counts, and what the
 * viewer may do with the user: follow, @ in the chat, private chat, home page, report, and for the
 * anchor and room admins, silence, admin rights and a mic invitation. The actions that change the
 * room go to the {@link UserCardListener} (the room screen).
 */
public class UserCardDialog extends BaseDialog {

    /**
     * The @, report, silence and mic callbacks are each followed at once by dismissing the card;
     * the two success callbacks come from network replies and may arrive while the card is open or
     * after it has closed.
     */
    public interface UserCardListener {
        void onAtTa(User user);

        void doReport(User user);

        /**
         * @param silentLabel 1 silences the user, 2 lifts the silence
         */
        void doSilent(User user, int silentLabel);

        void doMicConnect(User user);

        /**
         * Called only when a follow (not an unfollow) succeeds and the card's current user matches
         * the anchor.
         */
        void onFollowAnchorSuccess(User user);

        void onAddOrCancelAdminSuccess(User user);
    }

    private final User mAnchor;
    private final User mMe;
    /**
     * Replaced by the user-info reply; follow and admin callbacks keep the object they captured,
     * so later checks compare by identity against this field.
     */
    private User mUser;
    private final long mRoomId;
    /**
     * The user holds the room's first seat (the host's), whom nobody manages.
     */
    private final boolean mIsHostSeat;
    /**
     * Set only from the user-info reply, so it is false until then; for a viewer who cannot
     * manage, the manage button stays hidden until the reply arrives.
     */
    private boolean mIsInspector;
    private UserCardListener mListener;

    private SimpleDraweeView ivAvatar;
    private TextView tvName;
    private TextView tvNickId;
    private TextView tvUserLevel;
    private TextView tvAnchorLevel;
    private TextView tvIntro;
    private TextView tvFollowCount;
    private TextView tvFansCount;
    private TextView btnFollow;
    private View btnAt;
    private View btnChat;
    private View btnHomepage;
    private View btnReport;
    private View btnManage;
    private View btnMicConnect;

    /**
     * anchor and me may be null, in which case isSame treats comparisons with them as false; user
     * is read directly by updateUserUI and must not be null.
     */
    public UserCardDialog(Context context, User anchor, User me, User user, long roomId, boolean isHostSeat) {
        super(context);
        mAnchor = anchor;
        mMe = me;
        mUser = user;
        mRoomId = roomId;
        mIsHostSeat = isHostSeat;
    }

    public void setOnUserCardBtnClickListener(UserCardListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_card_dialog;
    }

    @Override
    protected void initView() {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvNickId = findViewById(R.id.tv_nick_id);
        tvUserLevel = findViewById(R.id.tv_user_lv);
        tvAnchorLevel = findViewById(R.id.tv_anchor_lv);
        tvIntro = findViewById(R.id.tv_intro);
        tvFollowCount = findViewById(R.id.tv_follow_count);
        tvFansCount = findViewById(R.id.tv_fans_count);
        btnFollow = findViewById(R.id.btn_follow);
        btnAt = findViewById(R.id.btn_at);
        btnChat = findViewById(R.id.btn_chat);
        btnHomepage = findViewById(R.id.btn_homepage);
        btnReport = findViewById(R.id.tv_report);
        btnManage = findViewById(R.id.tv_manage);
        btnMicConnect = findViewById(R.id.btn_mic_connect);
    }

    @Override
    protected void initData() {
        btnFollow.setOnClickListener(this::onFollowClick);
        btnAt.setOnClickListener(this::onAtClick);
        btnChat.setOnClickListener(this::onChatClick);
        btnHomepage.setOnClickListener(this::onHomepageClick);
        ivAvatar.setOnClickListener(this::onHomepageClick);
        btnReport.setOnClickListener(this::onReportClick);
        btnManage.setOnClickListener(this::onManageClick);
        btnMicConnect.setOnClickListener(this::onMicConnectClick);
        // Draws the passed-in data at once so the card is not blank while the request is in
        // flight.
        updateUserUI();
        requestUserInfo();
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Matches by origin plus originId only: the same originId under two different origins does not
     * match, and a null on either side gives false.
     */
    private boolean isSame(User a, User b) {
        return a != null && b != null && a.getOriginId() == b.getOriginId() && a.getOrigin() == b.getOrigin();
    }

    private boolean isMyself() {
        return isSame(mMe, mUser);
    }

    private boolean isUserAnchor() {
        return isSame(mAnchor, mUser);
    }

    private boolean isMeAnchor() {
        return isSame(mAnchor, mMe);
    }

    /**
     * The anchor manages everybody else in the room, an admin manages everybody but the anchor
     * and other admins; nobody manages the host seat.
     */
    private boolean canManage() {
        // The null check on mMe has to come before mMe.isAdmin() below; isMyself alone gives false
        // for a null viewer, so it would not stop the dereference.
        if (isMyself() || isUserAnchor() || mIsHostSeat || mMe == null) {
            return false;
        }
        return isMeAnchor() || (mMe.isAdmin() && !mUser.isAdmin());
    }

    private void updateUserUI() {
        ivAvatar.setImageURI(mUser.getAvatar());
        tvName.setText(mUser.getName());
        // An empty nickId hides the row instead of showing the label with nothing after it.
        if (!TextUtils.isEmpty(mUser.nickId)) {
            tvNickId.setVisibility(View.VISIBLE);
            tvNickId.setText(getContext().getString(R.string.live_user_card_nick_id, mUser.nickId));
        } else {
            tvNickId.setVisibility(View.GONE);
        }
        LevelTextHelper.setLevelText(tvUserLevel, mUser.level);
        LevelTextHelper.setAnchorLevelText(tvAnchorLevel, mUser.levelAnchor);
        tvIntro.setText(!TextUtils.isEmpty(mUser.intro) ? mUser.intro : getContext().getString(R.string.live_user_card_intro_default));
        tvFollowCount.setText(getContext().getString(R.string.live_user_card_follow_count, mUser.followCount));
        tvFansCount.setText(getContext().getString(R.string.live_user_card_fans_count, mUser.followedCount));

        // On one's own card, follow, @, chat and report are hidden, so none of their handlers can
        // target the viewer.
        boolean myself = isMyself();
        btnFollow.setVisibility(myself ? View.GONE : View.VISIBLE);
        btnFollow.setText(mUser.isFollow() ? R.string.user_has_followed : R.string.user_follow);
        btnFollow.setSelected(mUser.isFollow());
        btnAt.setVisibility(myself ? View.GONE : View.VISIBLE);
        btnChat.setVisibility(myself ? View.GONE : View.VISIBLE);
        btnReport.setVisibility(myself ? View.GONE : View.VISIBLE);
        // Manage appears for managers, or for an inspector looking at someone else, which is
        // possible only after the reply has set mIsInspector.
        btnManage.setVisibility(canManage() || (mIsInspector && !myself) ? View.VISIBLE : View.GONE);
        // Only the anchor can invite another user to the mic.
        btnMicConnect.setVisibility(isMeAnchor() && !myself ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the user's full card; the card keeps the origin, id and avatar it was opened with.
     */
    private void requestUserInfo() {
        HttpClient.getInstance().get("https://api.live.example/user/info", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Params are built when the client asks for them, from whatever mUser holds at
                // that moment.
                params.put("query_source", mUser.getOriginStr());
                params.put("query_source_id", mUser.getOriginIdStr());
                params.put("room_id", Long.toString(mRoomId));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // A null parse leaves mUser as it was, but the inspector flag is still read below
                // and the card redrawn.
                User user = BaseResponseExKt.getResponse(response, new TypeToken<User>() {
                });
                if (user != null) {
                    // The reply's identity is overwritten with the one the card was opened with,
                    // so isSame against the anchor and viewer and the later follow and admin
                    // requests keep addressing the same account.
                    user.origin = mUser.origin;
                    user.originId = mUser.originId;
                    if (TextUtils.isEmpty(user.headUrl)) {
                        user.headUrl = mUser.headUrl;
                    }
                    // The follow state comes from a separate field of the reply, not from the
                    // parsed user.
                    user.isFollow = response.getSimpleDataBoolean("is_follow");
                    mUser = user;
                }
                mIsInspector = response.getSimpleDataBoolean("is_inspector");
                // The reply may arrive after dismissal; in that case the views are left alone.
                if (isShowing()) {
                    updateUserUI();
                }
            }
        });
    }

    private void onFollowClick(View view) {
        Tracker.onClick(view);
        // If no follow service is registered with the router, the click does nothing and the card
        // stays open.
        UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
        if (service == null) {
            return;
        }
        // Captures the current object so that the toggle updates this user even if the info reply
        // swaps mUser in the meantime; the card is then redrawn only if it still shows this same
        // object.
        final User user = mUser;
        service.followOrCancel(user, null, response -> {
            // Toggles locally instead of reading the reply: for example, a fan count of 10 becomes
            // 11 on follow and returns to 10 on unfollow, and it never drops below 0.
            user.isFollow = !user.isFollow;
            if (user.isFollow) {
                user.followedCount++;
            } else if (user.followedCount > 0) {
                user.followedCount--;
            }
            if (user == mUser && isShowing()) {
                updateUserUI();
            }
            if (user.isFollow && mListener != null && isUserAnchor()) {
                mListener.onFollowAnchorSuccess(user);
            }
        }, (code, msg) -> ToastUtils.Short(msg), null);
    }

    private void onAtClick(View view) {
        Tracker.onClick(view);
        if (mListener != null) {
            mListener.onAtTa(mUser);
        }
        dismiss();
    }

    private void onChatClick(View view) {
        Tracker.onClick(view);
        // The IM session is keyed by the platform id string, not by the origin id that the other
        // requests use.
        ARouter.getInstance()
                .build("/im/session")
                .withString("sessionId", mUser.getPlatformIdStr())
                .withString("from", "live")
                .navigation();
        dismiss();
    }

    private void onHomepageClick(View view) {
        Tracker.onClick(view);
        // The user page opens only when the dialog's base context is an Activity; the card
        // dismisses either way.
        Context context = getBaseContext();
        if (context instanceof Activity) {
            AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) context, mUser);
        }
        dismiss();
    }

    private void onReportClick(View view) {
        Tracker.onClick(view);
        if (mListener != null) {
            mListener.doReport(mUser);
        }
        dismiss();
    }

    private void onMicConnectClick(View view) {
        Tracker.onClick(view);
        if (mListener != null) {
            mListener.doMicConnect(mUser);
        }
        dismiss();
    }

    private void onManageClick(View view) {
        Tracker.onClick(view);
        // items and actions are filled in step, so the tapped row index picks the matching
        // Runnable; for example, an anchor who is also an inspector gets silence, unsilence, admin
        // and inspect, and tapping row 2 runs requestAddOrCancelAdmin.
        final List<String> items = new ArrayList<>();
        final List<Runnable> actions = new ArrayList<>();
        if (canManage()) {
            items.add(getContext().getString(R.string.live_user_card_silent));
            actions.add(() -> doSilent(1));
            items.add(getContext().getString(R.string.live_user_card_silent_cancel));
            actions.add(() -> doSilent(2));
            if (isMeAnchor()) {
                // The label follows the admin flag at the time the menu opens, and
                // requestAddOrCancelAdmin reads the same flag to choose add or cancel.
                items.add(getContext().getString(mUser.isAdmin() ? R.string.live_user_card_admin_cancel : R.string.live_user_card_admin_add));
                actions.add(this::requestAddOrCancelAdmin);
            }
        }
        // The inspect option is offered whether or not the viewer can manage, so the list can hold
        // this item alone.
        if (mIsInspector) {
            items.add(getContext().getString(R.string.live_inspect_option));
            actions.add(() -> {
                if (isUserAnchor()) {
                    LiveInspectMenu.buildLiveAnchorInspectMenu(getBaseContext(), mMe, mUser);
                } else {
                    LiveInspectMenu.buildLiveUserInspectMenu(getBaseContext(), mMe, mUser);
                }
            });
        }
        // The menu opens over the card without closing it; only the silence items dismiss the
        // card, while the admin and inspect items leave it open.
        new AlertDialog.Builder(getBaseContext())
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    Tracker.onClick(dialog, which);
                    actions.get(which).run();
                })
                .show();
    }

    private void doSilent(int silentLabel) {
        if (mListener != null) {
            mListener.doSilent(mUser, silentLabel);
        }
        dismiss();
    }

    /**
     * The anchor grants or revokes the user's admin rights in this room.
     */
    private void requestAddOrCancelAdmin() {
        final User user = mUser;
        // Both the user and the direction are fixed now, so the endpoint, the success flag and the
        // toast all match the state the menu showed, even if mUser is replaced before the reply.
        final boolean add = !user.isAdmin();
        String url = add ? "https://api.example/user/manager/add" : "https://api.example/user/manager/cancel";
        HttpClient.getInstance().post(url, new ApiRequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("rid", Long.toString(mRoomId));
                params.put("cm_uid", user.getOriginIdStr());
                params.put("cm_source", user.getOriginStr());
                return params;
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The local admin flag flips only on success, so canManage and the menu label
                // change on the next redraw and not before.
                user.setAdmin(add);
                ToastUtils.Short(getContext().getString(add ? R.string.admin_add_tips : R.string.admin_cancel_tips, user.getName()));
                if (mListener != null) {
                    mListener.onAddOrCancelAdminSuccess(user);
                }
                // Redraws only when the card is open, since the reply can land after dismissal.
                if (isShowing()) {
                    updateUserUI();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.Short(msg);
            }
        });
    }
}
