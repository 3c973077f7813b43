package qsbk.app.core.model;

import java.io.Serializable;

/**
 * An account signed in on this device before: its user, token and how it signed in (type 1
 * WeChat, 2 QQ, 3 Weibo, ...). Two entries are the same account when their users are.
 */
public class LoginData implements Serializable {
    public User user;
    public String token;
    public int type;

    public LoginData() {
    }

    public LoginData(User user, String token, int type) {
        this.user = user;
        this.token = token;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LoginData)) return false;
        LoginData other = (LoginData) o;
        return user != null && user.equals(other.user);
    }

    @Override
    public int hashCode() {
        return user != null ? user.hashCode() : 0;
    }
}
