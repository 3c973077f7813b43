/*
 * One frame a NoblePrivilege shows for a rank: a title, a description and a picture.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class PrivilegeItem implements Serializable {
    public String title;
    public String des;
    public String pic;
}
