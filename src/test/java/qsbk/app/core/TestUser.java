/*
 * Stands in for the signed-in account that the code under test asks for: it holds a user, a token
 * and a balance in plain fields that tests can set. Each navigation request is recorded in calls
 * as its method name plus one argument, e.g. "toLogin 1", so a test can assert which screens the
 * code tried to open, and in what order.
 */
package qsbk.app.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.core.user.UserInfoProvider;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.web.plugin.Callback;

/**
 * The user provider tests hand the app in place of the shell's account: a signed-in user, their
 * token and diamonds, and each screen the code asks it to open, in order (e.g. "toLogin 1").
 */
public class TestUser extends UserInfoProvider {
    public User me;
    public String token = "token";
    public long balance;
    public final List<String> calls = new ArrayList<>();

    public TestUser(User me) {
        this.me = me;
    }

    @Override public User getUser() { return me; }
    @Override public void setUser(User user) { me = user; }
    @Override public String getToken() { return token; }
    @Override public void setToken(String token) { this.token = token; }
    /**
     * Always reports signed in, even after setUser(null) or onLogout.
     */
    @Override public boolean isLogin() { return true; }
    @Override public long getBalance() { return balance; }
    /**
     * Package coins are always 0, and setBalance keeps only the diamonds.
     */
    @Override public long getPackageCoin() { return 0; }
    @Override public void setBalance(long diamonds, long packageCoin) { balance = diamonds; }
    @Override public void onLogout(String tips) { calls.add("onLogout " + tips); }
    @Override public void toLogin(Activity activity, int requestCode) { calls.add("toLogin " + requestCode); }
    @Override public void toMain(Activity activity, String tab, String subTab) { calls.add("toMain " + tab); }
    @Override public void toUserPage(Activity activity, User user, String source, int feedType) { calls.add("toUserPage " + user.name); }
    @Override public void toShare(Activity activity, CommonVideo video, String source, int type) { calls.add("toShare " + source); }
    @Override public void toAuth(Activity activity) { calls.add("toAuth"); }
    /**
     * Records nothing and never calls the callback back.
     */
    @Override public void shareImage(Activity activity, String imgUrl, int inviteType, Callback callback) { }
}
