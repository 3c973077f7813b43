/*
 * Lets the current user pick one canned message and send it to the anchor described by an Ovo. The
 * constructor seeds mMsgs from the busy or offline defaults, initView shows the first message, and
 * initData fetches config that may replace the avatar, title, follow state and message list.
 * Tapping the message toggles a popup listing the other messages; a picked row is mapped back to
 * its index in mMsgs. Send posts whatever text is shown and dismisses on success. mMsgs,
 * mUnSelectedMsgs and mSelectedPosition are kept in step only by updateMsgTv, which needs the
 * views found in initView.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.core.user.UserInfoHelper;
import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.stat.OvoStats;

public class OvoLeaveMsgDialog extends BaseDialog implements View.OnClickListener {

    private SimpleDraweeView mAnchorAvatarSdv;
    private Button mFollowBtn;
    private SimpleDraweeView mUserAvatarSdv;
    private TextView mTitleTv;
    private TextView mMsgTv;
    private ImageView mMsgIndIv;

    private final User mUser;
    private final Ovo mOvo;
    /**
     * Holds the full candidate list. It is never empty: both defaults hold five entries, and the
     * server list replaces it only when it is non-empty.
     */
    private final List<String> mMsgs = new ArrayList<>();
    /**
     * Holds mMsgs minus the shown message. The popup adapter is built on this same list instance,
     * so refilling it and notifying the adapter updates the popup in place.
     */
    private final List<String> mUnSelectedMsgs = new ArrayList<>();

    /**
     * Stores the index in mMsgs of the message currently shown, not a popup row position.
     */
    private int mSelectedPosition = 0;
    private MsgAdapter mMsgAdapter;
    private PopupWindow mMsgPw;

    private static final List<String> DEFAULT_OFFLINE_MSGS = new ArrayList<>();
    private static final List<String> DEFAULT_BUSY_MSGS = new ArrayList<>();
    static {
        DEFAULT_OFFLINE_MSGS.add("千言万语不如视频聊聊，我就坐等跟你视频");
        DEFAULT_OFFLINE_MSGS.add("hi，美女，看到消息跟我说一声哦~");
        DEFAULT_OFFLINE_MSGS.add("美女快来呀，等着跟你视频呢");
        DEFAULT_OFFLINE_MSGS.add("非你不聊了，看到消息速回！");
        DEFAULT_OFFLINE_MSGS.add("只喜欢你，只想跟你聊天，快点回我~");

        DEFAULT_BUSY_MSGS.add("千言万语不如视频聊聊，我就坐等跟你视频");
        DEFAULT_BUSY_MSGS.add("hi，美女，看到消息跟我说一声哦~");
        DEFAULT_BUSY_MSGS.add("好不容易看上你，没想到你在通话中");
        DEFAULT_BUSY_MSGS.add("可以跟我聊会天吗？");
        DEFAULT_BUSY_MSGS.add("在跟谁聊天呢？");
    }

    /**
     * Returns null without showing anything when there is no current user. The host activity
     * treats that null as a failure and finishes.
     */
    public static OvoLeaveMsgDialog display(Context context, Ovo ovo) {
        User user = UserInfoHelper.getUser();
        if (user == null) {
            return null;
        }
        OvoLeaveMsgDialog dialog = new OvoLeaveMsgDialog(context, user, ovo);
        dialog.show();
        return dialog;
    }

    public OvoLeaveMsgDialog(Context context, User user, Ovo ovo) {
        super(context);
        mUser = user;
        mOvo = ovo;
        // Busy and offline anchors get different default lists. The first two entries are shared
        // by both lists.
        mMsgs.addAll(mOvo.isBusy() ? DEFAULT_BUSY_MSGS : DEFAULT_OFFLINE_MSGS);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ovo_leave_msg;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView() {
        mAnchorAvatarSdv = findViewById(R.id.ovo_leave_msg_dialog_sdv_anchor_avatar);
        mFollowBtn = findViewById(R.id.ovo_leave_msg_dialog_btn_follow);

        mTitleTv = findViewById(R.id.ovo_message_dialog_tv_title);

        mUserAvatarSdv = findViewById(R.id.ovo_leave_msg_dialog_sdv_user_avatar);
        mMsgTv = findViewById(R.id.ovo_leave_msg_dialog_tv_msg);
        mMsgIndIv = findViewById(R.id.ovo_leave_msg_dialog_iv_msgs_ind);

        User author = mOvo.author;
        mAnchorAvatarSdv.setImageURI(author.headUrl);
        mUserAvatarSdv.setImageURI(mUser.headUrl);

        // INVISIBLE rather than GONE keeps the button's space in the layout when it is hidden.
        mFollowBtn.setVisibility(author.isFollow() ? View.INVISIBLE : View.VISIBLE);
        mFollowBtn.setOnClickListener(this);

        updateMsgTv(0);
        mMsgTv.setOnClickListener(this);

        findViewById(R.id.ovo_leave_msg_dialog_btn_send).setOnClickListener(this);
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected void initData() {
        requestConfig();
    }

    private void requestConfig() {
        // Both sides are identified by their origin id and origin source, the same four parameters
        // that sendMsg posts.
        RequestBuilder.url("https://live.example/v1/onematch/leave_message/info")
                .lifecycle(this)
                .params("source_id", mUser.getOriginIdStr())
                .params("source", mUser.getOriginStr())
                .params("anchor_source_id", mOvo.getOriginIdStr())
                .params("anchor_source", mOvo.getOriginStr())
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onConfigLoaded(response))
                .request();
    }

    private void onConfigLoaded(BaseResponse response) {
        // The response is applied only when err is 0. Empty avatar or title fields keep the values
        // set in initView.
        if (response.getSimpleDataInt("err") == 0) {
            String avatarUrl = response.getSimpleDataStr("anchor_avatar");
            if (!TextUtils.isEmpty(avatarUrl)) {
                mAnchorAvatarSdv.setImageURI(avatarUrl);
            }

            String message = response.getSimpleDataStr("anchor_message");
            if (!TextUtils.isEmpty(message)) {
                mTitleTv.setText(message);
            }

            boolean isFollowed = response.getSimpleDataBoolean("is_follow");
            // The server's follow state overrides the one taken from mOvo.author.
            mFollowBtn.setVisibility(isFollowed ? View.INVISIBLE : View.VISIBLE);

            List<String> msgs = BaseResponseExKt.getListResponse(response, "user_message", new TypeToken<List<String>>(){});
            // Replacing the list resets the selection to index 0, because the old index may not
            // exist in the new list.
            if (CollectionUtils.isNotNullAndEmpty(msgs)) {
                mMsgs.clear();
                mMsgs.addAll(msgs);
                updateMsgTv(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.ovo_leave_msg_dialog_btn_follow) {
            follow();
        } else if (id == R.id.ovo_leave_msg_dialog_tv_msg) {
            showSelectableMsgs();
        } else if (id == R.id.ovo_leave_msg_dialog_btn_send) {
            sendMsg();
        }
    }

    private void follow() {
        // The follow service is looked up through ARouter. If it is missing, the tap does nothing.
        UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
        if (service != null) {
            // The button is visible only when the anchor is not yet followed, so this call
            // follows. The success callback hides the button without reading the response.
            service.followOrCancel(mOvo.author, null, response -> hideFollowButton(response), null, null);
        }
    }

    private void hideFollowButton(BaseResponse response) {
        mFollowBtn.setVisibility(View.INVISIBLE);
    }

    private void sendMsg() {
        // The text shown equals mMsgs[mSelectedPosition], so that is the message posted.
        final String msg = mMsgTv.getText().toString();
        RequestBuilder.url("https://live.example/v1/onematch/leave_message/send")
                .method(Request.Method.POST)
                .params("source_id", mUser.getOriginIdStr())
                .params("source", mUser.getOriginStr())
                .params("anchor_source_id", mOvo.getOriginIdStr())
                .params("anchor_source", mOvo.getOriginStr())
                .params("message", msg)
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onLeaveMessageSent(msg, response))
                .onFailed((i, s) -> ToastUtils.Short("留言失败"))
                .request();
    }

    /**
     * The message is passed through from sendMsg so the stat records exactly what was posted.
     */
    private void onLeaveMessageSent(String msg, BaseResponse response) {
        ToastUtils.Short("留言成功");
        OvoStats.statLeaveMsg(mOvo.author, msg);
        dismiss();
    }

    private void showSelectableMsgs() {
        // The popup and its adapter are built once, on the first tap, and reused afterwards; until
        // then mMsgAdapter stays null.
        if (mMsgPw == null) {
            Context context = getContext();
            RecyclerView rvMsgs = new RecyclerView(context);
            rvMsgs.setLayoutManager(new LinearLayoutManager(context));
            mMsgAdapter = new MsgAdapter(mUnSelectedMsgs);
            mMsgAdapter.setOnItemClickListener((adapter, view, position) -> onMsgItemClicked(adapter, view, position));
            rvMsgs.setAdapter(mMsgAdapter);
            mMsgPw = new PopupWindow(rvMsgs, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With clipping off, the popup may extend past the screen edge below the message view.
            mMsgPw.setClippingEnabled(false);
            mMsgPw.setOnDismissListener(() -> onMsgPopupDismissed());
        }
        // The same tap toggles the popup: it closes it when open and opens it when closed.
        if (mMsgPw.isShowing()) {
            mMsgPw.dismiss();
        } else {
            mMsgPw.showAsDropDown(mMsgTv);
            mMsgPw.setFocusable(true);
            mMsgPw.setTouchable(true);
            mMsgPw.setOutsideTouchable(true);
            // While the list is open, the arrow points up and the message view takes the top-half
            // background. onMsgPopupDismissed reverses both.
            mMsgIndIv.setRotation(180);
            mMsgTv.setBackgroundResource(R.drawable.ovo_leave_msg_item_bg_msg_top);
        }
    }

    /**
     * Example: with mSelectedPosition 2, popup row 1 maps to mMsgs index 1, and row 2 maps to
     * index 3, because index 2 is missing from the popup list.
     */
    private void onMsgItemClicked(BaseQuickAdapter adapter, View view, int position) {
        // the popup list omits the selected message, so map the position back to mMsgs
        updateMsgTv(position >= mSelectedPosition ? position + 1 : position);
        // Dismissing fires onMsgPopupDismissed, which restores the message view's background and
        // arrow.
        mMsgPw.dismiss();
    }

    /**
     * The argument is an index into mMsgs. It is always in range: callers pass 0, or a value
     * mapped from a popup row, which is at most size - 1.
     */
    private void updateMsgTv(int unSelectedIndex) {
        mSelectedPosition = unSelectedIndex;
        mUnSelectedMsgs.clear();
        mUnSelectedMsgs.addAll(mMsgs);
        String msg = mUnSelectedMsgs.remove(mSelectedPosition);
        mMsgTv.setText(msg);
        // The adapter is null until the popup is first opened. After that, it must be notified
        // because its backing list was just refilled.
        if (mMsgAdapter != null) {
            mMsgAdapter.notifyDataSetChanged();
        }
    }

    private void onMsgPopupDismissed() {
        mMsgTv.setBackgroundResource(R.drawable.ovo_leave_msg_item_bg_msg_selected);
        mMsgIndIv.setRotation(0);
    }

    /**
     * Each row shows one message. The last row gets a bottom-rounded background so the list closes
     * off under the message view.
     */
    private static class MsgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public MsgAdapter(@Nullable List<String> data) {
            super(R.layout.item_ovo_leave_msg, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, String item) {
            int bg = helper.getAdapterPosition() == getData().size() - 1
                    ? R.drawable.ovo_leave_msg_item_bg_msg_bottom
                    : R.drawable.ovo_leave_msg_item_bg_msg;
            final int id = R.id.ovo_leave_msg_item_tv;
            helper.setText(id, item)
                  .setBackgroundResource(id, bg);
        }
    }
}
