package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A chosen value of a profile field: the option id and the text.
 */
public class UserExtraValue implements Serializable {
    public String id;
    public String value;

    public UserExtraValue() {
    }

    public UserExtraValue(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
