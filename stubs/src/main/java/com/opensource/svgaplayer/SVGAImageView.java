// Stand-in for the SVGA player's view (com.opensource.svgaplayer.SVGAImageView). Plain: an ImageView
// that plays nothing; starting it finishes at once and tells the callback so.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SVGACallback mCallback;
    private int mLoops;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLoops() {
        return mLoops;
    }

    public void setLoops(int loops) {
        mLoops = loops;
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    /**
     * Posts onFinished to the main thread at once and ignores the loop count, whereas the library
     * plays the animation before it finishes.
     */
    public void startAnimation() {
        mHandler.post(() -> {
            if (mCallback != null) {
                mCallback.onFinished();
            }
        });
    }

    public void stopAnimation(boolean clear) {
        if (clear) {
            setImageDrawable(null);
        }
    }
}
