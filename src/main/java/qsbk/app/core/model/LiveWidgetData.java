package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A pendant an anchor can put on the room.
 */
public class LiveWidgetData implements Serializable {
    public long id;
    public int type;
    public String url;
    public transient boolean selected;
}
