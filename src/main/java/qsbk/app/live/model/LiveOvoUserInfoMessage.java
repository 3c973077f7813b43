/*
 * Message holding a User, built by passing 0 and -3 to the base constructor; the user field has no
 * JSON key annotation.
 */
package qsbk.app.live.model;

import java.io.Serializable;

import qsbk.app.core.model.User;

public class LiveOvoUserInfoMessage extends LiveMessage implements Serializable {
    public User user;

    public LiveOvoUserInfoMessage() {
    }

    public LiveOvoUserInfoMessage(User user) {
        super(0, -3);
        this.user = user;
    }
}
