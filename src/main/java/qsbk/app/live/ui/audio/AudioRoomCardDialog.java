/*
 * Shows a card for an audio room with its cover, title, room number, a follow button for the
 * room's author and a horizontal row of hosts fetched from the server. initData wires the views
 * found by initView, so it needs them assigned first. It then starts loadData, whose reply
 * refreshes the host list, title and cover through the shared mItems and mLive. The follow button
 * goes through a router-provided follow service, and toggleFollow, onFollowSuccess and
 * onFollowFailed keep mLive.author and the button in step. When mHasPermission is set, edit-title
 * and change-cover actions are shown and forwarded to the hosting AudioRoomActivity.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.BrowseLargeImageActivity;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;

public class AudioRoomCardDialog extends BaseDialog {

    /**
     * Numeric room id sent as room_id when loading the host list; mAudioRoomId is the text that is
     * shown and copied.
     */
    private long mRoomId;
    private String mAudioRoomId;
    /**
     * Mutated in place: the follow flag, follower count, content and thumbnail URL all change on
     * this object, so the caller's instance sees the updates.
     */
    private CommonVideo mLive;
    private boolean mHasPermission;

    private RecyclerView mRecyclerView;
    private AudioRoomCardAdapter mAdapter;
    /**
     * Owned here and handed to the adapter by reference; loadData clears and refills it.
     */
    private ArrayList<LiveAdmin> mItems = new ArrayList<>();

    private LinearLayoutManager mLayoutManager;
    private TextView tvAudioRoomChange, tvAudioRoomTitle, tvAudioRoomId, tvAudioRoomModify;
    private SimpleDraweeView ivAvatar;

    public ShadowContainer mActionLL;
    public TextView mActionTv;
    public ImageView mActionIcon;
    public LinearLayout action_lin;

    public AudioRoomCardDialog(Context context, long roomId, String audioRoomId, CommonVideo live, boolean hasPermission) {
        super(context);
        mRoomId = roomId;
        mAudioRoomId = audioRoomId;
        mLive = live;
        mHasPermission = hasPermission;
    }

    private void toggleFollow() {
        // Flips the follow flag and repaints the button; onFollowFailed flips it back, so the two
        // calls cancel out.
        mLive.author.isFollow = !mLive.author.isFollow;
        updateFollowUI();
    }

    private void onFollowSuccess(BaseResponse response) {
        // By now the flag holds the new state, so followed means +1 and unfollowed means -1. For
        // example, an author at 10 followers who was just followed goes to 11.
        if (mLive.author.isFollow()) {
            mLive.author.followedCount++;
        } else {
            mLive.author.followedCount--;
        }

        if (getBaseContext() instanceof AudioRoomActivity) {
            ((AudioRoomActivity) getBaseContext()).onFollowAnchorSuccess(mLive.author);
        }
    }

    private void onFollowFailed(int errorCode, String error) {
        mLive.author.isFollow = !mLive.author.isFollow;
        updateFollowUI();
    }

    private void requestFollow() {
        // If the service can't be resolved, the tap does nothing and state and UI stay unchanged.
        UserFollowService followService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(UserFollowService.class);
        if (followService != null) {
            followService.followOrCancel(mLive.author,
                    () -> toggleFollow(),
                    response -> onFollowSuccess(response),
                    (errorCode, error) -> onFollowFailed(errorCode, error),
                    null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_room_card;
    }

    @Override
    protected void initData() {
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The cast assumes the dialog was built on a BaseActivity; the adapter uses that activity
        // to route avatar taps.
        mAdapter = new AudioRoomCardAdapter(this, (BaseActivity) getBaseContext(), mItems);
        mRecyclerView.setAdapter(mAdapter);
        ivAvatar.setImageURI(mLive.getThumbUrl());
        tvAudioRoomTitle.setText(mLive.getContent());
        // Appends the id after the localized label, e.g. label "Room" and id "123" give "Room
        // 123".
        tvAudioRoomId.setText(String.format(Locale.getDefault(), AppHelper.getString(R.string.audio_room) + " %s", mAudioRoomId));
        tvAudioRoomId.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the bare id, without the label shown in the text view.
                AppHelper.copyToClipboard(AppHelper.getInstance().getAppContext(), mAudioRoomId, R.string.nick_id_copy_success);
                return false;
            }
        });
        loadData();
        // Paints the follow button from the flag already on mLive.author, before any tap.
        updateFollowUI();
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                Intent intent = new Intent(getContext(), BrowseLargeImageActivity.class);
                intent.putExtra("url", mLive.getThumbUrl());
                getBaseContext().startActivity(intent);
                // The dialog closes after starting the large-image viewer.
                AudioRoomCardDialog.this.dismiss();
            }
        });
        if (mHasPermission) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvAudioRoomTitle.getLayoutParams();
            // Only the permitted layout gets this 33dp title margin; the other branch keeps the
            // margin from the layout file.
            lp.leftMargin = DisplayUtils.dp2Px(33);
            //管理有编辑权限
            tvAudioRoomModify.setVisibility(View.VISIBLE);
            tvAudioRoomModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // As with the other actions, nothing happens unless the dialog's base context
                    // is an AudioRoomActivity, and the dialog then stays open.
                    if (getBaseContext() instanceof AudioRoomActivity) {
                        ((AudioRoomActivity) getBaseContext()).requestChangeCaption();
                        AudioRoomCardDialog.this.dismiss();
                    }
                }
            });
            //管理有换背景的权限
            tvAudioRoomChange.setVisibility(View.VISIBLE);
            tvAudioRoomChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    if (getBaseContext() instanceof AudioRoomActivity) {
                        ((AudioRoomActivity) getBaseContext()).toSelectPic();
                        AudioRoomCardDialog.this.dismiss();
                    }
                }
            });
        } else {
            tvAudioRoomModify.setVisibility(View.GONE);
            tvAudioRoomChange.setVisibility(View.GONE);
        }

        mActionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                requestFollow();
            }
        });
    }

    @Override
    protected void initView() {
        ivAvatar = findViewById(R.id.iv_audio_room_avatar);
        tvAudioRoomChange = findViewById(R.id.tv_audio_room_change);
        tvAudioRoomTitle = findViewById(R.id.tv_audio_room_title);
        tvAudioRoomId = findViewById(R.id.tv_audio_room_id);
        tvAudioRoomModify = findViewById(R.id.tv_audio_room_modify);

        mRecyclerView = findViewById(R.id.recyclerview);

        mActionLL = findViewById(R.id.action_shadow);
        mActionTv = findViewById(R.id.btn_action);
        mActionIcon = findViewById(R.id.icon_action);
        action_lin = findViewById(R.id.action_lin);
    }

    /**
     * Public so the host can refresh the card; each reply replaces the whole host list rather than
     * appending to it.
     */
    public void loadData() {
        HttpClient.getInstance().get("https://api.live.example/user/emcee/list", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("room_id", Long.toString(mRoomId));
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<LiveAdmin> list = BaseResponseExKt.getListResponse(response, "e", new TypeToken<List<LiveAdmin>>() {
                });
                mItems.clear();
                if (list != null && !list.isEmpty()) {
                    mItems.addAll(list);
                } else {
                    // An empty or missing list still yields one blank LiveAdmin, so the row shows
                    // a single placeholder cell instead of nothing.
                    mItems.add(new LiveAdmin());
                }
                mAdapter.notifyDataSetChanged();
                mLive.content = response.getSimpleDataStr("content");
                tvAudioRoomTitle.setText(mLive.getContent());
                // When the current URL has a query, the new cover's path is kept but the old query
                // is reused. For example, old "a.jpg?w=100" and new "b.jpg?t=1" give
                // "b.jpg?w=100". Without a query, the new cover replaces the URL whole.
                if (!TextUtils.isEmpty(mLive.thumbnailUrl) && mLive.thumbnailUrl.contains("?")) {
                    String split_old[] = mLive.thumbnailUrl.split("\\?");
                    String split_new[] = response.getSimpleDataStr("cover").split("\\?");
                    mLive.thumbnailUrl = split_new[0] + "?" + split_old[1];
                } else {
                    mLive.thumbnailUrl = response.getSimpleDataStr("cover");
                }
                ivAvatar.setImageURI(mLive.getThumbUrl());
            }
        });
    }

    public void updateFollowUI() {
        // Called both at setup and after each local toggle, so it reads only mLive.author and the
        // views assigned in initView.
        if (mLive.author.isFollow()) {
            //已关注
            mActionTv.setText(AppHelper.getString(R.string.user_has_followed));
            mActionLL.setShadowColor(0x33b2b2b2);
            action_lin.setBackgroundResource(R.drawable.live_at_btn_bg_followed);
            mActionIcon.setVisibility(View.GONE);
        } else {
            //未关注
            mActionTv.setText(AppHelper.getString(R.string.user_follow));
            mActionIcon.setVisibility(View.VISIBLE);
            action_lin.setBackgroundResource(R.drawable.live_at_btn_bg);
            mActionLL.setShadowColor(0x33fd35e2);
        }
    }

}
