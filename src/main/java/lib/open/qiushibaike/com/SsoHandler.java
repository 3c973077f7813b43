/*
 * Runs single sign-on by launching an authorization activity in a separately installed companion
 * app and turning its result into AuthListener callbacks. authorize builds an intent with the
 * client id, redirect URI and permissions. It checks that the target app is signed with the
 * expected certificate and starts it for a result, and any launch failure goes straight to
 * onAuthException. The host must forward its activity result to onActivityResult, which uses the
 * stored listener to deliver the response JSON, a parse error or a cancellation.
 */
package lib.open.qiushibaike.com;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class SsoHandler {
    public static final int ERROR_CODE_ACTIVITY_NOT_FOUND = 203;
    public static final int ERROR_CODE_NOT_INSTALLED = 201;
    public static final int ERROR_CODE_PARSE_JSON_ERROR = 205;
    public static final int ERROR_CODE_SIGNATURE_ERROR = 202;
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_PERMISSIONS = "permissions";
    public static final String KEY_REDIRECT_URI = "redirect_uri";
    private static final String LOG_TAG = "SSO";
    /**
     * Hex text compared with Signature.toCharsString() of the resolved app's certificates.
     */
    private static final String QB_APP_SIGNATURE = "308201db30820144a00302010202044e68b282300d06092a864886f70d01010505003032310b3009060355040613027a683110300e060355040713076265696a696e673111300f0603550403130877616e676a69616e301e170d3131303930383132313831305a170d3336303930313132313831305a3032310b3009060355040613027a683110300e060355040713076265696a696e673111300f0603550403130877616e676a69616e30819f300d06092a864886f70d010101050003818d00308189028181008caf644db1c5e64ad90f38c82a46884a0c2b55ec1a4104e26e6564085e21cd948e62447d09acadddedc864a49969191ff8e290bfd06a5824cd4b9fac2aada8914e7cfe2c1067e40e09e454d3ec3da3f319612219dfb1eff11873e17116eeb66724ea753bc1c1a66ed295a5e8d354146352cef6f25ec20d346f347524f6a2b3190203010001300d06092a864886f70d01010505000381810014e10ee279d08ea1b3a13dded79d9c53b1d9fbe7ed9987d2a26f1a7f52e27a6664ee626870fc1df1c99b5f2958a1077e93dc538072019a4c7ad775a4585a56b454d002103dcd3b1c5f3cbfde9817a7ea7905c08b9516399f8ae0fb3478583abf184e430b42e7919426b5dfd19a4f16c1a857cc12c03b8dd3f68cbbdb667d8a86";
    public static final String QB_PACKAGE_NAME = "qsbk.app";
    public static final String QB_SSO_AUTHORIZE_ACTIVITY_NAME = "qsbk.app.open.auth.SSOAuthActivity";
    /**
     * Minimum versionCode of the companion app that isSupportSSO accepts.
     */
    public static final int QB_SUPPORT_SSO_VERSION = 83;
    private String[] authPermissions;
    private Activity mActivity;
    private AuthListener mAuthListener;
    /**
     * Passed to startActivityForResult and checked in onActivityResult, so results carrying any
     * other request code are ignored.
     */
    private int mRequestCode = 10001;
    private QiubaiAuth qiubai;

    SsoHandler(QiubaiAuth qiubai, Activity activity) {
        this.qiubai = qiubai;
        this.mActivity = activity;
        // Either argument being null makes construction fail with a RuntimeException.
        if (activity == null || qiubai == null) {
            throw new RuntimeException("activity or qiubai is null");
        }
    }

    private PackageInfo getPacageInfo(Activity activity, String packageName) {
        try {
            // The flags value 64 asks the package manager to fill PackageInfo.signatures, which
            // the signature check reads; a package that is not installed gives null.
            return activity.getPackageManager().getPackageInfo(packageName, 64);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "obtain package info exception:" + e.getMessage());
            return null;
        }
    }

    private boolean isQbAppSupportSSO(Activity activity, String packageName, int versionCode) {
        PackageInfo pInfo = getPacageInfo(activity, packageName);
        if (pInfo == null) {
            Logger.debug("获取糗百安装包信息为空");
            return false;
        } else if (pInfo.versionCode >= versionCode) {
            return true;
        } else {
            return false;
        }
    }

    private int startActivity(Intent intent) {
        try {
            this.mActivity.startActivityForResult(intent, this.mRequestCode);
            return ERROR_CODE_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(LOG_TAG, "start activity " + intent.getComponent().getClassName() + " error " + e.getMessage());
            return ERROR_CODE_ACTIVITY_NOT_FOUND;
        }
    }

    private int tryNativeClient(Intent intent) {
        // Pins the intent to the companion app's activity so resolveActivity and the signature
        // check both look at that exact component.
        intent.setClassName(QB_PACKAGE_NAME, QB_SSO_AUTHORIZE_ACTIVITY_NAME);
        // The check runs before launch, so an app that is missing or signed differently returns
        // ERROR_CODE_SIGNATURE_ERROR and is never started.
        if (!validateAppSignatureForIntent(this.mActivity, intent, QB_APP_SIGNATURE)) {
            return ERROR_CODE_SIGNATURE_ERROR;
        }
        Logger.debug(LOG_TAG, "start qiubai client sso.");
        int tryResult = startActivity(intent);
        Logger.debug(LOG_TAG, "qiubai client sso succeed:" + tryResult);
        return tryResult;
    }

    // Accepts the target activity only if its app is signed with the expected certificate.
    private boolean validateAppSignatureForIntent(Activity activity, Intent intent, String sig) {
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
        // A null resolution means no installed app has that component, which counts as a failed
        // check.
        if (resolveInfo == null) {
            Logger.debug(LOG_TAG, "className:" + intent.getComponent().getClassName());
            Logger.debug(LOG_TAG, "resolveInfo is null!");
            return false;
        }
        // One matching certificate among the app's signatures is enough to accept it.
        for (Signature signature : getPacageInfo(activity, resolveInfo.activityInfo.packageName).signatures) {
            if (signature.toCharsString().equals(sig)) {
                return true;
            }
        }
        return false;
    }

    public void authorize(String[] permissions, AuthListener listener) {
        // Replaces any earlier listener, so overlapping authorize calls deliver results only to
        // the latest one.
        this.mAuthListener = listener;
        Intent intent = new Intent();
        intent.putExtra(KEY_CLIENT_ID, this.qiubai.getClientId());
        intent.putExtra(KEY_REDIRECT_URI, this.qiubai.getRedirectURI());
        // Permissions go out as one comma-separated string, so ["a", "b"] becomes "a,b"; a null or
        // empty array leaves the extra out.
        if (permissions != null && permissions.length > 0) {
            intent.putExtra(KEY_PERMISSIONS, TextUtils.join(",", permissions));
        }
        this.authPermissions = permissions;
        int tryResult = tryNativeClient(intent);
        // Only launch failures are reported here; a successful launch reports later through
        // onActivityResult.
        if (tryResult != ERROR_CODE_SUCCESS) {
            this.mAuthListener.onAuthException(new QiubaiException(tryResult, "启动SSO客户端失败"));
        }
    }

    public boolean isSupportSSO() {
        return isQbAppSupportSSO(this.mActivity, QB_PACKAGE_NAME, QB_SUPPORT_SSO_VERSION);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.debug("on activity result:" + requestCode);
        Logger.debug("on activity result:" + resultCode);
        // Returns false for other request codes, leaving those results to the caller.
        if (requestCode != this.mRequestCode) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            // The response comes from the json_resp extra; a missing extra or malformed JSON is
            // reported to onAuthException with ERROR_CODE_PARSE_JSON_ERROR.
            String response = intent.getStringExtra("json_resp");
            try {
                JSONObject jRespJson = new JSONObject(response);
                this.mAuthListener.onComplete(jRespJson);
            } catch (Exception e) {
                e.printStackTrace();
                this.mAuthListener.onAuthException(new QiubaiException(ERROR_CODE_PARSE_JSON_ERROR, e.toString()));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            this.mAuthListener.onCancel();
        }
        // Result codes other than OK and CANCELED produce no callback, yet true is still returned
        // because the request code matched.
        return true;
    }
}
