package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A red envelope size: coins and how many parts.
 */
public class RedEnvelopeItem implements Serializable {
    public long id;
    public long coin;
    public int size;
}
