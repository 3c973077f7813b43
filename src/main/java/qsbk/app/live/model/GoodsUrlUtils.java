/*
 * Builds a goods item's main and popup image addresses by passing its display template and the
 * matching raw image value to TemplateUtils.templateReplace.
 */
package qsbk.app.live.model;

import androidx.annotation.NonNull;

import qsbk.app.core.utils.TemplateUtils;

public final class GoodsUrlUtils {

    /**
     * 按模板生成主图地址
     */
    public static String getValidUrl(@NonNull GoodsInfo goods) {
        return TemplateUtils.templateReplace(goods.getDisplayTemplate(), goods.getDisplayUrl());
    }

    /**
     * 按模板生成弹窗图地址
     */
    public static String getPopupValidUrl(@NonNull GoodsInfo goods) {
        return TemplateUtils.templateReplace(goods.getDisplayTemplate(), goods.getPopupDisplayUrl());
    }

}
