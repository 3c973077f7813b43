package qsbk.app.core.widget.imagepicker;

import java.io.Serializable;

/**
 * An image chosen in the image picker (returned under "paths"); url may be URL-encoded.
 */
public class ImageInfo implements Serializable {
    public String url;
    public int width;
    public int height;

    public ImageInfo() {
    }

    public ImageInfo(String url) {
        this.url = url;
    }
}
