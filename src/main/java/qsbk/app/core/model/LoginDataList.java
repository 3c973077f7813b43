/*
 * Wraps the saved LoginData entries in one Serializable list that starts empty rather than null.
 */
package qsbk.app.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginDataList implements Serializable {
    public List<LoginData> feeds = new ArrayList<>();
}
