package qsbk.app.live.model;

import java.io.Serializable;

/**
 * 直播间更多菜单的一项。type 1..100 为功能，大于 100 为游戏（type - 100 为游戏 id）。
 */
public class MenuOption implements Serializable {
    public int type;
    public String name;
    public String icon;
    public String addr;
    /** 1 while the entry has news to show (red dot on its icon). */
    public int dot;

    public boolean showDot() {
        return dot == 1;
    }
}
