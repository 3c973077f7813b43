/*
 * Pairs a label with an optional icon for list rows. The label is held either as a literal string
 * or as a string resource id, and getText resolves whichever one is set when it is shown.
 */
package qsbk.app.remix.model;

import android.content.Context;
import android.text.TextUtils;

/**
 * 用于辅助需要显示icon和text的item
 */

public class IconTextItem {

    //资源Id或资源字符串
    private int textResId;
    private String text;

    //图标Id
    public int iconResId;

    //是否显示"更换图标"
    public boolean isChangeIconVisible;

    public IconTextItem(String t) {
        this(t, 0);
    }

    public IconTextItem(String t, int icon) {
        this(t, icon, false);
    }

    public IconTextItem(String t, int icon, boolean isChange) {
        this.text = t;
        this.iconResId = icon;
        this.isChangeIconVisible = isChange;
    }

    public IconTextItem(int t) {
        this(t, 0);
    }

    public IconTextItem(int t, int icon) {
        this(t, icon, false);
    }

    public IconTextItem(int t, int icon, boolean isChange) {
        this.textResId = t;
        this.iconResId = icon;
        this.isChangeIconVisible = isChange;
    }

    /**
     * A non-empty literal string wins over a resource id. With neither set (null or empty text and
     * id 0) it returns an empty string, so callers never get null.
     */
    public String getText(Context context) {
        if (!TextUtils.isEmpty(this.text)) {
            return this.text;
        } else if (this.textResId != 0) {
            return context.getResources().getString(textResId);
        }
        return "";
    }

    /**
     * Resource id 0 means no icon, and it is what the one- and two-argument constructors pass.
     */
    public boolean isIconVisible(){
        return iconResId != 0;
    }
}
