package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A send-count choice of the gift box; type 1 lets the user type the count.
 */
public class GiftCountOption implements Serializable {
    public int type;
    public String count;
    public String desc;

    public GiftCountOption() {
    }

    public GiftCountOption(int type, String count, String desc) {
        this.type = type;
        this.count = count;
        this.desc = desc;
    }
}
