package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * One group of the editable profile fields: its title (field), its place (category) and items.
 */
public class UserExtra implements Serializable {
    public int category;
    public String field;
    public List<UserExtraItem> items;
}
