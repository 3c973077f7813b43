/*
 * Callbacks SsoHandler uses to report an authorization failure, a cancellation or a JSON result.
 */
package lib.open.qiushibaike.com;

import org.json.JSONObject;

public interface AuthListener {
    void onAuthException(QiubaiException qiubaiException);

    void onCancel();

    void onComplete(JSONObject result);
}
