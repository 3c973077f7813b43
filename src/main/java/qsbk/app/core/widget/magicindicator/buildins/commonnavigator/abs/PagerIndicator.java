package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs;

/**
 * The indicators the navigator adapters hand out (LinePagerIndicator).
 */
public interface PagerIndicator extends IPagerIndicator {
}
