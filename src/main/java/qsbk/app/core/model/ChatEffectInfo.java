/*
 * Pairs a numeric effect id with a url string in a Serializable value; both fields are public and
 * unchecked.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class ChatEffectInfo implements Serializable {
    public long id;
    public String url;
}
