/*
 * Shows one community feed post (author header, text, pictures or an auto-playing video, like and
 * comment counts) with its paged comment list and a comment box underneath. initData reads the
 * intent and draws any FeedItem passed in, then requests the full detail by mFeedId. When the
 * detail arrives, mFeedItem is replaced and redrawn. The comment list starts once an item exists.
 * Like, follow and comment actions update mFeedItem and the views first and call the server
 * afterwards, and like failures are rolled back. mFeedItem is handed back as the activity result
 * on back press so the caller can sync its copy.
 */
package qsbk.app.feed.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.feed.R;
import qsbk.app.feed.adapter.FeedCommentAdapter;
import qsbk.app.feed.model.Comment;
import qsbk.app.feed.stat.FeedStatistics;
import qsbk.app.feed.ui.topic.TopicDetailActivity;
import qsbk.app.feed.widget.FeedMoreDialog;
import qsbk.app.feed.widget.FeedPictureView;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.widget.GenderAgeView;
import qsbk.app.live.widget.player.AutoPlayVideoView;

/**
 * Reachable by ARouter path; the generated injector then copies the "id" extra into mFeedId.
 */
@Route(path = "/feed/detail")
public class FeedDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedDetailActivity";

    /**
     * These codes also serve as the "from" extra, which statFollowEvent uses to pick the source
     * page name.
     */
    public static final int REQUEST_CODE_FEED = 1000;
    public static final int REQUEST_CODE_USER_PAGE = 1001;

    private RefreshRecyclerView<Comment> mRefreshRecyclerView;
    /**
     * Stays null when opened only by id until the detail request succeeds; it is also replaced
     * wholesale by results returned from the user page or video player.
     */
    private FeedItem mFeedItem;
    private SimpleDraweeView mAvatar;
    private TextView mUserName;
    private TextView mTime;
    private TextView mLocation;
    private TextView mAnchorLevel;
    private TextView mFollow;
    private TextView mContent;
    private TextView mLikeTv;
    private TextView mCommentTv;

    private ImageView mOfficialIv;
    private FrameAnimationView mLikeIv;
    private ImageView mVipIv;
    private SimpleDraweeView mNobleIv;
    private FrameAnimationView mAuthAnchorIv;
    private ImageView mCommentIv;
    private ImageView mTalkIv;
    private ImageView mOnlineIv;
    private TextView mTopicTv;
    private GenderAgeView mGenderAge;

    private FeedPictureView mFeedPictureView;
    private AutoPlayVideoView mVideoView;

    private TextView mCommentCount;
    private CommonEditText mCommentET;
    private TextView mSendTv;

    /**
     * initData reads the same "id" extra again with a default of 0, so a value set here is
     * replaced by that read.
     */
    @Autowired(name = "id")
    public long mFeedId;

    // 是否显示键盘
    private boolean mShowKeyboard;

    /**
     * Holds the "from" extra, defaulting to REQUEST_CODE_FEED, and only decides the page label
     * sent with follow statistics.
     */
    private int mFrom;

    @Override
    protected int getLayoutId() {
        return R.layout.feed_detail_activity;
    }

    /**
     * Starts for a result so onActivityResult in the caller gets the updated item; next=true opens
     * the keyboard on entry.
     */
    public static void launch(Activity activity, FeedItem feed, int requestCode, boolean next){
        Intent intent = new Intent(activity, FeedDetailActivity.class);
        intent.putExtra("data", feed);
        intent.putExtra("next", next);
        intent.putExtra("from", requestCode);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes a placeholder item holding only the id plus an empty author, so onUpdate can
     * dereference author before the detail request fills real data; no result is requested, so
     * getCallingActivity stays null here.
     */
    public static void launch(Context context, long feedId){
        FeedItem feedItem = FeedItem.newInstance(feedId);
        feedItem.author = new User();

        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtra("data", feedItem);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.feed_detail_header;
    }

    /**
     * Intent extras decide the start state: a full item, an id only, or neither. The last case
     * closes the screen before any request or list setup.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent != null){
            mShowKeyboard = intent.getBooleanExtra("next", false);
            mFeedItem = (FeedItem)intent.getSerializableExtra("data");
            mFeedId = intent.getLongExtra("id", 0);
            mFrom = intent.getIntExtra("from", REQUEST_CODE_FEED);
        }

        // Returning here also skips buildRefreshLogic, so no comment request is ever wired up for
        // an empty launch.
        if(mFeedItem == null && mFeedId == 0){
            finish();
            return;
        }
        // An id from the intent wins over the item's own id; the item's id is used only when no
        // "id" extra was given.
        if(mFeedItem != null && mFeedId == 0){
            mFeedId = mFeedItem.id;
        }
        // A passed-in item is drawn right away, and onLoadData then refetches the detail by
        // mFeedId either way.
        onUpdate(false);
        onLoadData();

        // getRequestParams reads mFeedItem lazily on each request, so pages asked for after the
        // detail request has replaced mFeedItem use the new item's id and type.
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<Comment>() {
            @Override
            public String getRequestUrl() {
                return "https://api.community.example/v1/community/comment/list";
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String,String> params = new HashMap<>();
                List<Comment> list = mRefreshRecyclerView.getData();
                // Paging is cursor based: the cursor is the commentId of the last comment held, or
                // 0 when the list is empty, e.g. last commentId 5321 sends position "5321".
                long position = 0;
                if(list != null && !list.isEmpty()){
                    position = list.get(list.size() - 1).commentId;
                }
                params.put("position", String.valueOf(position));
                // Without an item, only position is sent, so a list refresh is started elsewhere
                // only once mFeedItem is set.
                if(mFeedItem != null){
                    params.put("target_id", String.valueOf(mFeedItem.id));
                    params.put("community_type", mFeedItem.communityType);
                }
                return params;
            }

            @Override
            public List<Comment> onSuccess(BaseResponse response) {
                return BaseResponseExKt.getListResponse(response, "data", new TypeToken<List<Comment>>() {
                });
            }

            @Override
            public FeedCommentAdapter getAdapter(List<Comment> list) {
                return new FeedCommentAdapter(getActivity(), list);
            }

            @Override
            public void onFinished() {
                // Runs after each load and hides the list's empty view every time, so an empty
                // comment list shows no placeholder.
                mRefreshRecyclerView.getEmptyView().setVisibility(View.GONE);
            }
        });

        // With only an id, the first refresh waits until onLoadData stores the item (its firstLoad
        // branch).
        if(mFeedItem != null){
            // 刷新评论列表
            mRefreshRecyclerView.forceRefresh();
        }

        // Input is limited to 120 by CommentLengthFilter, which is given R.string.comment_too_long
        // as its message.
        InputFilter[] filters = {new CommentLengthFilter(120, R.string.comment_too_long)};
        mCommentET.setFilters(filters);
        mCommentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button shows only while the box holds at least one character, including
                // whitespace; doComment trims later.
                mSendTv.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // For next=true, the window asks for a visible keyboard and, as a second step, the edit
        // box gets it explicitly 500 ms later.
        if(mShowKeyboard){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showSoftInput(FeedDetailActivity.this, mCommentET);
                }
            }, 500);
        }else{
            // Otherwise the keyboard is kept hidden on entry; both modes resize the layout when it
            // does open.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click is first reported to the ByteDance AppLog tracker, as onClick does
                // below.
                com.bytedance.applog.tracker.Tracker.onClick(v);
                onBackPressed();
            }
        });
        mOnlineIv = findViewById(R.id.iv_online);
        mAvatar =  findViewById(R.id.iv_avatar);
        mUserName =  findViewById(R.id.user_name);
        mGenderAge = findViewById(R.id.gender_age);
        mVipIv = findViewById(R.id.iv_vip);
        mOfficialIv = findViewById(R.id.iv_official);
        mNobleIv = findViewById(R.id.iv_noble);
        mAuthAnchorIv = findViewById(R.id.iv_auth_user);
        mTime = findViewById(R.id.tv_time);
        mLocation = findViewById(R.id.tv_location);
        mFollow = findViewById(R.id.tv_follow);
        mContent = findViewById(R.id.tv_content);
        mLikeTv = findViewById(R.id.tv_like);
        mCommentTv = findViewById(R.id.tv_comment);
        mLikeIv = findViewById(R.id.iv_like);
        mCommentIv = findViewById(R.id.iv_comment);
        mTalkIv = findViewById(R.id.iv_talk);
        mTopicTv = findViewById(R.id.tv_topic);

        mFeedPictureView = findViewById(R.id.view_picture);

        mVideoView = findViewById(R.id.view_video);

        mCommentCount = findViewById(R.id.comment_count);
        mRefreshRecyclerView = findViewById(R.id.recyclerview);
        mRefreshRecyclerView.setPullUpToRefresh(false);
        mCommentET = findViewById(R.id.et_comment);
        mSendTv = findViewById(R.id.tv_send);
        mAnchorLevel = findViewById(R.id.anchor_level);

        mAvatar.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        mLikeTv.setOnClickListener(this);
        mCommentTv.setOnClickListener(this);
        mLikeIv.setOnClickListener(this);
        mCommentIv.setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        mTalkIv.setOnClickListener(this);
        mTopicTv.setOnClickListener(this);
        mCommentET.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
    }

    /**
     * The video is stopped after super.finish(), so playback ends on every exit path that calls
     * finish, including back and delete.
     */
    @Override
    public void finish() {
        super.finish();
        if(mVideoView != null){
            mVideoView.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window background transparent when the activity is created.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * The detail URL embeds mFeedId, e.g. 42 gives ".../community/42/detail".
     */
    private void onLoadData() {
        String url = String.format("https://api.community.example/v1/community/%s/detail", mFeedId);
        // silent is true when an item with an author was passed in, meaning a header is already
        // drawn. It goes both to the HTTP client and to onUpdate.
        final boolean silent = mFeedItem != null && mFeedItem.author != null;
        HttpClient.getInstance().get(url, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                FeedItem tempItem = BaseResponseExKt.getResponse(response, "data", new TypeToken<FeedItem>() {
                });
                // Responses with no item or a non-positive id are ignored, leaving whatever is
                // already on screen.
                if (tempItem != null && tempItem.id > 0) {
                    // firstLoad is true only for id-only launches; the comment list could not
                    // start earlier because its params need mFeedItem.
                    boolean firstLoad = mFeedItem == null;
                    mFeedItem = tempItem;
                    onUpdate(silent);
                    if (firstLoad) {
                        mRefreshRecyclerView.forceRefresh();
                    }
                }
            }
        }, "feed_detail", silent);

    }


    /**
     * Re-renders every header, count, follow and media view from mFeedItem. It requires
     * mFeedItem.author to be non-null, because each author field is read without a check.
     */
    private void onUpdate(boolean silent) {
        if(mFeedItem == null){
            return;
        }

        mAvatar.setImageURI(mFeedItem.author.headUrl);
        mUserName.setText(mFeedItem.author.name);
        mGenderAge.setGenderAge(mFeedItem.author);
        // While AppCheckUtils.isInReview is set, the VIP, official and verified-anchor badges are
        // all hidden whatever the author data says.
        if (AppCheckUtils.isInReview) {
            mVipIv.setVisibility(View.GONE);
            mOfficialIv.setVisibility(View.GONE);
            mAuthAnchorIv.setVisibility(View.GONE);
        } else {
            mVipIv.setVisibility(mFeedItem.author.isVip() ? View.VISIBLE : View.GONE);
            mOfficialIv.setVisibility(mFeedItem.author.isOfficial() ? View.VISIBLE : View.GONE);
            if (mFeedItem.author.isAuthAnchor()) {
                mAuthAnchorIv.setVisibility(View.VISIBLE);
                mAuthAnchorIv.setFramesInAssets("feed_auth_user");
                mAuthAnchorIv.loopDelay(480);
                mAuthAnchorIv.setFillAfter(true);
                // play() is posted so it runs after the frames and options set just above.
                mAuthAnchorIv.post(new Runnable() {
                    @Override
                    public void run() {
                        mAuthAnchorIv.play();
                    }
                });
            } else {
                mAuthAnchorIv.setVisibility(View.GONE);
            }
        }
        // A noble level with no NobleData from NobleManager hides the medal view.
        NobleData nobleData = NobleManager.instance().getNobleData(mFeedItem.author.nobelLevel);
        if (nobleData != null) {
            mNobleIv.setImageURI(nobleData.medal);
            mNobleIv.setVisibility(View.VISIBLE);
        } else {
            mNobleIv.setVisibility(View.GONE);
        }

        User user = mFeedItem.author;
        final int anchorLevel = user.levelAnchor;
        // The level view shows the anchor level when it is above 0, otherwise the ordinary user
        // level, e.g. levelAnchor 0 and level 12 shows level 12.
        if (anchorLevel > 0) {
            LevelTextHelper.setAnchorLevelText(mAnchorLevel, anchorLevel, true);
        } else {
            LevelTextHelper.setLevelText(mAnchorLevel, user.level, true);
        }


        mTime.setVisibility(!TextUtils.isEmpty(mFeedItem.createdAt) ? View.VISIBLE : View.GONE);
        // getViewsCount() is compared as a string, so only exactly "0" drops the view count;
        // otherwise it reads "<time> · 浏览了<n>次".
        if(!TextUtils.equals(mFeedItem.getViewsCount(), "0")){
            mTime.setText(String.format("%s · 浏览了%s次", TimeUtils.getTimeFormatString(mFeedItem.createdAt), mFeedItem.getViewsCount()));
        }else{
            mTime.setText(TimeUtils.getTimeFormatString(mFeedItem.createdAt));
        }
        // Location text is set but the view is always hidden.
        mLocation.setVisibility(View.GONE);
        mLocation.setText(mFeedItem.getLocation());
        mContent.setText(mFeedItem.getContent());
        mContent.setVisibility(TextUtils.isEmpty(mFeedItem.getContent()) ? View.GONE : View.VISIBLE);
        mLikeTv.setText(mFeedItem.getLikeCount());
        setCommentCount();
        // The follow button is hidden when the author is already followed, and updateFollowView
        // below still sets its text and state.
        mFollow.setVisibility(mFeedItem.author.isFollow() ? View.GONE : View.VISIBLE);

        mLikeTv.setSelected(mFeedItem.isVoted());
        mLikeIv.setImageResource(mFeedItem.isVoted() ? R.drawable.feed_list_item_liked : R.drawable.feed_list_item_like);
        // The chat and topic views are always hidden here.
        mTalkIv.setVisibility(View.GONE);
        mTopicTv.setVisibility(View.GONE);
        mOnlineIv.setVisibility(mFeedItem.author.isOnline() ? View.VISIBLE : View.GONE);
        updateFollowView();

        // For video posts the player is sized from the item's width and height, given cover and
        // URL, and started; because onUpdate also runs after onActivityResult, playback restarts
        // then too.
        if(mFeedItem.isVideo()){
            mFeedPictureView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setAutoPlay(true);
            mVideoView.calculateSpace(mFeedItem.width, mFeedItem.height);
            mVideoView.loadCover(mFeedItem.getVideoThumbnail());
            mVideoView.setVideoPath(mFeedItem.getVideoUrl());
            mVideoView.setOnClickListener(this);
            mVideoView.start();
        }else{
            mVideoView.setVisibility(View.GONE);
            mFeedPictureView.setVisibility(View.VISIBLE);
            mFeedPictureView.setImageUrls(mFeedItem,TAG);
        }
    }

    private void updateFollowView() {
        mFollow.setSelected(mFeedItem.author.isFollow());
        mFollow.setText(mFeedItem.author.isFollow() ? R.string.user_has_followed : R.string.user_follow);
    }

    /**
     * Always reports RESULT_OK with the current item, carrying any like, comment or follow
     * changes, even when nothing changed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("data", mFeedItem);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        // Clicks do nothing until an item exists, since every branch reads mFeedItem.
        if (mFeedItem == null) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.iv_avatar || viewId == R.id.user_name) {
            // The user page opens only if this screen was started for a result and the caller's
            // class name does not contain "UserPageActivity". This avoids stacking a user page on
            // the one that opened it, and id-only launches (no caller) never open it.
            if (getCallingActivity() != null && !getCallingActivity().getShortClassName().contains("UserPageActivity")) {
                UserInfoHelper.get().toUserPage(getActivity(), mFeedItem.author, "短视频", REQUEST_CODE_USER_PAGE);
            }
        } else if (viewId == R.id.tv_follow) {
            changeFollowState();
        } else if (viewId == R.id.view_video) {
            FeedVideoPlayActivity.launch(getActivity(), mFeedItem, TAG,REQUEST_CODE_FEED);
        } else if (viewId == R.id.tv_like || viewId == R.id.iv_like) {
            // Likes are optimistic: the vote flips first, the count and icons change locally, and
            // then the request is sent. For example, 10 likes and not voted becomes voted with 11;
            // if the POST fails, it goes back to unvoted with 10.
            mFeedItem.reverseVote();
            if(mFeedItem.isVoted()){
                mLikeIv.setFramesInAssets("feed_item_like");
                mLikeIv.setFillAfter(true);

                // The like icon stays unclickable while the animation plays, so it cannot be
                // re-triggered mid-play. onEnd redraws the icon from the vote state at that
                // moment, which may have been rolled back.
                mLikeIv.setAnimationListener(new FrameAnimationView.AnimationListener() {
                    @Override
                    public void onStart() {
                        mLikeIv.setClickable(false);
                    }

                    @Override
                    public void onEnd() {
                        mLikeIv.setClickable(true);
                        mLikeIv.setImageResource(mFeedItem.isVoted() ? R.drawable.feed_list_item_liked : R.drawable.feed_list_item_like);
                    }
                });
                mLikeIv.play();
                // Only a successful like is reported to FeedStatistics; unlikes are not reported.
                mFeedItem.addLikeCount(1);
                HttpClient.getInstance().post("https://api.community.example/v1/community/like", new RequestCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String,String> params = new HashMap<>();
                        params.put("target_id", String.valueOf(mFeedItem.id));
                        params.put("article_source", String.valueOf(mFeedItem.articleSource));
                        return params;
                    }

                    // Failure undoes both the vote flip and the +1 and redraws the like views.
                    @Override
                    public void onFailed(int code, String msg) {
                        mFeedItem.reverseVote();
                        mFeedItem.addLikeCount(-1);
                        mLikeTv.setText(mFeedItem.getLikeCount());
                        mLikeTv.setSelected(false);
                        mLikeIv.setImageResource(R.drawable.feed_list_item_like);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        FeedStatistics.statFeedLike(mFeedItem);
                    }
                });
            }else{
                // Unliking sends DELETE to the same endpoint with the same params; failure
                // re-applies the vote and +1.
                mLikeIv.setImageResource(R.drawable.feed_list_item_like);
                mFeedItem.addLikeCount(-1);
                HttpClient.getInstance().delete("https://api.community.example/v1/community/like", new RequestCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String,String> params = new HashMap<>();
                        params.put("target_id", String.valueOf(mFeedItem.id));
                        params.put("article_source", String.valueOf(mFeedItem.articleSource));
                        return params;
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        mFeedItem.reverseVote();
                        mFeedItem.addLikeCount(1);
                        mLikeTv.setText(mFeedItem.getLikeCount());
                        mLikeTv.setSelected(true);
                        mLikeIv.setImageResource(R.drawable.feed_list_item_liked);
                    }
                });
            }
            // These run right after the request is queued, before any reply, showing the
            // optimistic state.
            mLikeTv.setSelected(mFeedItem.isVoted());
            mLikeTv.setText(mFeedItem.getLikeCount());
        } else if (viewId == R.id.tv_comment || viewId == R.id.iv_comment || viewId == R.id.et_comment) {
            // The box is made focusable before requestFocus so the keyboard has a target.
            mCommentET.setFocusable(true);
            mCommentET.setFocusableInTouchMode(true);
            mCommentET.requestFocus();
            KeyBoardUtils.showSoftInput(getActivity());
        } else if (viewId == R.id.tv_send) {
            doComment();
        } else if (viewId == R.id.iv_talk) {
            AppHelper.getInstance().getUserInfoProvider().toChat(getActivity(), mFeedItem.author, "短视频");
        } else if (viewId == R.id.iv_more) {
            new FeedMoreDialog(this, mFeedItem, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    com.bytedance.applog.tracker.Tracker.onItemClick(parent, view, position, id);
                    // Position -1 is treated as deletion: other screens get a local broadcast
                    // carrying the item, and the caller gets status "deleted" before the screen
                    // closes.
                    if(position == -1){
                        Intent intent = new Intent("qsbk.app.live.FEED_VIDEO_DELETE");
                        intent.putExtra("data", mFeedItem);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("data", mFeedItem);
                        resultIntent.putExtra("status", "deleted");
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }
            }).show();
        } else if (viewId == R.id.tv_topic) {
            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
            intent.putExtra("topic", mFeedItem.topic);
            startActivity(intent);
        }
    }

    /**
     * The text is trimmed before checking; empty or over-200-character comments only show a toast
     * and send nothing.
     */
    private void doComment() {
        final String comment = mCommentET.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.Short(R.string.comment_error_empty);
            return;
        }

        if (comment.length() > 200) {
            ToastUtils.Short(R.string.comment_error_length_limit);
            return;
        }

        // The keyboard is hidden before the request, whatever its outcome.
        KeyBoardUtils.hideSoftInput(this);

        HttpClient.getInstance().post("https://api.community.example/v1/community/comment", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("community_type", mFeedItem.communityType);
                params.put("target_id", String.valueOf(mFeedItem.id));
                params.put("article_source", String.valueOf(mFeedItem.articleSource));
                params.put("content", comment);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                ToastUtils.Short(R.string.comment_success);
                // On success the box is cleared and a local copy of the comment is put at the top
                // of the list instead of reloading. It uses the current user, with createdAt as
                // epoch milliseconds in a string, and the count is bumped by one.
                mCommentET.setText("");
                Comment newComment = new Comment();
                newComment.author = AppHelper.getInstance().getUserInfoProvider().getUser();
                newComment.content = comment;
                newComment.targetId = mFeedItem.id;
                newComment.createdAt = String.valueOf(System.currentTimeMillis());
                mRefreshRecyclerView.addItem(0, newComment);
                mFeedItem.commentCount += 1;
                setCommentCount();

                FeedStatistics.statFeedComment(mFeedItem,comment);
            }
        });
    }

    /**
     * The bottom counter shows getCommentCount(), while the section title shows "0" whenever
     * commentCount is 0 or negative.
     */
    private void setCommentCount() {
        mCommentTv.setText(mFeedItem.getCommentCount());
        mCommentCount.setText(getString(R.string.feed_detail_comment_title, mFeedItem.commentCount <= 0 ? "0" : mFeedItem.getCommentCount()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user page may change follow state, so only isFollow is copied back and the follow
        // button is redrawn.
        if(requestCode == REQUEST_CODE_USER_PAGE && data != null){
            User user = (User) data.getSerializableExtra("user");
            if(user != null && mFeedItem != null){
                mFeedItem.author.isFollow = user.isFollow;
                updateFollowView();
            }
        } else if(requestCode == REQUEST_CODE_FEED && data != null){
            FeedItem feedItem = (FeedItem)data.getSerializableExtra("data");
            if(feedItem != null){
                mFeedItem = feedItem;
                onUpdate(false);
            }
        }
    }

    /**
     * Unfollowing needs confirmation in a dialog, while following is sent at once.
     */
    private void changeFollowState() {
        if (mFeedItem.author.isFollow()) {
            DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    requestFollow();
                }
            };
            builder.message(getString(R.string.user_unfollow_hint)).positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppHelper.showDialogFragment(getActivity(), builder);
        } else {
            requestFollow();
        }
    }

    private void requestFollow() {
        UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
        if (service == null) return;
        if (mFeedItem == null) return;
        // Only a success callback is passed; it runs only if the ARouter service and an item
        // exist, otherwise the tap is dropped.
        service.followOrCancel(mFeedItem.author, null, response -> onFollowResult(response), null, null);
    }

    /**
     * The local follow state is flipped without reading the response, and followedCount moves with
     * it, e.g. 20 and not followed becomes followed with 21.
     */
    private void onFollowResult(BaseResponse response) {
        mFeedItem.author.isFollow = !mFeedItem.author.isFollow;
        if (mFeedItem.author.isFollow()) {
            mFeedItem.author.followedCount += 1;
        } else {
            mFeedItem.author.followedCount -= 1;
        }
        updateFollowView();
        statFollowEvent(mFeedItem.author);

    }

    private void statFollowEvent(User user) {
        // Any mFrom other than REQUEST_CODE_FEED, such as REQUEST_CODE_USER_PAGE, is reported as
        // the personal page.
        String fromPage = mFrom == REQUEST_CODE_FEED ? "动态页" : "个人主页";
        LiveStat.statFollow(user,fromPage);
    }
}
