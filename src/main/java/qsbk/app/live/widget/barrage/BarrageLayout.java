/*
 * Queues barrage messages and flies each one as an inflated view from the right edge to just past
 * the left edge, at a constant speed, on a free line. Each Line keeps its newest view in mLast;
 * the line counts as free once that view's right edge has moved inside the layout, or once its
 * animation ends. showNext drains the queue into free lines and runs again from both of those
 * points, so waiting barrages start as soon as room opens. Subclasses change the line count, item
 * layout, binding and click handling; releaseResource stops everything and turns later adds into
 * no-ops.
 */
package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * Barrages (paid bullet comments) flying across the room from right to left, on a few lines one
 * above the other. A barrage waits for a line whose last barrage has moved clear of the right
 * edge; tapping one hands its sender to the listener.
 */
public class BarrageLayout extends FrameLayout {

    /**
     * The time to cross the layout's own width; fly scales it by the distance travelled so that
     * every barrage moves at the same speed.
     */
    private static final long FLY_TIME = 7000L;
    private static final int DEFAULT_LINES = 2;

    protected LiveMessageListener mListener;
    private final List<Line> mLines = new ArrayList<>();
    private final LinkedList<LiveMessage> mQueue = new LinkedList<>();
    private final int mLineHeight;
    private boolean mReleased;

    public BarrageLayout(Context context) {
        this(context, null);
    }

    public BarrageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getLineCount is called from this constructor, so an override in a subclass runs before that
     * subclass's fields are set.
     */
    public BarrageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLineHeight = Math.round(40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getLineCount(); i++) {
            mLines.add(new Line(i));
        }
    }

    protected int getLineCount() {
        return DEFAULT_LINES;
    }

    protected int getItemLayoutId() {
        return R.layout.live_barrage_item;
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    /**
     * Takes a line out of use (e.g. to leave room for other views); its barrages fly on.
     */
    public void removeBarrageLine(int index) {
        // Keeps at least one line. List positions shift after a removal, but each Line keeps its
        // own mIndex, so the remaining lines stay at their vertical positions.
        if (index >= 0 && index < mLines.size() && mLines.size() > 1) {
            mLines.remove(index);
        }
    }

    public void addBarrage(LiveMessage message) {
        if (message == null || mReleased) {
            return;
        }
        mQueue.add(message);
        showNext();
    }

    private void showNext() {
        // Stops as soon as no line is free; the rest stays queued until a line frees up.
        while (!mQueue.isEmpty()) {
            Line line = findFreeLine();
            if (line == null) {
                return;
            }
            fly(line, mQueue.poll());
        }
    }

    private Line findFreeLine() {
        for (Line line : mLines) {
            if (line.isFree()) {
                return line;
            }
        }
        return null;
    }

    /**
     * Fills the barrage view with the message: avatar, name and text.
     */
    protected void bindBarrage(View view, LiveMessage message) {
        SimpleDraweeView ivAvatar = view.findViewById(R.id.iv_avatar);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvContent = view.findViewById(R.id.tv_content);
        if (ivAvatar != null) {
            ivAvatar.setImageURI(message.getUserAvatar());
        }
        if (tvName != null) {
            tvName.setText(message.getUserName());
            tvName.setVisibility(TextUtils.isEmpty(message.getUserName()) ? GONE : VISIBLE);
        }
        tvContent.setText(message.getContent());
    }

    protected void onBarrageClick(LiveMessage message) {
        if (mListener != null) {
            mListener.onAnimAvatarClick(message.getConvertedUser());
        }
    }

    private void fly(Line line, LiveMessage message) {
        View view = LayoutInflater.from(getContext()).inflate(getItemLayoutId(), this, false);
        bindBarrage(view, message);
        view.setOnClickListener(v -> onBarrageClick(message));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, mLineHeight);
        lp.topMargin = line.mIndex * mLineHeight;
        addView(view, lp);
        // Measured with an unspecified width to get the view's natural width before its first
        // layout, since the travel distance and the free-line test below need it.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(mLineHeight, MeasureSpec.EXACTLY));
        // Before the first layout the width is 0, so the screen width stands in.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int viewWidth = view.getMeasuredWidth();
        view.setTranslationX(width);
        line.mLast = view;
        view.animate()
                .translationX(-viewWidth)
                .setInterpolator(new LinearInterpolator())
                .setDuration(FLY_TIME * (width + viewWidth) / Math.max(width, 1))
                .setUpdateListener(animation -> {
                    // The line is freed as soon as the view's right edge is inside the layout, so
                    // the next barrage can follow without overlapping; showNext is posted instead
                    // of being called inside the animation callback.
                    if (line.mLast == view && view.getTranslationX() + viewWidth < width) {
                        line.mLast = null;
                        post(this::showNext);
                    }
                })
                .withEndAction(() -> {
                    removeView(view);
                    // Frees the line here as well in case the update listener never saw the view
                    // clear the edge; the check on mLast keeps this from freeing a line that a
                    // newer barrage already holds.
                    if (line.mLast == view) {
                        line.mLast = null;
                    }
                    showNext();
                })
                .start();
    }

    public void releaseResource() {
        mReleased = true;
        mQueue.clear();
        // Cancelling does not run the withEndAction callbacks, so no showNext is triggered during
        // the release.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
        }
        removeAllViews();
        mListener = null;
    }

    private static final class Line {
        final int mIndex;
        View mLast;

        Line(int index) {
            mIndex = index;
        }

        /**
         * A line holds at most one barrage that is still entering; those already fully inside do
         * not block it.
         */
        boolean isFree() {
            return mLast == null;
        }
    }
}
