package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A send-count choice of the gift box; type 1 lets the user type the count.
 */
public class GiftCountOption implements Serializable {
    public int type;
    public int count;
    public String desc;
}
