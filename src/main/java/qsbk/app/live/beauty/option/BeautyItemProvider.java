/*
 * Abstract source of beauty option items, returning the list for one integer type code.
 */
package qsbk.app.live.beauty.option;

import java.util.List;

import qsbk.app.live.byteDance.base.BasePresenter;
import qsbk.app.live.byteDance.model.BeautyItem;

public abstract class BeautyItemProvider extends BasePresenter<Object> {

    public abstract List<BeautyItem> getItems(int type);
}
