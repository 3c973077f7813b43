package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A share target on the start screen (icon, title, the platform code it reports) or a picture
 * being set as the cover (galleryUrl, status).
 */
public class ShareItem implements Serializable {
    public int iconResId;
    public String title;
    public int resultCode;
    public boolean selected;
    public String galleryUrl;
    public int status;

    public ShareItem() {
    }

    public ShareItem(int iconResId, String title, int resultCode, boolean selected) {
        this.iconResId = iconResId;
        this.title = title;
        this.resultCode = resultCode;
        this.selected = selected;
    }
}
