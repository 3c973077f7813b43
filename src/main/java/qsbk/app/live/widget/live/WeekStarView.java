/*
 * Drives two independent timed pieces inside one frame: a text hint and a gift badge with the
 * anchor's week-star rank. showGiftWeekStarRank moves the hint under another view on screen and
 * hides it after the given time. animateGiftCount takes only LiveGiftZhouxingMessage, binds the
 * gift image and rank text, pops the badge in and fades it out after three seconds. Each piece has
 * its own hide runnable, so repeated calls restart only that piece's timer, and detaching removes
 * both timers.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveGiftZhouxingMessage;
import qsbk.app.live.model.LiveMessage;

/**
 * The anchor's week-star corner: a hint about the anchor's place in the weekly gift ranking,
 * shown under the gift counter for the time the server gives, and the week-star gift flying in
 * with the anchor's rank when it is received.
 */
public class WeekStarView extends FrameLayout {

    private final TextView tvHint;
    private final View llGift;
    private final SimpleDraweeView ivGift;
    private final TextView tvRank;
    /**
     * Kept as fields so that removeCallbacks matches the instances that were posted.
     */
    private final Runnable mHideHintRunnable;
    private final Runnable mHideGiftRunnable;

    public WeekStarView(Context context) {
        this(context, null);
    }

    public WeekStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.live_week_star_view, this, true);
        tvHint = findViewById(R.id.tv_week_star_hint);
        llGift = findViewById(R.id.ll_week_star_gift);
        ivGift = findViewById(R.id.iv_week_star_gift);
        tvRank = findViewById(R.id.tv_week_star_rank);
        // Both pieces start hidden; the frame itself stays visible, so getLocationOnScreen gives
        // its real position.
        tvHint.setVisibility(GONE);
        llGift.setVisibility(GONE);
        mHideHintRunnable = () -> tvHint.setVisibility(GONE);
        mHideGiftRunnable = () -> llGift.animate().alpha(0f).setDuration(300)
                .withEndAction(() -> llGift.setVisibility(GONE)).start();
    }

    /**
     * Shows the hint lined up under the view (the gift counter) for {@code showTime} ms.
     */
    public void showGiftWeekStarRank(View anchorView, String hint, long showTime) {
        if (anchorView != null) {
            int[] anchor = new int[2];
            int[] self = new int[2];
            anchorView.getLocationOnScreen(anchor);
            getLocationOnScreen(self);
            // The offset is the anchor's screen position minus this view's, plus the anchor's
            // height. For example, an anchor at (100, 400) with height 60 and this view at (0,
            // 300) gives a translation of (100, 160). With a null anchor the hint keeps its last
            // position.
            tvHint.setTranslationX(anchor[0] - self[0]);
            tvHint.setTranslationY(anchor[1] - self[1] + anchorView.getHeight());
        }
        tvHint.setText(hint);
        tvHint.setVisibility(VISIBLE);
        removeCallbacks(mHideHintRunnable);
        // A new call restarts the timer. A showTime of 0 or less falls back to 10 seconds.
        postDelayed(mHideHintRunnable, showTime > 0 ? showTime : 10000L);
    }

    /**
     * A week-star gift came: it flies in with the rank it brought.
     */
    public void animateGiftCount(boolean isAnchor, LiveMessage message) {
        // Other message types leave the badge as it is.
        if (!(message instanceof LiveGiftZhouxingMessage)) {
            return;
        }
        LiveGiftZhouxingMessage weekStar = (LiveGiftZhouxingMessage) message;
        ivGift.setImageURI(weekStar.getGiftUrl());
        int rank = weekStar.getRank();
        // A rank above 0 is formatted into either the own-rank or the general rank string, chosen
        // by isAnchor; 0 or a negative rank shows the no-rank text.
        tvRank.setText(rank > 0 ? getContext().getString(isAnchor ? R.string.live_week_star_rank_mine : R.string.live_week_star_rank, rank)
                : getContext().getString(R.string.live_week_star_no_rank));
        // Cancelling an earlier fade keeps its end action from setting GONE on the badge that is
        // about to pop in.
        llGift.animate().cancel();
        llGift.setAlpha(0f);
        llGift.setScaleX(0.3f);
        llGift.setScaleY(0.3f);
        llGift.setVisibility(VISIBLE);
        llGift.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(400).start();
        // Each new gift pushes the fade back to 3 seconds after its own arrival.
        removeCallbacks(mHideGiftRunnable);
        postDelayed(mHideGiftRunnable, 3000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mHideHintRunnable);
        removeCallbacks(mHideGiftRunnable);
    }
}
