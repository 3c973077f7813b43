package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * The mark under the selected title, drawn by CommonNavigator over its titles.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Bounds of every title, refreshed after each layout. */
    void onPositionDataProvide(List<PositionData> dataList);
}
