/*
 * Static helper that adds a ViewPager page-change listener passing all three callbacks on to a
 * MagicIndicator.
 */
package qsbk.app.core.widget.magicindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Connects a MagicIndicator to a ViewPager.
 */
public class MagicIndicatorHelper {

    private MagicIndicatorHelper() {
    }

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // A new listener is added on each call, so binding the same pair twice delivers every
        // event twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // The pager may already show a page other than 0.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
