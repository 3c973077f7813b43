/*
 * Shows the images picked for a post, one page each, and lets the user delete the one on screen.
 * The title shows the current page out of the total. It is updated when data loads, when the page
 * changes and after each deletion. Only when something was deleted does finishing hand the
 * remaining list back to the caller.
 */
package qsbk.app.core.widget.imagepreview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import qsbk.app.core.R;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.utils.AnimationListenerAdapter;

public class PublishImagePreviewActivity extends UserImagePreviewActivity {

    private boolean mHadDeleted = false;

    @Override
    public void finish() {
        // Without a deletion no result is set here, so the caller gets whatever was set before,
        // which is RESULT_CANCELED by default.
        if (mHadDeleted) {
            Intent intent = new Intent();
            intent.putExtra("infos", mGalleries);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    private void deleteCurrentImage(View view){
        // The flag is set before the bounds check, so the list is returned on finish even if
        // nothing was actually removed.
        mHadDeleted = true;
        int position = mViewPager.getCurrentItem();
        if (position >= 0 && position < mGalleries.size()) {
            mGalleries.remove(position);
            mPagerAdapter.notifyDataSetChanged();
        }
        // Deleting the last image closes the screen, and the caller then gets an empty list.
        if (mGalleries.isEmpty()) {
            finish();
        } else {
            // The pager is read again after notifyDataSetChanged because its current item may have
            // moved after the removal.
            onUpdateTitle(mViewPager.getCurrentItem());
        }
    }

    private void onUpdateTitle(int position) {
        // The position is zero-based, so position 0 of 3 images shows "1/3".
        setTitle(String.format("%s/%s", position + 1, mGalleries.size()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_image_preview;
    }

    @Override
    protected void initData() {
        super.initData();
        // With no gallery list the title stays unset.
        if (mGalleries == null) {
            return;
        }
        onUpdateTitle(mPosition);
    }

    @Override
    protected void initView() {
        super.initView();
        setUp();
        setHeaderAction(R.drawable.feed_publish_image_delete, view -> deleteCurrentImage(view));
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onMediaClick() {
        final View header = findViewById(R.id.header);
        final boolean isVisible = header.getVisibility() == View.VISIBLE;
        // A Y offset of -1.0 relative to self is the header's full height above its place, so 0 to
        // -1 slides it out and -1 to 0 slides it in.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, isVisible ? 0 : -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, isVisible ? -1.0f : 0
        );
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The header is made visible at the start so that it can be drawn while sliding
                // in.
                header.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // It is hidden only after a slide-out finishes. A slide-in leaves it visible.
                if (isVisible) {
                    header.setVisibility(View.GONE);
                }
            }
        });
        animation.setDuration(500);
        header.startAnimation(animation);
    }

    @Override
    public void onPageSelected(int position) {
        onUpdateTitle(position);
    }

    @Override
    protected PublishImageFragment getImageFragment(Gallery gallery) {
        return PublishImageFragment.newInstance(gallery.galleryUrl);
    }
}
