/*
 * Pages a list of Gallery pictures in a ViewPager. When there is more than one picture, the list
 * repeats LOOP_TIMES over so the pager can keep turning. updateItems replaces the list and the
 * click listener and then refreshes. instantiateItem builds a new SimpleDraweeView for each page
 * and maps it to its picture by position modulo the list size, and destroyItem removes it. Because
 * getItemPosition returns POSITION_NONE, every refresh rebuilds the pages.
 */
package qsbk.app.remix.ui.adapter.userpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.Gallery;
import qsbk.app.core.widget.carousel.CarouselViewPager;

/**
 * Header carousel of a user page: the avatar and the gallery pictures, repeated so the pager can
 * keep turning; a pager position maps to a picture by position % getRealDataCount().
 */
public class SimpleCarouselAdapter extends PagerAdapter {
    /**
     * How many times the pictures repeat when there is more than one.
     */
    private static final int LOOP_TIMES = 1000;

    private final CarouselViewPager mViewPager;
    private final List<Gallery> mImages = new ArrayList<>();
    private AdapterView.OnItemClickListener mListener;

    public SimpleCarouselAdapter(CarouselViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void updateItems(List<Gallery> images, AdapterView.OnItemClickListener listener) {
        // The images are copied into this adapter's own list, so later changes to the caller's
        // list do not reach the pager; a null list leaves it empty.
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
        mListener = listener;
        notifyDataSetChanged();
    }

    public List<Gallery> getImages() {
        return mImages;
    }

    public int getRealDataCount() {
        return mImages.size();
    }

    @Override
    public int getCount() {
        int count = mImages.size();
        // A single picture keeps the count at 1, so there is nothing to swipe. Three pictures give
        // 3000 pages, and page 2999 shows picture 2.
        return count > 1 ? count * LOOP_TIMES : count;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // For example, with 3 pictures page 1004 maps to picture 2, since 1002 is a multiple of 3.
        final int realPosition = position % mImages.size();
        SimpleDraweeView imageView = new SimpleDraweeView(container.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageURI(mImages.get(realPosition).galleryUrl);
        imageView.setOnClickListener(v -> {
            if (mListener != null) {
                // The listener gets the real index as both position and id, with a null parent
                // view.
                mListener.onItemClick(null, v, realPosition, realPosition);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as changed, so notifyDataSetChanged after updateItems destroys and
        // rebuilds the visible pages instead of leaving old pictures in place.
        return POSITION_NONE;
    }
}
