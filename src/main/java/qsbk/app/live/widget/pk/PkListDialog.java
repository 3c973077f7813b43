/*
 * Dialog for choosing a PK opponent. It holds a list of anchors loaded from the server, a
 * random-match panel with up to five matcher avatars, and a settings page toggled by a header
 * button. initView binds the views and enters the matching state if the dialog was built with time
 * remaining. initData sets up the adapter and calls loadPkList, whose response fills the list and
 * avatars, then passes random-match timings and visibility to the PkEventListener. Picking an
 * anchor, starting a match and closing all end in dismiss, which first calls the listener's
 * showPkMatching. update and setCountDownTitle let the caller refresh the matching progress text
 * while the dialog is open.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.span.SpanBuilder;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.PkListAdapter;
import qsbk.app.live.model.PKAnchorWrapper;
import qsbk.app.live.model.PkAnchor;

public class PkListDialog extends BaseDialog implements EmptyPlaceholderView.EmptyClickListener {
    private final Context mContext;
    private LinearLayoutManager mLayoutManager;
    private PkListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EmptyPlaceholderView mEmpty;
    private TextView mPkMatchTitle;
    private FrameLayout mPkMatchLayout;
    /**
     * Five avatar slots filled in initView, in that order. Server matchers beyond the fifth are
     * not shown.
     */
    private final ArrayList<SimpleDraweeView> mPkMatchAvatars = new ArrayList<>();
    /**
     * Backing list shared with the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final ArrayList<PKAnchorWrapper> mDatas = new ArrayList<>();
    private final PkEventListener mListener;
    private FrameLayout mPkMatchingLayout;
    private TextView mPkMatchBtn;
    private ImageView mBackView;
    private PkDialogSettingsView mPkSettingsView;
    private View mPkChooseView;
    private TextView mPKRandomTitleView;
    private TextView mPKRandomDescView;
    /**
     * Seconds left in a match already running when the dialog opens. A positive value shows the
     * matching state at once.
     */
    private long mSecondUntilFinished;
    private int mUserSeq;
    /**
     * True when the server's maskRandMatch is 0 or absent. It decides whether the random-match
     * panel and settings button are shown.
     */
    private boolean showRandomMatch;
    /**
     * True only when the server's followPeerTrigger is 1. It sets the relation switch on the
     * settings page.
     */
    private boolean followPeerTrigger = false;

    public PkListDialog(@NonNull Context context, long secondUntilFinish,PkEventListener listener) {
        super(context);
        mContext = context;
        mSecondUntilFinished = secondUntilFinish;
        mListener = listener;
    }

    private void requestPkMatch(PkAnchor anchor) {
        if (mListener != null) {
            //邀请单个主播参加PK
            mListener.onPkMatchRequestPost(anchor);
        }
        // Closing here also runs the listener's showPkMatching through dismiss.
        dismiss();
    }

    private void onMatchButtonClick(View view){
        if (null != mListener){
            // The button's state is read from its label. The start label requests a match and
            // closes the dialog. Any other label, such as the cancel label set by
            // showInRandomMatchView, cancels the match and keeps the dialog open.
            if (TextUtils.equals(mPkMatchBtn.getText(),AppHelper.getString(R.string.live_pk_start_match))){
                ToastUtils.Short(R.string.live_pk_match_tips);
                mListener.onPKRandomMatchRequest(false);
                dismiss();
            }else {
                ToastUtils.Short(R.string.live_pk_match_cancel_tips);
                mListener.onPkRandomMatchCancel(false);
            }
        }
    }

    private void onCloseClick(View view){
        dismiss();
    }
    private void onSettingsToggle(View view){
        // The settings and list pages swap visibility, and the header icon shows a back arrow
        // while settings are open.
        if (mPkSettingsView.getVisibility() == View.VISIBLE){
            //最终显示列表
            mPkSettingsView.setVisibility(View.INVISIBLE);
            mPkChooseView.setVisibility(View.VISIBLE);
            mBackView.setImageResource(R.drawable.ic_pk_settings);
        }else {
            //显示设置
            mPkSettingsView.setVisibility(View.VISIBLE);
            mPkChooseView.setVisibility(View.INVISIBLE);
            mBackView.setImageResource(R.drawable.ic_pk_back);
        }
    }

    private void loadPkList() {
        mEmpty.showProgressBar();
        HttpClient.getInstance().get("https://api.example/pk/getMatcher", new ApiRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Old entries are cleared before parsing, so a missing or unparsable "msg" ends in
                // an empty list and the empty placeholder.
                mDatas.clear();
                List<PKAnchorWrapper> pkList = AppHelper.fromJson(response.optString("msg"), new TypeToken<List<PKAnchorWrapper>>() {
                });
                if (pkList != null) {
                    mDatas.addAll(pkList);
                }
                mAdapter.notifyDataSetChanged();
                if (mDatas.isEmpty()) {
                    //没有更多数据
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    mPkMatchTitle.setVisibility(View.INVISIBLE);
                    mPkMatchLayout.setVisibility(View.INVISIBLE);
                    // Passing this dialog as the action makes a tap on the placeholder call
                    // onEmptyClick, which reloads.
                    mEmpty.setEmptyTextAndAction(mContext.getString(R.string.live_pk_choose_empty), -1, PkListDialog.this);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mPkMatchTitle.setVisibility(View.VISIBLE);
                    mPkMatchLayout.setVisibility(View.VISIBLE);
                    mEmpty.hide();
                    // "matchers" fills the avatar slots in order. Seven matchers fill all five and
                    // the loop stops at index 5. Two matchers fill slots 1 and 2 and leave the
                    // rest unchanged.
                    List<PkAnchor> msg = AppHelper.fromJson(response.optString("matchers"), new TypeToken<List<PkAnchor>>() {
                    });
                    if (msg != null && !msg.isEmpty()) {
                        for (int i = 0; i < msg.size(); i++) {
                            if (i < mPkMatchAvatars.size()) {
                                mPkMatchAvatars.get(i).setImageURI(msg.get(i).avatar);
                            } else {
                                break;
                            }
                        }
                    }
                }
                // Defaults when a field is absent: follow trigger off, a wait of 120, a timeout of
                // 300, and random match shown.
                followPeerTrigger = response.optInt("followPeerTrigger", 0) == 1;
                int randMatchWait = response.optInt("randMatchWait", 120);
                int randMatchTimeOut = response.optInt("randMatchTimeout", 300);
                showRandomMatch = response.optInt("maskRandMatch", 0) == 0;
                mListener.onPKTimeInit(randMatchWait, randMatchTimeOut, showRandomMatch);
                // These settings views are touched only once the dialog is created. A closed dialog
                // stays CREATED, so a late response still updates them for the next show.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    mPkSettingsView.setRelationSwitch(followPeerTrigger);
                    // This can hide the match title and panel that the list branch above just made
                    // visible.
                    updateRandomMatchState();
                }
            }

            @Override
            public void onFailed(int code, String reason) {
                // On failure, a list already loaded stays on screen. Otherwise the reason appears
                // in the placeholder, which retries on tap.
                if (mDatas.isEmpty()) {
                    mPkMatchTitle.setVisibility(View.INVISIBLE);
                    mPkMatchLayout.setVisibility(View.INVISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    mEmpty.setEmptyTextAndAction(reason, -1, PkListDialog.this);
                } else {
                    mEmpty.hide();
                }
            }
        }, "pk_list", true);
    }

    private void showInRandomMatchView() {
        mPkMatchingLayout.setVisibility(View.VISIBLE);
        // Avatars are hidden while matching and restored by cancelMatch. The button changes to the
        // cancel label, which onMatchButtonClick reads back.
        for (View avatar : mPkMatchAvatars) {
            avatar.setVisibility(View.GONE);
        }
        mPkMatchBtn.setBackgroundResource(R.drawable.bg_dialog_pk_invite_reject_btn);
        mPkMatchBtn.setText(R.string.live_pk_cancel_match);
    }

    private void updateRandomMatchState() {
        if (showRandomMatch) {
            mPkMatchTitle.setVisibility(View.VISIBLE);
            mBackView.setVisibility(View.VISIBLE);
            mPkMatchLayout.setVisibility(View.VISIBLE);
        } else {
            mPkMatchTitle.setVisibility(View.GONE);
            mBackView.setVisibility(View.GONE);
            mPkMatchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses showInRandomMatchView, bringing back the avatars and the start label.
     */
    public void cancelMatch() {
        mPkMatchingLayout.setVisibility(View.GONE);
        for (View avatar : mPkMatchAvatars) {
            avatar.setVisibility(View.VISIBLE);
        }
        mPkMatchBtn.setBackgroundResource(R.drawable.bg_dialog_pk_invite_accept_btn);
        mPkMatchBtn.setText(R.string.live_pk_start_match);
    }

    @Override
    public void dismiss() {
        mListener.showPkMatching();
        super.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_list;
    }

    @Override
    protected void initData() {
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PkListAdapter(mContext, mDatas);
        // Item clicks go to requestPkMatch, which invites that anchor and closes the dialog.
        mAdapter.setOnClickListener(PkListDialog.this::requestPkMatch);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        // Loading starts here, after initView has bound every view the response callbacks touch.
        loadPkList();
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recyclerview);
        mEmpty = findViewById(R.id.empty);
        mPkMatchTitle = findViewById(R.id.tv_pk_match);
        mPkMatchLayout = findViewById(R.id.fl_pk_match);
        // The order here decides which matcher goes into which avatar slot.
        mPkMatchAvatars.add(findViewById(R.id.avatar_match_1));
        mPkMatchAvatars.add(findViewById(R.id.avatar_match_2));
        mPkMatchAvatars.add(findViewById(R.id.avatar_match_3));
        mPkMatchAvatars.add(findViewById(R.id.avatar_match_4));
        mPkMatchAvatars.add(findViewById(R.id.avatar_match_5));
        mPkMatchingLayout = findViewById(R.id.fl_pk_matching);
        mPkMatchBtn = findViewById(R.id.btn_pk_match);
        mPkMatchBtn.setOnClickListener((view)->onMatchButtonClick(view));
        findViewById(R.id.iv_up).setOnClickListener((view)->onCloseClick(view));
        mPkSettingsView = findViewById(R.id.pk_dialog_settings);
        mBackView = findViewById(R.id.iv_settings);
        mBackView.setImageResource(R.drawable.ic_pk_settings);
        mBackView.setOnClickListener((view)->onSettingsToggle(view));
        mPkChooseView = findViewById(R.id.cl_pk_choose);
        mPKRandomTitleView = findViewById(R.id.pk_random_title);
        mPKRandomDescView = findViewById(R.id.pk_random_desc);
        if (0 < mSecondUntilFinished) {
            startMatch();
        }
    }

    @Override
    public void onEmptyClick(View view) {
        loadPkList();
    }

    public void setCountDownTitle(int time){
        // A negative time shows a plain matching label with no estimate. Otherwise the seconds are
        // highlighted in orange inside the estimate, so 15 colours " 15秒 ".
        if (time < 0){
            mPKRandomTitleView.setText("匹配中");
        }else {
            CharSequence firstPart = new SpanBuilder()
                    .append("预计")
                    .pushSpan(new ForegroundColorSpan(Color.parseColor("#FF9F00")))
                    .append(" "+time+"秒 ").popSpan().append("匹配到对手").build();
            mPKRandomTitleView.setText(firstPart);
        }
    }


    //开始匹配
    public void startMatch() {
        showInRandomMatchView();
    }


    //设置人数
    public void update(int seq, int time) {
        // Each update re-enters the matching state, which also switches the button to the cancel
        // label.
        showInRandomMatchView();
        setCountDownTitle(time);
        CharSequence secondPart = new SpanBuilder()
                .append("正在匹配第")
                .pushSpan(new ForegroundColorSpan(Color.parseColor("#FF9F00")))
                .append(" "+seq+" ").popSpan().append("位主播，请稍后").build();
        // Stored for reference. The description below shows the same seq highlighted.
        mUserSeq = seq;
        mPKRandomDescView.setText(secondPart);
    }

    @Override
    protected boolean cancelOutside() {
        // Touching outside the dialog does not close it.
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getHeightFactor() {
        return 1f;
    }
}
