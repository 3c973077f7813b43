// Stand-in for NewbieGuide's page (com.app.hubert.guide.model.GuidePage): the highlights shown
// together on one page, its backdrop colour, and whether a tap anywhere dismisses it.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's page, this one keeps no layout of its own and no enter or exit animation.
 */
public class GuidePage {
    private static final int DEFAULT_BACKGROUND_COLOR = 0xB2000000;

    private final List<HighLight> mHighLights = new ArrayList<>();
    private boolean mEverywhereCancelable = true;
    private int mBackgroundColor = DEFAULT_BACKGROUND_COLOR;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLightWithOptions(View view, HighlightOptions options) {
        return addHighLightWithOptions(view, HighLight.Shape.RECTANGLE, 0, 0, options);
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, HighlightOptions options) {
        return addHighLightWithOptions(view, shape, round, 0, options);
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding,
                                             HighlightOptions options) {
        return addHighLightWithOptions(view, shape, round, padding, options, 0, 0, 0, 0);
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding,
                                             HighlightOptions options, int extraLeft, int extraTop,
                                             int extraRight, int extraBottom) {
        if (view != null) {
            mHighLights.add(new HighlightView(view, shape, round, padding, options,
                    extraLeft, extraTop, extraRight, extraBottom));
        }
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean everywhereCancelable) {
        mEverywhereCancelable = everywhereCancelable;
        return this;
    }

    public GuidePage setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public boolean isEverywhereCancelable() {
        return mEverywhereCancelable;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public List<HighLight> getHighLights() {
        return mHighLights;
    }
}
