/*
 * Abstract source of makeup sticker items for one integer type code.
 */
package qsbk.app.live.beauty.option;

import java.util.List;

import qsbk.app.live.byteDance.base.BasePresenter;
import qsbk.app.live.byteDance.model.StickerItem;

public abstract class MakeupItemProvider extends BasePresenter<Object> {

    public abstract List<StickerItem> getItems(int type);
}
