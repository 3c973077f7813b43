package qsbk.app.core.model;

import java.io.Serializable;

/**
 * How many of a gift the user holds in the bag.
 */
public class GiftCount implements Serializable {
    public int count;
}
