/*
 * Makes a ScrollView report RecyclerView-style scroll states. The first scroll change after idle
 * sends DRAGGING and starts a monitor, later changes refresh the last-scroll time, and the monitor
 * sends IDLE once scrolling has paused for over 100 ms. Both notifications pass null as the
 * RecyclerView, so a listener must not use that argument.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

public class StateChangedScrollView extends ScrollView {

    private RecyclerView.OnScrollListener mListener;
    private long lastScrollUpdate = -1;//最后一次滚动时间，当等于-1代表已经停止滚动

    private long delayMillis = 100;//多久检测一次状态
    private Runnable mScrollStateChangedMonitor = new Runnable() {
        @Override
        public void run() {
            // With a scroll at time 0, the check at 100 ms sees exactly 100 and reposts itself;
            // the check at 200 ms reports IDLE unless another scroll came in between.
            if (System.currentTimeMillis() - lastScrollUpdate > 100) {
                lastScrollUpdate = -1;
                if (mListener != null) {
                    mListener.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_IDLE);//停止状态
                }
            } else {
                postDelayed(mScrollStateChangedMonitor, delayMillis);
            }
        }
    };

    public StateChangedScrollView(Context context) {
        super(context);
    }

    public StateChangedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateChangedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StateChangedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener, no time is recorded and no monitor is posted.
        if (mListener != null) {
            if (lastScrollUpdate == -1) {
                mListener.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_DRAGGING);//拖动状态
                postDelayed(mScrollStateChangedMonitor, delayMillis);
            }
            lastScrollUpdate = System.currentTimeMillis();
        }
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        this.mListener = listener;
    }
}
