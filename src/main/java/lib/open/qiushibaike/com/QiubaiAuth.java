/*
 * Holds the app id, redirect URI and host activity and hands authorization to an SsoHandler built
 * from them. authorize supplies the default user_info permission when none is given.
 * onActivityResult must be called from the host activity's own result callback so the handler can
 * pass the outcome to the listener.
 */
package lib.open.qiushibaike.com;

import android.app.Activity;
import android.content.Intent;

public class QiubaiAuth {
    public static final String DEFAULT_REDIRECTURL = "https://open.qiushibaike.com/sdk/default.html";
    private Activity mActivity;
    private String appId;
    private String redirectURI;
    private SsoHandler sso = null;

    public QiubaiAuth(String appId, String redirectURI, Activity mActivity) {
        this.appId = appId;
        this.redirectURI = redirectURI;
        this.mActivity = mActivity;
        this.sso = new SsoHandler(this, mActivity);
    }

    /**
     * A null array becomes the default; an empty array is passed through, and the handler then
     * leaves out the permissions extra.
     */
    public void authorize(AuthListener listener, String[] permissions) {
        if (permissions == null) {
            permissions = getBasePermissions();
        }
        this.sso.authorize(permissions, listener);
    }

    public void authorize(AuthListener listener) {
        this.sso.authorize(getBasePermissions(), listener);
    }

    public String[] getBasePermissions() {
        return new String[]{"user_info"};
    }

    public String getClientId() {
        return this.appId;
    }

    public String getRedirectURI() {
        return this.redirectURI;
    }

    public boolean isSupportSSO() {
        return this.sso.isSupportSSO();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (this.sso != null) {
            return this.sso.onActivityResult(requestCode, resultCode, intent);
        }
        return false;
    }
}
