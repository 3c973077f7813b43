/*
 * A URL paired with a display title, both plain public fields.
 */
package qsbk.app.remix.model;

public class WebLink {

    public String url;
    public String title;

    public WebLink() {
    }
}
