package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs;

/**
 * The title views the navigator adapters hand out (SimplePagerTitleView and its kin).
 */
public interface PagerTitleView extends IPagerTitleView {
}
