/*
 * Drives the recommended-streams panel in a pull-side live room. The constructor inflates the
 * panel, binds its views and wires its clicks. The content slides horizontally between minus 150dp
 * and 0 over 500 ms. The container is disabled while a slide runs, so doClose and taps on the
 * backdrop are ignored mid-animation. loadData fetches the stream list, drops streams by the
 * current anchor, and updates the adapter and the empty placeholder. Closing goes through
 * LivePullActivity, so toClose expects that host type.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.RecommendAnchorAdapter;
import qsbk.app.live.ui.LivePullActivity;

/**
 * Des: 为你推荐相关
 */

public class RecommendAnchorPresenter extends LivePresenter {
    /**
     * Becomes true when a show animation first completes. Nothing here sets it back.
     */
    private boolean isShowingFirst;
    /**
     * The panel width in pixels and the distance the content slides.
     */
    private int mShowWidth = DisplayUtils.dp2Px(150);
    public LinearLayout mContentView;
    // 为你推荐
    public FrameLayout mContainer;
    public RecyclerView mRecyclerView;
    public TextView btnMore;
    public TextView btnExit;
    public EmptyPlaceholderView mEmptyView;
    public List<CommonVideo> mItems = new ArrayList<>();
    public RecommendAnchorAdapter mAdapter;

    /**
     * When hidden, reloads the list and slides the panel in. When visible and not animating,
     * closes the live room through toClose instead of hiding.
     */
    public void doClose() {
        if (mContainer.getVisibility() != View.VISIBLE) {
            loadData();
            show();
        } else {
            if (isShow() && mContainer.isEnabled())
                toClose();
        }
    }

    public boolean isShow() {
        return mContainer != null && mContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isShowingFirst() {
        return isShowingFirst;
    }

    /**
     * Last raw X position seen in the current touch gesture.
     */
    private int lastX = 0;

    /**
     * On down, a hidden panel becomes visible with its content shifted left by the panel width. On
     * up, the panel is hidden without animation. Move only logs the delta and updates lastX.
     * Always returns false, so the touch is never consumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                if (mContainer.getVisibility() != View.VISIBLE) {
                    showOrHideWithNoAnim(true);
                    mContentView.setTranslationX(-mShowWidth);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = x - lastX;
                RemixLogger.debug("Scroll", "offsetX:" + dx + ", rawX:" + x + ", lastX:" + lastX);
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
                showOrHideWithNoAnim(false);
                lastX = 0;
                break;
        }
        return false;
    }

    /**
     * Showing also starts a reload. Hiding only sets the container to GONE.
     */
    public void showOrHideWithNoAnim(boolean isShow) {
        if (isShow)
            loadData();

        mContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void onNavigationBarStatusChanged(int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnExit.getLayoutParams();
        // A negative height counts as 0. For example, a 48px bar gives a bottom margin of 48px
        // plus 20dp.
        layoutParams.bottomMargin = (height > 0 ? height : 0) + DisplayUtils.dp2Px(20);
        btnExit.setLayoutParams(layoutParams);
    }

    public void hide() {
        // Slides the content from 0 to minus the width. The container is disabled during the slide
        // and set to GONE at the end.
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(mContentView, View.TRANSLATION_X, 0, -mShowWidth);
        hideAnimator.setDuration(500);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mContainer.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mContainer.setVisibility(View.GONE);
                mContainer.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.start();
    }

    public void show() {
        // Visibility is set when the animation starts, so the slide from off-screen to 0 can be
        // seen.
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(mContentView, View.TRANSLATION_X, -mShowWidth, 0);
        hideAnimator.setDuration(500);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mContainer.setVisibility(View.VISIBLE);
                mContainer.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isShowingFirst = true;
                mContainer.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.start();
    }

    public RecommendAnchorPresenter(FragmentActivity activity) {
        super(activity);
        // Inflates the stub only if it is still in the layout.
        final ViewStub stub = findViewById(R.id.view_stub_recommend_anchor);
        if (stub != null) {
            stub.inflate();
        }
        mContainer = activity.findViewById(R.id.recommend_header_rel);
        // A tap on the backdrop outside the content hides a visible panel.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (isShow())
                    hide();
            }
        });

        mContentView = mContainer.findViewById(R.id.recommend_anchor_rel);
        // Touch events on the content go to the host activity as the listener.
        mContentView.setOnTouchListener(mActivity);
        mAdapter = new RecommendAnchorAdapter(mActivity, mItems);
        mRecyclerView = mContainer.findViewById(R.id.recommend_anchor_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mEmptyView = mContainer.findViewById(R.id.recommend_anchor_empty);

        btnMore = mContainer.findViewById(R.id.recommend_anchor_hi);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                toLiveList();
            }
        });

        // 退出频道
        btnExit = mContainer.findViewById(R.id.recommend_anchor_exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                toClose();
            }
        });
    }

    public void loadData() {
        HttpClient.getInstance().get("https://live.example/v1/live/stream/ad/list", new RequestCallback() {
            @Override
            public void onPreExecute() {
                // The spinner appears only when the list is empty. Existing items stay on screen
                // during a refresh.
                if (mItems.isEmpty()) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<CommonVideo> data = BaseResponseExKt.getListResponse(response, "feeds", new TypeToken<List<CommonVideo>>() {
                });
                // Cleared before filtering. The adapter is notified in every success branch.
                mItems.clear();
                if (data != null && data.size() > 0) {
                    for (CommonVideo commonVideo : data) {
                        // Skips streams whose author has the same origin and origin id as the
                        // current anchor.
                        if (commonVideo.author.getOrigin() == mActivity.getAnchor().getOrigin()
                                && commonVideo.author.getOriginId() == mActivity.getAnchor().getOriginId())
                            continue;
                        mItems.add(commonVideo);
                    }
                    if (mItems.isEmpty()) {
                        mEmptyView.setTextOnly(R.string.live_recommend_empty);
                    } else {
                        mEmptyView.hide();
                    }
                } else {
                    mEmptyView.setTextOnly(R.string.live_recommend_empty);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // A failure keeps existing items. Only an empty list shows the error message with
                // a retry action that calls loadData again.
                if (mItems.isEmpty()) {
                    mEmptyView.setEmptyTextAndAction(message, new EmptyPlaceholderView.EmptyClickListener() {
                        @Override
                        public void onEmptyClick(View action) {
                            loadData();
                        }
                    });
                }
            }
        });
    }

    public void toLiveList() {
        // Opens the main screen on the live tab, then closes the current live room.
        AppHelper.getInstance().getUserInfoProvider().toMain(mActivity, "tab_live");
        toClose();
    }

    private void toClose() {
        // Casts the host to LivePullActivity to close the live room.
        LivePullActivity livePullActivity = (LivePullActivity) mActivity;
        livePullActivity.toCloseLive();
    }
}
