/*
 * Sizes a VAP gift animation to fill the view's width, with the height scaled to the video's
 * aspect ratio, and pins it to the bottom of a RelativeLayout parent. The size cached during
 * measuring is read when a new animation config arrives.
 */
package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.qgame.animplayer.AnimConfig;

import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.widget.vap.SimpleVapAnimView;

public class GiftVapAnimView extends SimpleVapAnimView {

    private int mWidth;
    private int mHeight;

    public GiftVapAnimView(Context context) {
        this(context, null);
    }

    public GiftVapAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftVapAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth() and getHeight() report the last layout pass, not this measurement, so both
        // stay 0 until the view has been laid out once.
        mWidth = getWidth();
        mHeight = getHeight();
    }

    @Override
    protected void onUpdateAnimViewLayout(AnimConfig config) {
        // Falls back to the current size if measuring cached zero.
        if (mWidth == 0) {
            mWidth = getWidth();
        }
        if (mHeight == 0) {
            mHeight = getHeight();
        }

        // If the config reports no size, a 720x1280 frame is assumed.
        int videoWidth = config.getWidth() > 0 ? config.getWidth() : 720;
        int videoHeight = config.getHeight() > 0 ? config.getHeight() : 1280;

        // Fill the view's width and keep the video's aspect ratio
        int showWidth = mWidth;
        // For a view 1080 wide and a 720x1280 video, this is 1080*1280/720 = 1920; integer
        // division truncates.
        int showHeight = showWidth * videoHeight / videoWidth;

        RemixLogger.debug("SimpleVapAnimView",
                "onUpdateAnimViewLayout , videoWidth=" + videoWidth + ", videoHeight=" + videoHeight +
                        ", viewWidth: " + mWidth + ", viewHeight: " + mHeight + ", showWidth: " + showWidth + ", showHeight: " + showHeight);

        // The cast needs the parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
        lp.width = showWidth;
        lp.height = showHeight;
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.setLayoutParams(lp);
    }
}
