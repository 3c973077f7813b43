/*
 * Holds a tip's text and its url as a plain Serializable value with public, unchecked fields.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class ChargeTips implements Serializable {
    public String text;
    public String url;
}
