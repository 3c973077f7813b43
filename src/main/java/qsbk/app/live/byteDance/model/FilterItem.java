package qsbk.app.live.byteDance.model;

/**
 * A filter of the panel: its title, icon and the filter resource path ("" for no filter).
 */
public class FilterItem {
    private final String title;
    private final int icon;
    private final String resource;

    public FilterItem(String title, int icon, String resource) {
        this.title = title;
        this.icon = icon;
        this.resource = resource;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getResource() {
        return resource;
    }
}
