/*
 * Drives a free-gift button that shows a gift image, an optional count, and either a countdown
 * ring or an obtainable label. startNewTask is the entry point. A zero duration makes the gift
 * obtainable at once. Any other duration runs a CountDownTimer that fills the ring and shows the
 * remaining seconds, then makes the gift obtainable when it finishes. Around those points
 * guideGetGift may show a two-stage newbie guide, coordinated through mGuidingGetGift and
 * GuideManager's guiding-gift flag, which are set on show and cleared on click or removal. While
 * quick chat is being guided, the view refuses to become visible and new tasks are cached instead.
 */
package qsbk.app.live.widget.gift;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.R;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.utils.GuideHighlightUtils;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.widget.CircleProgressView;

public class FreeGiftView extends FrameLayout {

    private static final String TAG = "FreeGiftView";

    protected SimpleDraweeView mSimpleDraweeView;
    protected TextView mCountTextView;
    protected CircleProgressView mCircleProgressView;
    protected TextView mTextView;

    /**
     * Only stored by setVisible and read by isShouldShow. It is kept apart from the view's real
     * visibility, which can be blocked.
     */
    protected boolean mShouldShow;

    /**
     * Holds at most one timer. It is cancelled before a new task replaces it and when the view
     * detaches.
     */
    private CountDownTimer mTimer;

    private LiveButtonPresenter mLiveButtonPresenter;

    /**
     * True from showing the guide until it is clicked or removed. guideGetGift refuses to start
     * another guide while it is set.
     */
    private boolean mGuidingGetGift;
    private Controller mGuideGetGiftController;

    public FreeGiftView(Context context) {
        this(context, null);
    }

    public FreeGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FreeGiftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Marks this stage as guided, tears down the guide, and clears both guiding flags before
     * calling performClick. Any handler run by the forwarded click therefore sees no gift guide in
     * progress. A click stat is recorded last.
     */
    private void onGetGiftGuideClick(boolean second, Context context, View view) {
        GuideManager.setGetGiftGuided(getContext(), second);
        if (mGuideGetGiftController != null) {
            mGuideGetGiftController.remove();
            mGuideGetGiftController = null;
        }
        mGuidingGetGift = false;
        GuideManager.getDefault(context).setGuidingGift(false);

        performClick();

        GuideHighlightUtils.statGiftGuideOfGet(context, second, "click");
    }

    /**
     * Returns true only when it shows the first-stage guide. Showing the second stage still
     * returns false, which callers read as "first stage not shown". For example, when the first
     * check passes but the second is not yet done, a call with second=true shows that guide and
     * returns false.
     */
    private boolean guideGetGift(Activity activity, boolean second) {
        if (activity == null) {
            RemixLogger.e(TAG, "guideGetGift: activity is null, and return");
            return false;
        }
        if (GuideManager.getDefault(activity).isGuidingQuickChat()) {
            // 正在引导快速聊天时，直接返回
            RemixLogger.d(TAG, "guideGetGift: guiding quick chat, and return");
            return false;
        }
        if (GuideManager.getDefault(activity).isGuidingGift()) {
            // 正在引导礼物时，直接返回
            RemixLogger.d(TAG, "guideGetGift: guiding gift, and return");
            return false;
        }

        if (mGuidingGetGift) {
            // 正在引导领取红包时，直接返回
            RemixLogger.d(TAG, "guideGetGift: guiding, and return");
            return false;
        }

        // 未引导
        // second, 直接返回
        // first, 直接引导
        if (!GuideManager.isGiftGuided(activity, true)) {
            if (!second) {
                guideGetGiftImmediately(activity, true);
                return true;
            }
        } else if (!GuideManager.isGiftGuided(activity, false)) {
            // 未引导
            // second, 触发引导
            // first, 直接返回
            if (second) {
                guideGetGiftImmediately(activity, false);
            }
        } else {
            // firstGuided && secondGuided
            // 所有吸引用户点击的动作均做完了，直接返回
            RemixLogger.d(TAG, "guideGetGift: actions have be all done, and return");
        }

        return false;
    }

    /**
     * Sizes and places the guide relative to this view. For the second stage, the height is 197+23
     * dp and topOffset comes to -(220)+70-23 = -173 dp. For the first stage it is -(201)+70-28 =
     * -159 dp.
     */
    private void guideGetGiftImmediately(Activity activity, boolean second) {
        if (mLiveButtonPresenter != null) {
            mLiveButtonPresenter.dismissMenu();
        }
        Context context = getContext();
        int guideLayout = R.layout.guide_get_gift;
        final int guideWidth = DisplayUtils.dp2Px(163);
        int verticalMaskTop = second ? 23 : 4;
        final int guideHeight = DisplayUtils.dp2Px(16 + 181) + DisplayUtils.dp2Px(verticalMaskTop);
        int topOffset = -guideHeight;
        topOffset += DisplayUtils.dp2Px(70); // offsetY
        int backgroundWidth = DisplayUtils.dp2Px(64);
        topOffset -= DisplayUtils.dp2Px(second ? 23 : 28);
        HighlightOptions options = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(guideLayout, Gravity.BOTTOM, topOffset) {
                    @Override
                    protected void offsetMargin(RelativeGuide.MarginInfo params, ViewGroup parent, View tips) {
                        ViewGroup.LayoutParams layoutParams = tips.getLayoutParams();
                        layoutParams.height = guideHeight;
                        tips.setLayoutParams(layoutParams);

                        int w = guideWidth - backgroundWidth;
                        params.leftMargin -= w / 2;
                    }
                })
                .setOnHighlightDrewListener((canvas, rectF) -> {
                    // Only the second stage draws an extra highlight. It also uses a white
                    // backdrop and cannot be dismissed by tapping elsewhere, unlike the
                    // transparent, cancelable first stage.
                    if (second) {
                        GuideHighlightUtils.drawHighlight(canvas, rectF);
                    }
                })
                .setOnClickListener((view) -> {
                    onGetGiftGuideClick(second, context, view);
                })
                .build();
        int radius = DisplayUtils.dp2Px(10);
        GuidePage highLight = GuidePage.newInstance()
                .addHighLightWithOptions(FreeGiftView.this, HighLight.Shape.ROUND_RECTANGLE,
                        radius, options)
                .setEverywhereCancelable(!second)
                .setBackgroundColor(second ? Color.WHITE : Color.TRANSPARENT);
        // Without a presenter, no anchor is given. Otherwise the guide is anchored to the
        // presenter's activity window.
        View anchor = mLiveButtonPresenter == null ? null : mLiveButtonPresenter.getActivity().getWindow().getDecorView();
        mGuideGetGiftController = NewbieGuide.with(activity)
                .setLabel("guide_get_gift")
                .alwaysShow(true)
                .anchor(anchor)
                .addGuidePage(highLight)
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        // Ignores removal callbacks from a controller that has already been
                        // replaced or cleared. This prevents a newer guide's flags from being
                        // reset by an old one.
                        if (controller != mGuideGetGiftController) {
                            return;
                        }
                        mGuideGetGiftController = null;
                        mGuidingGetGift = false;
                        GuideManager.getDefault(context).setGuidingGift(false);
                    }
                })
                .show();
        // Flags are set after show() and stay set until onGetGiftGuideClick or onRemoved clears
        // them.
        mGuidingGetGift = true;
        GuideManager.getDefault(context).setGuidingGift(true);
        GuideHighlightUtils.statGiftGuideOfGet(context, second, "show");
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_free_gift_view, this, true);
        mCountTextView = findViewById(R.id.free_gift_view_tv_count);
        mCircleProgressView = findViewById(R.id.free_gift_view_cp);
        mSimpleDraweeView = findViewById(R.id.free_gift_view_sdv);
        mTextView = findViewById(R.id.free_gift_view_tv);
    }

    /**
     * Puts the view into the obtainable state: the ring is hidden and reset, the label and
     * background are restored, and the view becomes clickable again.
     */
    private void setViewsIfObtainable() {
        mCircleProgressView.setVisibility(INVISIBLE);
        mCircleProgressView.setProgress(0);
        mTextView.setText(R.string.live_red_envelopes_single_fold);
        mTextView.setTextColor(0xff3f3639);
        mTextView.setBackgroundResource(R.drawable.bg_free_gift_text);
        setEnabled(true);
    }

    public boolean isShouldShow() {
        return mShouldShow;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks from updating views after the view leaves the window.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void setLiveButtonPresenter(LiveButtonPresenter presenter) {
        mLiveButtonPresenter = presenter;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only requests to show are blocked during quick-chat guiding. GONE and INVISIBLE always
        // pass through.
        if (visibility == View.VISIBLE && GuideManager.getDefault(getContext()).isGuidingQuickChat()) {
            RemixLogger.d(TAG, "setVisibility: guiding quick chat, and return");
            return;
        }
        super.setVisibility(visibility);
    }

    public void setVisible(boolean visible, boolean shouldShow) {
        // Goes through the overridden setVisibility, so showing can be refused while mShouldShow
        // is still updated.
        setVisibility(visible ? VISIBLE : GONE);
        mShouldShow = shouldShow;
    }

    @SuppressLint("SetTextI18n")
    public void startNewTask(final Activity activity, String url, final long duration, long count) {
        // During quick-chat guiding, the task is cached in GuideManager and the view is left
        // untouched.
        if (GuideManager.getDefault(activity).isGuidingQuickChat()) {
            RemixLogger.d(TAG, "startNewTask: guiding quick chat, and return");
            GuideManager.cacheGiftHolder(url, duration, count);
            return;
        }
        mSimpleDraweeView.setImageURI(url);
        // A count of zero or less hides the count label and clears its text.
        if (count <= 0) {
            mCountTextView.setVisibility(View.INVISIBLE);
            mCountTextView.setText("");
        } else {
            mCountTextView.setVisibility(View.VISIBLE);
            mCountTextView.setText(count + "");
        }
        // The duration is in seconds, since the timer runs for duration*1000 ms. Zero means the
        // gift can be taken now. If the first-stage guide is not shown, the second stage is tried
        // right away.
        if (duration == 0) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            setViewsIfObtainable();

            if (!guideGetGift(activity, false)) {
                guideGetGift(activity, true);
            }
        } else {
            // Counting state: the ring restarts from 0 with duration as its maximum, the label is
            // blank on a transparent background, and the view is disabled until the timer
            // finishes.
            mCircleProgressView.setVisibility(View.VISIBLE);
            mCircleProgressView.setProgress(0);
            mCircleProgressView.setMaxProgress((int) duration);
            mTextView.setText("");
            mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            setEnabled(false);

            if (mTimer != null) {
                mTimer.cancel();
            }
            // The first-stage guide is tried when counting starts. The result is captured so that
            // onFinish can skip the second stage if the first was shown.
            boolean firstGuided = guideGetGift(activity,false);
            mTimer = new CountDownTimer(duration * 1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks every 500 ms. For duration 10 and 7400 ms left, the text reads "7s"
                    // and the progress is 10-7 = 3 of 10.
                    mTextView.setText(millisUntilFinished / 1000 + "s");
                    int progress = (int) (duration - millisUntilFinished / 1000);
                    mCircleProgressView.setProgress(progress);
                }

                @Override
                public void onFinish() {
                    // Restores the obtainable state. The second-stage guide follows only if no
                    // first-stage guide was shown when the task began.
                    setViewsIfObtainable();

                    if (!firstGuided) {
                        guideGetGift(activity, true);
                    }
                }
            };
            mTimer.start();
        }
    }

}
