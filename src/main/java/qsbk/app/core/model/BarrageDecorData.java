package qsbk.app.core.model;

import java.io.Serializable;

/**
 * The background of a decorated barrage.
 */
public class BarrageDecorData implements Serializable {
    public String url;
    public String color;
}
