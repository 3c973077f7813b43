/*
 * A `RecyclerView` that turns off the fading edge on the single side named by a `Gravity` constant
 * and leaves the other sides to the default behaviour. The default is `LEFT`.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CustomFadingEdgeRecyclerView extends RecyclerView {
    /**
     * 参考{@link Gravity}
     */
    private int fadingEdgeGravity = Gravity.LEFT;

    public CustomFadingEdgeRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomFadingEdgeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFadingEdgeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each of the four overrides compares for exact equality. Combined values such as `LEFT|TOP`
     * (0x33) match none of them, so every edge keeps fading.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        if (fadingEdgeGravity == Gravity.BOTTOM) {
            return 0;
        } else {
            return super.getBottomFadingEdgeStrength();
        }
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        if (fadingEdgeGravity == Gravity.LEFT) {
            return 0;
        } else {
            return super.getLeftFadingEdgeStrength();
        }
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        if (fadingEdgeGravity == Gravity.RIGHT) {
            return 0;
        } else {
            return super.getRightFadingEdgeStrength();
        }
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        if (fadingEdgeGravity == Gravity.TOP) {
            return 0;
        } else {
            return super.getTopFadingEdgeStrength();
        }
    }

    /**
     * 参考{@link Gravity}
     */
    public void setFadingEdgeGravity(int fadingEdgeGravity) {
        // Only `Gravity.LEFT`, `RIGHT`, `TOP` or `BOTTOM` have any effect. `Gravity.START`
        // (0x800003) differs from `LEFT` (0x03), so it suppresses nothing.
        this.fadingEdgeGravity = fadingEdgeGravity;
    }
}
