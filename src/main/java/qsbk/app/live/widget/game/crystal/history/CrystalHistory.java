/*
 * One gift in a history record: its count, its image path and the template that getGiftImageUrl
 * applies to build the URL.
 */
package qsbk.app.live.widget.game.crystal.history;

import java.io.Serializable;

import qsbk.app.core.utils.TemplateUtils;

public class CrystalHistory implements Serializable {

    public int gc;//礼物数量
    public String gp;//礼物图片地址
    public String gt;//礼物图片地址模板

    public String getGiftImageUrl() {
        return TemplateUtils.templateReplace(gt, gp);
    }
}
