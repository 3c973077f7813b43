/*
 * Receives callbacks from the WeChat SDK, turns share and login results into in-process
 * broadcasts, then closes itself. onCreate and onNewIntent both pass the launching intent to the
 * SDK's handleIntent, which calls back onReq or onResp on this activity. onResp sends
 * "remix_share" with a share_result extra, or "remix_login" with state and code extras, through
 * LocalBroadcastManager, so only receivers registered in this app's process get them.
 */
package qsbk.app.remix.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import qsbk.app.core.utils.RemixLogger;
import qsbk.app.remix.R;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI mWechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_empty_activity);

        // The app id comes from resources and must match the one registered with WeChat, or
        // handleIntent will not dispatch.
        mWechat = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_appid));

        // Any exception from handleIntent is caught and printed here.
        try {
            boolean handled = mWechat.handleIntent(getIntent(), this);
            RemixLogger.d("WXEntryActivity", "onCreate:" + handled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the one that first
        // started the activity.
        setIntent(intent);

        if (mWechat == null) {
            mWechat = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_appid));
        }

        RemixLogger.d("WXEntryActivity", "onNewIntent:" + mWechat.handleIntent(intent, this));
    }

    @Override
    public void onReq(BaseReq baseReq) {
        RemixLogger.d("WXEntryActivity", "onReq:" + baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        RemixLogger.d("WXEntryActivity", "onResp:" + baseResp + " - " + baseResp.errCode + " - " + baseResp.errStr);

        // Share responses are recognised by command type, login responses by their class.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            Intent intent = new Intent("remix_share");
            // For any other error code the broadcast is still sent, but with no share_result
            // extra, so receivers read null.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra("share_result", "success");
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                intent.putExtra("share_result", "cancel");
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (baseResp instanceof SendAuth.Resp) {
            Intent intent = new Intent("remix_login");
            // A failed login still broadcasts, just without state or code.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                SendAuth.Resp result = (SendAuth.Resp) baseResp;
                intent.putExtra("state", result.state);
                intent.putExtra("code", result.code);

                String msg = String.format("errCode:%s, errStr:/%s, openId:%s, transaction:%s, state:%s, url:%s",
                        result.errCode, result.errStr, result.openId, result.transaction, result.state, result.url);
                RemixLogger.d(TAG, "onResp:" + msg);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // Runs after every response, even one neither branch matched; onReq leaves the activity
        // open.
        finish();
    }
}
