package qsbk.app.live.byteDance.model;

/**
 * A beauty or reshape option of the panel: its title, icon and the composer node it adjusts (id -1
 * for an option without a node, such as "off").
 */
public class BeautyItem {
    private final String title;
    private final int icon;
    private final ComposerNode node;

    public BeautyItem(String title, int icon, ComposerNode node) {
        this.title = title;
        this.icon = icon;
        this.node = node;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public ComposerNode getNode() {
        return node;
    }
}
