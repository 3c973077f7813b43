package qsbk.app.core.model;

import java.io.Serializable;

/**
 * The dating profile shown on a user card.
 */
public class Profile implements Serializable {
    public String height;
    public String post;
    public String purpose;
    public String style;
}
