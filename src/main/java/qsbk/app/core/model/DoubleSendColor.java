package qsbk.app.core.model;

import java.io.Serializable;

/**
 * The colour of a combo count from count on.
 */
public class DoubleSendColor implements Serializable {
    public int count;
    public String color;
}
