/*
 * Shows quick-reply chat phrases to live-room viewers. It manages a horizontal list of hot
 * phrases, a "more" button that opens a scrollable label panel sized to the last keyboard height,
 * and a one-time highlight guide over the list. showChatHotWordsLabel posts a load runnable,
 * either at once or after 15 s, which fetches phrases over HTTP; the response fills mItems and
 * mMoreItems, then onFinished either shows the list or schedules it to hide. Tapping a phrase or
 * label sends it as a comment through the activity and hides the list. The hide runnable does
 * nothing while the guide is showing, and detaching removes both posted runnables.
 */
package qsbk.app.live.presenter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveChatLabelAdapter;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.utils.GuideHighlightUtils;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.widget.LabelBreakLayout;

public class LiveMessagePresenter extends LivePresenter {
    private static final String TAG = "LiveMessagePresenter";
    /**
     * Starts true so the first non-forced show loads; it is cleared once a load is posted, so
     * later non-forced calls only hide unless force is passed.
     */
    private boolean mLoadChatHotWordsLabelRequired = true;
    /**
     * Handed to the adapter as its data list, so it is refilled in place with clear/addAll rather
     * than replaced.
     */
    private List<String> mItems = new ArrayList<>();
    /**
     * Extra phrases for the expanded panel, kept from the last response whose "more" list was
     * non-empty.
     */
    private List<String> mMoreItems = new ArrayList<>();
    private LiveChatLabelAdapter mAdapter;//聊天常用语
    private RecyclerView mRecyclerView;
    private TextView mTvChatLabelMore;//常用语更多
    private ScrollView mLabelsContainer;//所有常用语
    private LabelBreakLayout mLabels;
    /**
     * Guide layer currently on screen; set to null once the user touches it.
     */
    private Controller mGuideQuickChatController;
    /**
     * True from showing the guide until its first touch; while true the hide runnable returns
     * early so the highlighted list stays visible.
     */
    private boolean mGuidingQuickChat;

    private Runnable mHideChatHotWordsLabelRunnable = new Runnable() {
        @Override
        public void run() {
            if(mGuidingQuickChat){
                RemixLogger.debug(TAG,"mHideChatHotWordsLabelRunnable:::run: guiding and return");
                return;
            }
            if(mRecyclerView != null){
                mRecyclerView.setVisibility(View.GONE);
            }
            if(mLabelsContainer != null){
                mLabelsContainer.setVisibility(View.GONE);
            }
            if(mTvChatLabelMore != null){
                mTvChatLabelMore.setVisibility(View.GONE);
            }
        }
    };

    private Runnable mLoadChatHotWordsLabelRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadChatHotWordsLabel();
        }
    };

    public LiveMessagePresenter(FragmentActivity activity) {
        super(activity);
        // Only the list is checked for null before wiring; the other three views are used
        // unchecked in initRecyclerView.
        mRecyclerView = findViewById(R.id.chat_label_container);//聊天常用语
        mTvChatLabelMore = findViewById(R.id.tv_chat_label);//常用语更多
        mLabelsContainer = findViewById(R.id.container_chat_labels);//所有常用语
        mLabels = findViewById(R.id.labels);
        initRecyclerView();
    }

    private void initRecyclerView() {
        if(mRecyclerView == null){
            RemixLogger.debug(TAG,"initRecyclerView: mRecyclerView is null, and return");
            return;
        }
        // The adapter shares mItems, so a later clear/addAll plus notifyDataSetChanged changes
        // what it shows.
        mAdapter = new LiveChatLabelAdapter(mActivity, mItems);
        mAdapter.setOnItemClickListener(new LiveChatLabelAdapter.OnChatLabelClickListener() {
            @Override
            public void onChatLabelClick(String item) {
                doSendLabelComment(item);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        mTvChatLabelMore.setTextColor(Color.WHITE);
        mTvChatLabelMore.setBackgroundResource(R.drawable.live_chat_label_more_btn);
        mTvChatLabelMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                // Only a tap while the panel is closed expands it; a tap while it is open only
                // hides the keyboard.
                if (mLabelsContainer.getVisibility() != View.VISIBLE) {
                    mLabelsContainer.setVisibility(View.VISIBLE);
                    // The panel takes the keyboard's place: last keyboard height minus the
                    // navigation hide height, e.g. 800 - 120 = 680 px.
                    mLabelsContainer.getLayoutParams().height = mActivity.getPreviousKeyboardHeight() - mActivity.getNavigationHideHeight();
                    mLabels.setLabels(mMoreItems);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mActivity.llComment.getLayoutParams();
                    // Zeroes the comment bar's bottom margin so the bar sits directly on the
                    // panel.
                    layoutParams.bottomMargin = 0;
                    mActivity.llComment.setLayoutParams(layoutParams);
                    // Cancels a pending hide so the phrase list does not vanish while the panel is
                    // open.
                    removeDelayed(mHideChatHotWordsLabelRunnable);
                }
                if (!mActivity.isKeyboardHide()) {
                    KeyBoardUtils.hideSoftInput(mActivity);
                }
            }
        });
        mLabels.setOnLabelClickListener(new LabelBreakLayout.LabelClickListener() {
            @Override
            public void onLabelClick(String label) {
                // Closes the panel first so the keyboard-based layout is restored before the
                // comment goes out.
                hideMoreChatLabels();
                doSendLabelComment(label);
            }
        });
    }

    /**
     * Shared by list and panel clicks: sends the phrase through the activity with false as the
     * second argument, then posts the hide at once.
     */
    private void doSendLabelComment(String comment){
        mActivity.sendComment(comment, false);
        hideChatHotWordsLabel();
    }

    @Override
    public boolean filterMessage(LiveMessage item) {
        // Lets every message through; this presenter does not filter chat.
        return false;
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Removing both runnables stops a pending load or hide from running after the activity is
        // detached.
        removeDelayed(mLoadChatHotWordsLabelRunnable);
        removeDelayed(mHideChatHotWordsLabelRunnable);
    }

    public boolean isShowingMoreChatLabels() {
        return mLabelsContainer != null && mLabelsContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Anchors never get phrases; for viewers a load is posted only on the first call or when force
     * is set, and every other case falls through to hiding the list.
     */
    public void showChatHotWordsLabel(boolean force) {
        if (!isAnchor() && (mLoadChatHotWordsLabelRequired || force)) {
            if (mRecyclerView != null) {
                mLoadChatHotWordsLabelRequired = false;
                if(force){
                    // The tag acts as a flag: any non-null tag sends ignore_chated=1 and keeps the
                    // more button shown with no auto-hide. Nothing here clears it, so it stays set
                    // for later loads.
                    mRecyclerView.setTag("showMore");
                }
                long delay = 0;
                // E.g. an automatic show after the guide was completed waits 15000 ms; a forced
                // show, or any show before the guide is done, posts with 0 ms.
                if (!force && GuideManager.isQuickChatGuided(getActivity())) {//不是点击更多触发的展示，且已完成常用语引导，15s后再加载
                    delay = 15 * 1000;
                }
                postDelayed(mLoadChatHotWordsLabelRunnable, delay);
                return;
            }
        }
        hideChatHotWordsLabel();
    }

    public void hideChatHotWordsLabel() {
        hideChatHotWordsLabel(0);
    }

    public void hideChatHotWordsLabel(long delay) {
        postDelayed(mHideChatHotWordsLabelRunnable, delay);
    }

    private void onLoadChatHotWordsLabel() {
        String url = "https://api.example/liveroom/utility/hotwords";
        HttpClient.getInstance().get(url, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                LiveBaseActivity activity = mActivity;
                if (activity != null) {
                    params.put("room_id", String.valueOf(activity.getRoomId()));
                    // Anchor id and source are sent only when both the live object and its author
                    // are present.
                    if (activity.mLive != null && activity.mLive.author != null) {
                        params.put("mc_uid", String.valueOf(activity.mLive.author.getOriginId()));
                        params.put("mc_source", String.valueOf(activity.mLive.author.getOrigin()));
                    }
                }
                params.put("ignore_chated", mRecyclerView.getTag() == null ? "0" : "1");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // A missing or empty "data" list keeps the previous phrases, and the guide is
                // still attempted with them.
                List<String> items = BaseResponseExKt.getListResponse(response, "data", new TypeToken<List<String>>(){});
                if (items != null && !items.isEmpty()) {
                    mItems.clear();
                    mItems.addAll(items);
                    mAdapter.notifyDataSetChanged();
                }
                // Runs before "more" is parsed; the guide depends only on mItems.
                postGuideQuickChat();

                List<String> more = BaseResponseExKt.getListResponse(response, "more", new TypeToken<List<String>>(){});
                if (more != null && !more.isEmpty()) {
                    mMoreItems.clear();
                    mMoreItems.addAll(more);
                }
            }

            @Override
            public void onFinished() {
                // Visibility follows mItems, which may still hold phrases from an earlier load
                // when this response brought none.
                if (mItems == null || mItems.isEmpty()) {
                    hideChatHotWordsLabel();
                } else {
                    if(mRecyclerView.getTag() != null){//点击"更多话题"触发
                        mTvChatLabelMore.setVisibility(View.VISIBLE);
                        removeDelayed(mHideChatHotWordsLabelRunnable);
                    }else {
                        mTvChatLabelMore.setVisibility(View.GONE);
                        // If the guide is still showing when this fires, the runnable returns
                        // early and nothing here schedules another hide.
                        hideChatHotWordsLabel(15 * 1000);//常用语15s后消失
                    }
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }, "hot_words_label", true);
    }

    private void postGuideQuickChat(){
        if(mItems == null || mItems.isEmpty()){
            RemixLogger.warn(TAG,"postGuideQuickChat: mItems is null or empty, and return");
            return;
        }
        // Deferred through the list's message queue so the guide runs after the current pass, once
        // the list has had a chance to lay out its new items.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                guideQuickChat();
            }
        });
    }

    private void guideQuickChat(){
        // Each successful load calls this again, so a run skipped because a gift guide was active
        // can succeed on a later load.
        if(GuideManager.isQuickChatGuided(getActivity())){
            RemixLogger.warn(TAG,"guideQuickChat: actions have be all done, and return");
            return;
        }
        if(GuideManager.getDefault(getActivity()).isGuidingGift()){//需要等待礼物引导完成后再执行
            RemixLogger.warn(TAG,"guideQuickChat: guiding gift, and return");
            return;
        }
        // The more button is hidden while guiding, and onFinished does not run again to show it.
        mTvChatLabelMore.setVisibility(View.GONE);//引导阶段隐藏"更多话题"按钮

        final int width = 148;
        final int resId = R.layout.guide_quick_chat;

        // Net offset is -148 + 49 = -99 dp; at density 2 that is -296 + 98 = -198 px.
        final int xOffset = -DisplayUtils.dp2Px(width)/*宽*/ + DisplayUtils.dp2Px(49)/*向右偏移量*/;
        final int radius = DisplayUtils.dp2Px(10);
        final int leftOffset = DisplayUtils.dp2Px(10);
        final int topOffset = DisplayUtils.dp2Px(-4);
        final int paddingLeft = DisplayUtils.dp2Px(6);
        final int paddingTop = DisplayUtils.dp2Px(9);
        final int paddingRight = DisplayUtils.dp2Px(6);

        HighlightOptions mGuide = new HighlightOptions.Builder().setRelativeGuide(new RelativeGuide(resId, Gravity.BOTTOM, xOffset))
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        GuideHighlightUtils.drawHighlight(canvas,rectF);
                    }
                })
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Any touch on the layer ends the guide: it is marked done, the layer is
                        // removed and both guiding flags are cleared.
                        GuideManager.setQuickChatGuided(getActivity());
                        if(mGuideQuickChatController != null){
                            mGuideQuickChatController.remove();
                            mGuideQuickChatController = null;
                        }
                        mGuidingQuickChat = false;
                        GuideManager.getDefault(getActivity()).setGuidingQuickChat(false);

                        // The touch x is shifted by the 10 dp leftOffset before it is matched
                        // against list children, and the matched phrase is clicked, which sends it
                        // as a comment.
                        float x = motionEvent.getX() - leftOffset;
                        View view_ = findChildViewUnder(mRecyclerView,x);
                        if(view_ != null){
                            view_.performClick();
                            GuideHighlightUtils.stateQuickChatGuide("click");//统计引导情况
                        }

                        // A gift held back during the guide is claimed now, and the holder is
                        // reset so it is not claimed twice.
                        GuideManager.GiftHolder giftHolder = GuideManager.getGiftHolder();
                        if(giftHolder != null && mActivity != null){//触发礼物引导领取
                            RemixLogger.debug(TAG,"guideQuickChat: trigger guide of gift");
                            mActivity.getFreeGift(giftHolder.giftUrl, giftHolder.duration, giftHolder.count);
                            GuideManager.resetGiftHolder();
                        }
                        // Returning false leaves the touch unconsumed by this listener.
                        return false;
                    }
                }).isFetchLocationEveryTime(true)
                .build();
        GuidePage mGuidePage = GuidePage.newInstance()
                .addHighLightWithOptions(mRecyclerView, HighLight.Shape.ROUND_RECTANGLE, radius, 0, mGuide, paddingLeft, topOffset, paddingTop, paddingRight)
                .setEverywhereCancelable(false);
        mGuideQuickChatController = NewbieGuide.with(getActivity()).setLabel("guide_quick_chat")//设置引导层标示
                .alwaysShow(true)
                .anchor(mActivity.getWindow().getDecorView())//传入引导层的根布局
                .addGuidePage(mGuidePage)//添加引导页
                .show();
        // Set after show() so the hide runnable is blocked only once the layer is up.
        mGuidingQuickChat = true;
        GuideManager.getDefault(getActivity()).setGuidingQuickChat(true);
        GuideHighlightUtils.stateQuickChatGuide("show");//统计引导情况
    }

    // Finds the last child whose horizontal bounds (including translation) contain the given x.
    private View findChildViewUnder(RecyclerView recyclerView, float x) {
        // Only x is tested because the list scrolls horizontally; scanning from the end means the
        // later child wins where bounds overlap, and x in a gap or past the ends gives null.
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            float translationX = child.getTranslationX();
            if (x >= child.getLeft() + translationX && x <= child.getRight() + translationX) {
                return child;
            }
        }
        return null;
    }

    public void hideMoreChatLabels() {
        // No null check here, unlike isShowingMoreChatLabels. The stored keyboard height is handed
        // back to the activity's keyboard-change handler so it can lay out again once the panel
        // that replaced the keyboard is gone.
        mLabelsContainer.setVisibility(View.GONE);
        mActivity.onSoftKeyboardChanged(mActivity.getPreviousKeyboardHeight(), true);
    }
}
