/*
 * Shows a list of Banner images in a looping carousel with a dot indicator. handleBanner copies
 * the banners into a list that the adapter shares, sizes the pager from the first banner's ratio,
 * sets the dot count, then refreshes the adapter and jumps to a start position. Page changes
 * reduce the pager position to a real index for the dots, and taps on a page go to the registered
 * listener. Subclasses can change the layouts, the image view id and whether the pager is resized.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.model.Banner;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.widget.carousel.CarouselPagerAdapter;
import qsbk.app.core.widget.carousel.CarouselViewPager;

public class BannerView extends FrameLayout {
    /**
     * The adapter holds this same list, so clearing or refilling it here changes what the carousel
     * shows.
     */
    private final List<Banner> mBanners;

    public BannerView(@NonNull Context context) {
        this(context, null);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBanners = new ArrayList<>();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(getBannerContainerLayoutId(), this);
        mCarouselDotView = findViewById(R.id.dot_view);
        mCarouselDotView.setDotNormal(R.drawable.banner_dot_normal);
        mCarouselDotView.setDotSelected(R.drawable.banner_dot_selected);
        mCarouselDotView.setLeftMargin(DisplayUtils.dp2Px(2));
        mCarouselDotView.setDotHeight(DisplayUtils.dp2Px(4));
        mCarouselDotView.setDotWide(DisplayUtils.dp2Px(8));

        mCarouselViewPager = findViewById(R.id.carousel_view_pager);
        mCarouselAdapter = new SimpleCarouselAdapter(mCarouselViewPager, mBanners);
        mCarouselViewPager.setAdapter(mCarouselAdapter);
        mCarouselViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions run past the banner count, so they are reduced modulo the count,
                // e.g. position 7 with 3 banners selects dot 1. The empty check avoids dividing by
                // zero.
                if (!mBanners.isEmpty()) {
                    mCarouselDotView.setSelectedDot(position % mBanners.size());
                }
            }
        });
    }

    public void bindRefreshView(View view) {
        if (mCarouselViewPager != null) {
            mCarouselViewPager.bindRefreshView(view);
        }
    }

    protected int getBannerContainerLayoutId() {
        return R.layout.banner_container;
    }

    protected int getBannerViewLayoutId() {
        return R.layout.live_banner_view;
    }

    protected int getBannerImageViewId() {
        return R.id.image;
    }

    /**
     * Subclasses return false to keep the pager height from the layout instead of deriving it from
     * the banner ratio.
     */
    protected boolean resizeViewPageHeight() {
        return true;
    }

    public void handleBanner(List<Banner> banners) {
        // The list is cleared for any input, but the adapter, dots and pager are only updated when
        // the new list is non-empty.
        mBanners.clear();
        if (banners != null && !banners.isEmpty()) {
            mBanners.addAll(banners);
            List<String> mUrls = new ArrayList<>();
            for (Banner banner : banners) {
                mUrls.add(banner.redirectUrl);
            }
            if (resizeViewPageHeight()) {
                ViewGroup.LayoutParams linearLayoutParams = mCarouselViewPager.getLayoutParams();
                // Width is the screen width minus 12dp on each side, and height is that width
                // times the first banner's ratio. On a 1080px screen at 3x density: 1080 - 72 =
                // 1008, and a ratio of 0.4 gives 403px.
                double width = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(12) * 2);
                linearLayoutParams.height = (int) (width * banners.get(0).ratio);
            }

            mCarouselDotView.setDotCount(banners.size());
            // With a single banner there is nothing to page between, so the dots are hidden.
            mCarouselDotView.setVisibility(banners.size() == 1 ? GONE : VISIBLE);

            mCarouselAdapter.notifyDataSetChanged();
            // Starts at a position equal to the banner count, which the dot listener reduces to
            // dot 0, e.g. 3 % 3 = 0.
            mCarouselViewPager.setCurrentItem(mBanners.size());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Banner banner);
    }

    private OnItemClickListener mListener;

    public void setOnBannerViewItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    protected DotView mCarouselDotView;
    protected CarouselViewPager mCarouselViewPager;
    protected PagerAdapter mCarouselAdapter;

    /**
     * Pages come from the list shared with BannerView. getRealDataCount reports that list's size,
     * or 0 if it is null.
     */
    protected class SimpleCarouselAdapter extends CarouselPagerAdapter<CarouselViewPager> {
        private final List<Banner> mBanners;

        public SimpleCarouselAdapter(CarouselViewPager pager, List<Banner> data) {
            super(pager);
            mBanners = data;
        }

        @Override
        public int getRealDataCount() {
            return mBanners != null ? mBanners.size() : 0;
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, int position) {
            View item = LayoutInflater.from(container.getContext()).inflate(getBannerViewLayoutId(), container, false);
            container.addView(item, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            // position indexes the list directly, so it must already be a real index below
            // getRealDataCount.
            Banner banner = mBanners.get(position);
            final SimpleDraweeView imageView = item.findViewById(getBannerImageViewId());
            if (imageView != null && banner != null) {
                imageView.setImageURI(banner.url);
            }
            // Each page captures its own banner. Clicks are dropped while no listener is set or
            // the banner entry is null.
            item.setOnClickListener(view -> dispatchItemClick(banner, view));
            return item;
        }

        private void dispatchItemClick(Banner banner, View view) {
            if (mListener != null && banner != null) {
                mListener.onItemClick(view, banner);
            }
        }
    }
}
