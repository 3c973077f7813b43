package qsbk.app.live.byteDance.model;

import android.text.TextUtils;

import java.io.File;

import qsbk.app.live.beauty.ResourcePaths;

/**
 * A sticker of the panel: title, icon url and the url of its resource package (null for "no
 * sticker"). A package is downloaded once and unzipped into its own folder under the downloaded
 * stickers folder, named by the sticker's id.
 */
public class StickerItem {
    private final String title;
    private final String icon;
    private final String resource;
    public final String md5;
    private final String stickId;

    public StickerItem(String title, String icon, String resource) {
        this(title, icon, resource, null, null);
    }

    public StickerItem(String title, String icon, String resource, String md5, String stickId) {
        this.title = title;
        this.icon = icon;
        this.resource = resource;
        this.md5 = md5;
        this.stickId = stickId;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getResource() {
        return resource;
    }

    /**
     * The folder the package is unzipped into; "" for the item without a package.
     */
    public String getDownloadPath() {
        if (TextUtils.isEmpty(resource)) {
            return "";
        }
        String name = !TextUtils.isEmpty(stickId) ? stickId : md5;
        return new File(ResourcePaths.getDownloadedStickerDir(), name != null ? name : String.valueOf(resource.hashCode())).getAbsolutePath();
    }

    /**
     * The sticker's resource as the renderer takes it: its unzipped folder.
     */
    public String getPath() {
        return getDownloadPath();
    }
}
