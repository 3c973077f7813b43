// Stand-in for NewbieGuide's guide layer (com.app.hubert.guide.core.GuideLayout): paints the page's
// backdrop with a hole at each highlight (then lets the highlight's hook draw over it), shows each
// highlight's guide layout beside it, and takes the taps: a tap in a highlight goes to its touch and
// click listeners; elsewhere it dismisses the page when the page allows.
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;

public class GuideLayout extends FrameLayout {
    private final GuidePage mGuidePage;
    private final Controller mController;
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mGuidesAdded;

    public GuideLayout(Context context, GuidePage guidePage, Controller controller) {
        super(context);
        mGuidePage = guidePage;
        mController = controller;
        mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        setClickable(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mGuidesAdded && getWidth() > 0) {
            mGuidesAdded = true;
            post(this::addGuides);
        }
    }

    /**
     * Only the highlights' relative guides are added to the layer here, unlike the library, where
     * a page can also inflate a layout of its own.
     */
    private void addGuides() {
        for (HighLight highLight : mGuidePage.getHighLights()) {
            HighlightOptions options = highLight.getOptions();
            if (options.relativeGuide != null) {
                addView(options.relativeGuide.getGuideLayout(this, mController, highLight.getRectF(this)));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mGuidePage.getBackgroundColor());
        for (HighLight highLight : mGuidePage.getHighLights()) {
            RectF rectF = highLight.getRectF(this);
            switch (highLight.getShape()) {
                case CIRCLE:
                    canvas.drawCircle(rectF.centerX(), rectF.centerY(), highLight.getRadius(), mHolePaint);
                    break;
                case OVAL:
                    canvas.drawOval(rectF, mHolePaint);
                    break;
                case ROUND_RECTANGLE:
                    canvas.drawRoundRect(rectF, highLight.getRadius(), highLight.getRadius(), mHolePaint);
                    break;
                default:
                    canvas.drawRect(rectF, mHolePaint);
                    break;
            }
            HighlightOptions options = highLight.getOptions();
            if (options.onHighlightDrewListener != null) {
                options.onHighlightDrewListener.onHighlightDrew(canvas, rectF);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        HighLight touched = null;
        for (HighLight highLight : mGuidePage.getHighLights()) {
            if (highLight.getRectF(this).contains(event.getX(), event.getY())) {
                touched = highLight;
                break;
            }
        }
        if (touched != null && touched.getOptions().onTouchListener != null) {
            touched.getOptions().onTouchListener.onTouch(this, event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touched != null && touched.getOptions().onClickListener != null) {
                touched.getOptions().onClickListener.onClick(this);
            } else if (mGuidePage.isEverywhereCancelable()) {
                // The page is dismissed at once, unlike the library, which first plays the page's
                // exit animation; this stub's pages have no animation to set.
                mController.onPageDismissed();
            }
        }
        return true;
    }
}
