// Stand-in for NewbieGuide's view highlight (com.app.hubert.guide.model.HighlightView): the view's
// bounds within the guide layer, grown by the padding on every side and by the extra amounts given
// per side (left, top, right, bottom).
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighlightView implements HighLight {
    private final View mHole;
    private final Shape mShape;
    private final int mRound;
    private final int mPadding;
    private final int mExtraLeft;
    private final int mExtraTop;
    private final int mExtraRight;
    private final int mExtraBottom;
    private final HighlightOptions mOptions;

    public HighlightView(View hole, Shape shape, int round, int padding, HighlightOptions options,
                         int extraLeft, int extraTop, int extraRight, int extraBottom) {
        mHole = hole;
        mShape = shape;
        mRound = round;
        mPadding = padding;
        mOptions = options != null ? options : new HighlightOptions();
        mExtraLeft = extraLeft;
        mExtraTop = extraTop;
        mExtraRight = extraRight;
        mExtraBottom = extraBottom;
    }

    @Override
    public Shape getShape() {
        return mShape;
    }

    @Override
    public float getRadius() {
        if (mShape == Shape.CIRCLE && mRound <= 0) {
            return Math.max(mHole.getWidth(), mHole.getHeight()) / 2f + mPadding;
        }
        return mRound;
    }

    @Override
    public RectF getRectF(View layer) {
        int[] holeLocation = new int[2];
        int[] layerLocation = new int[2];
        mHole.getLocationInWindow(holeLocation);
        layer.getLocationInWindow(layerLocation);
        float left = holeLocation[0] - layerLocation[0];
        float top = holeLocation[1] - layerLocation[1];
        return new RectF(left - mPadding - mExtraLeft, top - mPadding - mExtraTop,
                left + mHole.getWidth() + mPadding + mExtraRight,
                top + mHole.getHeight() + mPadding + mExtraBottom);
    }

    @Override
    public HighlightOptions getOptions() {
        return mOptions;
    }
}
