package qsbk.app.core.model;

import java.io.Serializable;

/**
 * The look of a wealth level.
 */
public class RichSpec implements Serializable {
    public int level;
    public String icon;
}
