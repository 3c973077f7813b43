/*
 * Supplies BannerView with the container layout, the per-item layout and the image view id for the
 * one-to-one banner; all other behavior is inherited.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import qsbk.app.core.widget.BannerView;
import qsbk.app.live.R;

public class OvoBannerView extends BannerView {

    /**
     * Each shorter constructor delegates to the three-argument one, passing null attributes and a
     * zero default style.
     */
    public OvoBannerView(@NonNull Context context) {
        this(context, null);
    }

    public OvoBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OvoBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getBannerContainerLayoutId() {
        return R.layout.live_ovo_banner_container;
    }

    @Override
    protected int getBannerViewLayoutId() {
        return R.layout.item_ovo_banner;
    }

    @Override
    protected int getBannerImageViewId() {
        return R.id.ovo_banner_item_sdv;
    }
}
