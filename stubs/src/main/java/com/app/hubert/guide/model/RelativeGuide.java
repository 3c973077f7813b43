// Stand-in for NewbieGuide's guide layout beside a highlight (com.app.hubert.guide.model.RelativeGuide):
// inflates the layout and places it on the given side of the highlight, padding away from it;
// subclasses may adjust the margins (offsetMargin) or the inflated views (onLayoutInflated).
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.core.Controller;

public class RelativeGuide {

    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int gravity;

        @Override
        public String toString() {
            return "MarginInfo{leftMargin=" + leftMargin + ", topMargin=" + topMargin + ", rightMargin="
                    + rightMargin + ", bottomMargin=" + bottomMargin + ", gravity=" + gravity + "}";
        }
    }

    public final int layout;
    public final int gravity;
    public final int padding;

    public RelativeGuide(int layout, int gravity) {
        this(layout, gravity, 0);
    }

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    /**
     * Inflates the guide into parent's layout params and places it beside the highlight rect.
     */
    public final View getGuideLayout(ViewGroup parent, Controller controller, RectF rectF) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        onLayoutInflated(view, controller);
        MarginInfo marginInfo = getMarginInfo(parent, rectF);
        offsetMargin(marginInfo, parent, view);
        ViewGroup.LayoutParams inflated = view.getLayoutParams();
        FrameLayout.LayoutParams params = inflated instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) inflated : new FrameLayout.LayoutParams(inflated);
        params.gravity = marginInfo.gravity;
        params.leftMargin += marginInfo.leftMargin;
        params.topMargin += marginInfo.topMargin;
        params.rightMargin += marginInfo.rightMargin;
        params.bottomMargin += marginInfo.bottomMargin;
        view.setLayoutParams(params);
        return view;
    }

    private MarginInfo getMarginInfo(ViewGroup parent, RectF rectF) {
        MarginInfo marginInfo = new MarginInfo();
        int side = Gravity.getAbsoluteGravity(gravity, parent.getLayoutDirection());
        switch (side & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                marginInfo.gravity = Gravity.RIGHT;
                marginInfo.rightMargin = (int) (parent.getWidth() - rectF.left + padding);
                marginInfo.topMargin = (int) rectF.top;
                return marginInfo;
            case Gravity.RIGHT:
                marginInfo.leftMargin = (int) (rectF.right + padding);
                marginInfo.topMargin = (int) rectF.top;
                return marginInfo;
            default:
                break;
        }
        if ((side & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            marginInfo.gravity = Gravity.BOTTOM;
            marginInfo.bottomMargin = (int) (parent.getHeight() - rectF.top + padding);
        } else {
            marginInfo.topMargin = (int) (rectF.bottom + padding);
        }
        marginInfo.leftMargin = (int) rectF.left;
        return marginInfo;
    }

    protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
    }

    protected void onLayoutInflated(View view, Controller controller) {
    }
}
