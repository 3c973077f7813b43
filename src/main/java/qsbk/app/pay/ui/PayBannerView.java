/*
 * A BannerView that only swaps in its own item layout and keeps every constructor of the base
 * class available.
 */
package qsbk.app.pay.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import qsbk.app.core.widget.BannerView;
import qsbk.app.pay.R;

public class PayBannerView extends BannerView {

    public PayBannerView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getBannerViewLayoutId() {
        // The base BannerView uses this layout to inflate each banner item.
        return R.layout.pay_banner_view;
    }

    public PayBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PayBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
