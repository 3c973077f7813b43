package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A category of choices of a profile field, and its choices.
 */
public class UserExtraOption implements Serializable {
    public String id;
    public String name;
    public String icon;
    public List<String> selects;
}
