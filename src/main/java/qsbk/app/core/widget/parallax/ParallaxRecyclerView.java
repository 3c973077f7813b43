/*
 * Resizes a caller-supplied header view through its layout params while the list is at its top.
 * Downward finger travel grows the height at half rate, up to a cap of base height times a ratio,
 * and upward travel shrinks it back toward the base. The base height is captured when the view is
 * registered, so setImageViewToParallax must run once the view has a height or a fixed layout
 * height; until then touches pass straight through. On release the height is animated back and the
 * refresh listener may be called. A new down cancels a running spring-back.
 */
package qsbk.app.core.widget.parallax;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose header image stretches when the list is pulled down at its top; on release
 * the image springs back, and a pull past a third of the stretch range asks for a refresh.
 */
public class ParallaxRecyclerView extends RecyclerView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View mImageView;
    /**
     * Stays -1 until a view is registered; any value at or below 0 makes onTouchEvent skip the
     * stretch.
     */
    private int mImageViewHeight = -1;
    private int mMaxHeight;
    private double mBoundsRatio = 2;
    /**
     * -1 means no pointer y is being tracked, so a move that arrives without a down seen here
     * starts tracking afresh.
     */
    private float mLastY = -1;
    private OnRefreshListener mOnRefreshListener;
    private ValueAnimator mReleaseAnimator;

    public ParallaxRecyclerView(Context context) {
        super(context);
    }

    public ParallaxRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setImageViewToParallax(View imageView) {
        mImageView = imageView;
        // Falls back to the layout-param height when the view has not been laid out yet. A
        // wrap_content or match_parent value there is negative, which leaves stretching off.
        mImageViewHeight = imageView.getHeight() > 0 ? imageView.getHeight() : imageView.getLayoutParams().height;
        updateMaxHeight();
    }

    public boolean hasSetParallaxImageView() {
        return mImageView != null;
    }

    /** The image may stretch to ratio times its height. */
    public void setViewsBounds(double ratio) {
        mBoundsRatio = ratio;
        updateMaxHeight();
    }

    private void updateMaxHeight() {
        if (mImageViewHeight > 0) {
            // For example, a base of 300 px and a ratio of 2 give a cap of 600 px.
            mMaxHeight = (int) (mImageViewHeight * mBoundsRatio);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mImageView == null || mImageViewHeight <= 0) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelReleaseAnimator();
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY < 0) {
                    cancelReleaseAnimator();
                    mLastY = e.getRawY();
                }
                float dy = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
                // An already stretched header keeps taking moves in either direction, so an upward
                // move shrinks it before the list itself scrolls.
                boolean stretched = lp.height > mImageViewHeight;
                if (!canScrollVertically(-1) && (dy > 0 || stretched)) {
                    // Applies half of the finger travel, clamped between the base and the cap. At
                    // 400 px, a 40 px move down gives 420.
                    lp.height = Math.max(mImageViewHeight, Math.min(mMaxHeight, (int) (lp.height + dy / 2)));
                    mImageView.setLayoutParams(lp);
                    // Returning true keeps RecyclerView from also scrolling with the same move.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // Only a real up may trigger a refresh; a cancel just springs back.
                release(e.getActionMasked() == MotionEvent.ACTION_UP);
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private void cancelReleaseAnimator() {
        if (mReleaseAnimator != null) {
            mReleaseAnimator.cancel();
            mReleaseAnimator = null;
        }
    }

    private void release(boolean mayRefresh) {
        cancelReleaseAnimator();
        final ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        int from = lp.height;
        if (from <= mImageViewHeight) {
            return;
        }
        // The pull must exceed a third of the stretch range. With a base of 300 and a cap of 600,
        // the header must be more than 100 px taller than its base.
        if (mayRefresh && mOnRefreshListener != null && from - mImageViewHeight > (mMaxHeight - mImageViewHeight) / 3) {
            mOnRefreshListener.onRefresh();
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, mImageViewHeight);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            // Reuses the same params object on each frame; the animation ends at the base height.
            lp.height = (int) animation.getAnimatedValue();
            mImageView.setLayoutParams(lp);
        });
        mReleaseAnimator = animator;
        animator.start();
    }
}
