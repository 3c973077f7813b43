package qsbk.app.core.widget.carousel;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * An endless pager adapter: with more than one item the pager gets many rounds of the real items,
 * so it can keep moving forward; page p shows real item p % count.
 */
public abstract class CarouselPagerAdapter<V extends ViewPager> extends PagerAdapter {
    private static final int ROUNDS = 500;

    protected final V mViewPager;

    public CarouselPagerAdapter(V viewPager) {
        mViewPager = viewPager;
    }

    public abstract int getRealDataCount();

    public abstract Object instantiateRealItem(ViewGroup container, int position);

    @Override
    public int getCount() {
        int count = getRealDataCount();
        return count <= 1 ? count : count * ROUNDS;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return instantiateRealItem(container, position % getRealDataCount());
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
