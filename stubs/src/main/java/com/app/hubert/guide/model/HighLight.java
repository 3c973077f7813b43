// Stand-in for NewbieGuide's highlight (com.app.hubert.guide.model.HighLight): one view to leave
// uncovered, the shape of the hole, and where it is within the guide layer.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public interface HighLight {

    enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

    Shape getShape();

    /** The circle's radius, or the corner radius of a round rectangle. */
    float getRadius();

    /** Where the highlight is within the given layer view. */
    RectF getRectF(View layer);

    HighlightOptions getOptions();
}
