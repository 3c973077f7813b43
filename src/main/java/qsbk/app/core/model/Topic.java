/*
 * A topic with its id, title, introduction text and picture url.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class Topic implements Serializable {
    public long id;
    public String title;
    public String introduce;
    public String pic;
}
