/*
 * Full-screen viewer: the layout's FrescoTouchImageView loads the Uri parsed from the url extra,
 * drawn under a transparent status bar, and a click on the image finishes the screen.
 */
package qsbk.app.core.ui;

import android.net.Uri;
import android.text.TextUtils;

import qsbk.app.core.R;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.imageviewer.FrescoTouchImageView;

/**
 * Shows the image at extra "url" full screen, zoomable; a tap closes it.
 */
public class BrowseLargeImageActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browse_large_image;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void initView() {
        FrescoTouchImageView imageView = findViewById(R.id.image);
        imageView.setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        // A missing or empty url closes the screen at once. BaseActivity runs initView before
        // initData, so the click listener is already set by then.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        FrescoTouchImageView imageView = findViewById(R.id.image);
        imageView.loadImage(null, Uri.parse(url));
    }
}
