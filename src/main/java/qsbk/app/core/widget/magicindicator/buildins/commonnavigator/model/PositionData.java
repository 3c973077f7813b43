package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.model;

/**
 * Bounds of one title inside CommonNavigator, in its coordinates.
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int height() {
        return mBottom - mTop;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
