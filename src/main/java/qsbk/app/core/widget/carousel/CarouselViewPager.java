/*
 * Moves a ViewPager forward one page on a repeating timer and pauses the timer while the user is
 * touching it. A single Runnable posted on mHandler does the work. It is restarted by attach,
 * becoming visible, gaining window focus, page changes and the end of a touch. It is removed by
 * detach, hiding, focus loss and touch-down. The touch handlers also decide whether a drag belongs
 * to the parent scroll container or the pager. They toggle an optional bound refresh view so
 * vertical pulls can reach it while horizontal swipes cannot.
 */
package qsbk.app.core.widget.carousel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import qsbk.app.core.utils.RemixLogger;

/**
 * 自动轮播的ViewPager， 首尾自动轮播
 *
 */

public class CarouselViewPager extends ViewPager {

	/**
	 * Values for setLifeCycle; the Runnable reads the stored value each time it fires, so a change
	 * only takes effect at the next tick.
	 */
	public static final int RESUME = 0;
	public static final int PAUSE = 1;
	public static final int DESTROY = 2;
	
	private int mLifeCycle = RESUME;
	private boolean mIsTouching = false;
	/**
	 * Wall-clock time of the last down or move event; the Runnable skips an advance until
	 * mScheduledTime has passed since it.
	 */
	private long mTouchingTime = 0;
	/**
	 * Delay in milliseconds between automatic advances, also used as the idle period required
	 * after a touch.
	 */
	public long mScheduledTime = 4000;
	
	/**
	 * When false, the pager never calls requestDisallowInterceptTouchEvent, leaving the parent's
	 * interception untouched.
	 */
	private boolean needInterceptor = true; //是否对手势解析
	private boolean isAttachToWindow = false;
	private Handler mHandler = new Handler();
	/**
	 * Optional view that is disabled during a horizontal drag and re-enabled for vertical drags
	 * and on release, such as a pull-to-refresh container.
	 */
	private View mRefreshView;
	
	private Runnable mScheduledRunnable = new Runnable() {

        @Override
        public void run() {
            switch (mLifeCycle) {
            case RESUME:
                // With one page or none, or while a finger is down, nothing is re-posted, so the
                // loop stops until another event calls startTimer.
                if (!mIsTouching && null != getAdapter() && getAdapter().getCount() > 1) {
                    // 手指非按下状态
                    if (System.currentTimeMillis() - mTouchingTime > mScheduledTime) {
                        // 手指没有触屏事件时
                        setCurrentItem(getCurrentItem() + 1);
                    } else {
                        // Touched recently: wait another full period instead of advancing.
                        startTimer();
                    }
                }
                break;
            case PAUSE:
                // PAUSE neither advances nor re-posts, so the loop stays stopped until a later
                // event restarts it.
                break;
            case DESTROY:
                shutdownTimer();
                break;
            default:
                break;
            }
        }
    };
    
	private void shutdownTimer() {
		mHandler.removeCallbacks(mScheduledRunnable);
	}	
	
	private void startTimer() {
		// Removing first keeps at most one pending tick from startTimer, however often it is
		// called.
		shutdownTimer();
		mHandler.postDelayed(mScheduledRunnable, mScheduledTime); 
	}
	
	
	public void bindRefreshView(View view) {
	    this.mRefreshView = view;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public long getScheduledTime() {
		return mScheduledTime;
	}

	public boolean isAttachToWindow() {
		return isAttachToWindow;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttachToWindow = true;
		startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttachToWindow = false;
		shutdownTimer();
	}
	
	private float xDown;  
    private float yDown; 
    private float xDiff;  
    private float yDiff;
  
    
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
    	// On ACTION_DOWN the case below has no break, so the move logic also runs with zero diffs
    	// and the parent is told not to intercept.
    	RemixLogger.d("banner", "onInterceptTouchEvent:" +ev.getAction());
        switch (ev.getAction()) {  
	        case MotionEvent.ACTION_DOWN:  
	            shutdownTimer();
	            if(mRefreshView != null) {
	                mRefreshView.setEnabled(false);
	            }
	            xDown = ev.getX();  
	            yDown = ev.getY();  
        	case MotionEvent.ACTION_MOVE:
        	    mIsTouching = true;
                mTouchingTime = System.currentTimeMillis();
                xDiff = Math.abs(ev.getX() - xDown);
                yDiff = Math.abs(ev.getY() - yDown);
                // A drag counts as vertical only when it exceeds 10 pixels and is more than twice
                // the horizontal distance. For example, yDiff 30 and xDiff 10 hands control to the
                // parent, while yDiff 15 and xDiff 10 keeps it in the pager, since 15 is not above
                // 20.
                if (yDiff > 10 && yDiff > xDiff*2) {
                    if(mRefreshView != null) {
                        mRefreshView.setEnabled(true);
                    }
                    if(needInterceptor) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    if(needInterceptor) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        	case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                if(mRefreshView != null) {
                    mRefreshView.setEnabled(true);
                }
                // Resumes ticking 2 seconds after release. This post does not remove an earlier
                // pending tick first, unlike startTimer.
                mHandler.postDelayed(mScheduledRunnable, 2000);
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    RemixLogger.d("banner", "onTouchEvent:" +ev.getAction());
	    
	    switch (ev.getAction()) {
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_CANCEL:
	        mIsTouching = false;
	        if(mRefreshView != null) {
	            mRefreshView.setEnabled(true);
	        }
	        // The pager may consume the gesture itself, so release is handled here as well as in
	        // onInterceptTouchEvent.
	        startTimer();
	        break;
        default:
            break;
	    }
	    return super.onTouchEvent(ev);
	}

	@Override
	protected void onVisibilityChanged(final View changedView, final int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			startTimer();
		} else {
			shutdownTimer();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			startTimer();
		} else {
			shutdownTimer();
		}
	}
	
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		startTimer();
	}

	public void setLifeCycle(int lifeCycle) {
		this.mLifeCycle = lifeCycle;
	}

	public void setNeedInterceptor(boolean needInterceptor) {
		this.needInterceptor = needInterceptor;
	}

	public void setScheduledTime(long scheduledTime) {
		this.mScheduledTime = scheduledTime;
	}

	public CarouselViewPager(Context context) {
		super(context);
	}

	public CarouselViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
}
