package qsbk.app.core.model;

import java.io.Serializable;

/**
 * One rendition of a feed video: its source url and cover.
 */
public class FeedItemVideo implements Serializable {
    public String source;
    public String thumbnail;
    public int width;
    public int height;
}
