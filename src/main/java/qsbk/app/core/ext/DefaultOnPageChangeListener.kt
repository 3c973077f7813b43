/*
 * Gives every ViewPager page-change callback an empty body, so implementers override only the
 * callbacks they need.
 */
package qsbk.app.core.ext

import androidx.viewpager.widget.ViewPager

interface DefaultOnPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
