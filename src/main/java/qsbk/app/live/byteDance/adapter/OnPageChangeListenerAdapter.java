/*
 * Gives every ViewPager.OnPageChangeListener callback an empty body, so a subclass overrides only
 * the callbacks it needs and inherits no-ops for the rest.
 */
package qsbk.app.live.byteDance.adapter;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager.OnPageChangeListener 的空实现
 */
public abstract class OnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener{
    @Override
    public void onPageScrollStateChanged(int position) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {

    }

}
