/*
 * Serializable placement settings for a red-envelope entry view, given as fractions of the screen.
 * getLayoutParams turns them into pixel FrameLayout params anchored to the top-right corner.
 */
package qsbk.app.remix.model;

import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.Serializable;

import qsbk.app.core.utils.DisplayUtils;

public class RedEnvelopeEntrance implements Serializable {
    public String gate;
    public float ratio;
    public float width; //视频屏幕宽度的占比
    public float top; //距离顶部占屏幕高度比例
    public float right;//距离右侧占屏幕宽度比例

    public RedEnvelopeEntrance() {

    }

    /**
     * Starts as a square a quarter of the screen width, then each positive field overrides a part.
     * The width fraction scales the screen width, and ratio derives the height from that width.
     * For example, width 0.25 and ratio 0.5 on a 1080px screen give 270x540.
     */
    public FrameLayout.LayoutParams getLayoutParams() {
        int screenWidth = DisplayUtils.getScreenExactWidth();
        int defaultSize = screenWidth / 4;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(defaultSize, defaultSize);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        if (width > 0) {
            params.width = (int) (DisplayUtils.getScreenExactWidth() * width);
        }
        if (ratio > 0) {
            params.height = (int) (params.width / ratio);
        }

        // A zero or negative fraction falls back to a fixed margin: 12dp on the right here, 120dp
        // on top below.
        if (right > 0) {
            params.rightMargin = (int) (DisplayUtils.getScreenExactWidth() * right);
        } else {
            params.rightMargin = DisplayUtils.dp2Px(12);
        }

        if (top <= 0) {
            params.topMargin = DisplayUtils.dp2Px(120);
        } else {
            params.topMargin = (int) (DisplayUtils.getScreenExactHeight() * top);
        }

        return params;
    }
}
