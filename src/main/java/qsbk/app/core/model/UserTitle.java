/*
 * Maps a user level to the title text for it.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class UserTitle implements Serializable {
    public int level;
    public String title;
}
