package qsbk.app.core.ui.base;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * A screen laid over the previous one, which shows through dimmed and, where the platform can,
 * blurred.
 */
public abstract class BaseBlurActivity extends BaseActivity {

    private static final int BLUR_RADIUS = 40;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            params.setBlurBehindRadius(BLUR_RADIUS);
        }
        getWindow().setAttributes(params);
    }
}
