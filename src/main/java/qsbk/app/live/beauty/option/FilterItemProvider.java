/*
 * Abstract source of the selectable filter items; unlike the beauty and makeup providers it takes
 * no type argument.
 */
package qsbk.app.live.beauty.option;

import java.util.List;

import qsbk.app.live.byteDance.base.BasePresenter;
import qsbk.app.live.byteDance.model.FilterItem;

public abstract class FilterItemProvider extends BasePresenter<Object> {

    public abstract List<FilterItem> getItems();
}
