/*
 * Gates a navigation route to a one-on-one video call behind a server check, then either resumes
 * or interrupts the ARouter interceptor callback. verify() is the entry point. A null Ovo
 * continues at once. An anchor, or an Ovo with no author, interrupts the route and hands off to
 * OvoInviteService. Other users send a call-valid request: success refreshes the Ovo's price
 * fields and either continues directly or shows OvoTypeDialog first, while failure opens a screen
 * chosen by the error code. The manager watches the activity's lifecycle so the dialog is dropped
 * when the activity is destroyed.
 */
package qsbk.app.live.ui.ovo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONObject;

import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ActivityLifecycleHub;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.stat.OvoStats;
import qsbk.app.pay.arouter.PayDialogProvider;

public class OvoStartDialogManager implements DefaultLifecycleObserver {
    private static final String TAG = "OvoStartDialogManager";
    private final BaseActivity mAttachedActivity;
    private final Ovo mOvo;
    private final InterceptorCallback mCallback;
    private final Postcard mPostcard;

    private OvoTypeDialog mTypeDialog;
    private View.OnClickListener mTypeClickListener;

    private OvoStartDialogManager(@NonNull BaseActivity activity, Ovo ovo, Postcard postcard, InterceptorCallback callback) {
        mAttachedActivity = activity;
        mOvo = ovo;
        mCallback = callback;
        mPostcard = postcard;
        // Registration through the hub is what makes onDestroy run. onDestroy later removes this
        // observer from the activity's lifecycle directly.
        ActivityLifecycleHub.INSTANCE.addObserver(activity, this);
    }

    /**
     * The dialog instance is reused while it is alive. Dismissal nulls mTypeDialog, so the next
     * call builds a fresh one.
     */
    private void showTypeDialog(String from) {
        View.OnClickListener listener = getTypeClickListener(from);
        if (mTypeDialog == null) {
            mTypeDialog = new OvoTypeDialog(mAttachedActivity, mOvo, listener);
            mTypeDialog.setOnDismissListener(this::onTypeDialogDismiss);
        } else {
            mTypeDialog.update(mOvo, listener);
        }
        mTypeDialog.show();
    }

    private void onStartCallClick(String from, View v) {
        OvoStats.statOvoStartCall(mOvo, from);
        onContinue();
    }

    /**
     * The anchor path never calls onContinue. The route is interrupted with a null exception, and
     * the invite service starts the call instead, if that service resolves.
     */
    private void callValidSuccessOfAnchor(String from) {
        if (mCallback != null) {
            mCallback.onInterrupt(null);
        }

        OvoInviteService service = ARouter.getInstance().navigation(OvoInviteService.class);
        if (service != null) {
            service.invite(mAttachedActivity, mOvo, from);
        }
    }

    private void callValidSuccessOfUser(String from) {
        // Showing the dialog is posted to the UI thread instead of running inside the response
        // callback.
        AppHelper.getInstance().runOnUiThread(() -> showTypeDialog(from));
    }

    /**
     * A listener still present after dismissal means the user closed the dialog without tapping
     * video, because onVideoClick clears it. The route is then interrupted. After a video tap,
     * onContinue has already been called and nothing more happens here.
     */
    private void onTypeDialogDismiss(DialogInterface dialog) {
        if (mTypeDialog != null) {
            if (mTypeDialog.hasVideoClickListener()) {
                if (mCallback != null) {
                    mCallback.onInterrupt(null);
                }
            }
            mTypeDialog = null;
        }
    }

    private void handleValidResponse(String from, JSONObject resp) {

        OvoStats.statOvoAuth(mOvo, from, true, 0, "");

        JSONObject data = resp.optJSONObject("data");
        boolean ignorePopup = false;

        if (data != null) {
            // A missing room_id keeps the current value. Any nonzero can_free counts as true. A
            // missing price becomes 0, which the dialog shows as the plain label without a price.
            mOvo.roomId = data.optLong("room_id", mOvo.roomId);
            mOvo.canFree = data.optInt("can_free") != 0;
            mOvo.freeDesc = data.optString("free_desc");
            mOvo.price = data.optInt("price");
            ignorePopup = data.optInt("ignore_popup") == 1;
        }

        // 若忽略价格弹窗，跳过价格弹窗
        if (mOvo.isIgnorePriceDialog || ignorePopup) {
            // The shared listener is called directly with a null view, which records the stat and
            // continues the route without any dialog. The flag is reset so the next verify shows
            // the dialog again, unless the server sends ignore_popup=1.
            getTypeClickListener(from).onClick(null);
            mOvo.isIgnorePriceDialog = false;
        } else {
            callValidSuccessOfUser(from);
        }
    }

    /**
     * The listener is built once, so the statFrom of the first call stays in it even if later
     * calls pass a different value.
     */
    private View.OnClickListener getTypeClickListener(String statFrom) {
        if (mTypeClickListener == null) {
            mTypeClickListener = (v) -> onStartCallClick(statFrom, v);
        }
        return mTypeClickListener;
    }

    /**
     * For every failure, a screen chosen by the code opens first, then the failure stat is
     * recorded, then the route is interrupted with the server message. Only codes -534 and -509
     * replace that message in the stat with a fixed label. Only the final branch shows a toast.
     */
    private void handleError(String from, int code, String message) {
        String errorMsg = message;
        if (code == -534) {
            // The blocked route's path is passed as "next", and the Ovo is passed as data, so the
            // picker screen has both.
            ARouter.getInstance().build("/live/gender/picker")
                    .withString("next", mPostcard.getPath())
                    .withSerializable("data", mOvo)
                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                    .navigation(AppHelper.getInstance().getAttachedActivity());
            errorMsg = "无性别";
        } else if (code == -509) {
            ARouter.getInstance().build("/ovo/privilege").withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                    .navigation(AppHelper.getInstance().getAttachedActivity());
            errorMsg = "无权限";
        } else if (code == -510 || code == -511) {
            ARouter.getInstance().build("/ovo/leavemsg").withSerializable("data", mOvo)
                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                    .navigation(AppHelper.getInstance().getAttachedActivity());
        } else if (code == -8) {
            String hint = AppHelper.getString(R.string.live_balance_not_sufficient_hint);
            String right = AppHelper.getString(R.string.live_charge);
            // For code -8, the pay dialog is shown over the attached activity with the stat source
            // passed through.
            ARouter.getInstance().navigation(PayDialogProvider.class)
                    .show(mAttachedActivity, from, -1, hint, right);
        } else {
            ToastUtils.Short(message);
        }

        OvoStats.statOvoAuth(mOvo, from, false, code, errorMsg);

        if (mCallback != null) {
            mCallback.onInterrupt(new Exception(message));
        }
    }

    private void onValidFailed(String from, int code, String message) {
        handleError(from, code, message);
    }

    public static OvoStartDialogManager of(BaseActivity activity, Ovo ovo,
                                           Postcard postcard, InterceptorCallback callback) {
        return new OvoStartDialogManager(activity, ovo, postcard, callback);
    }

    private void onContinue() {
        if (mCallback != null) {
            mCallback.onContinue(mPostcard);
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (mTypeDialog != null) {
            if (mTypeDialog.isShowing()) {
                mTypeDialog.dismiss();
            }
            mTypeDialog = null;
        }
        mAttachedActivity.getLifecycle().removeObserver(this);
    }

    /**
     * A missing "from" extra just flows through as null into the stats and the request.
     */
    public void verify() {
        if (mOvo == null) {
            onContinue();
            return;
        }

        User user = mOvo.author;
        String from = mPostcard.getExtras().getString("from");
        // A null author is sent down the anchor path, because the call-valid request needs a user.
        boolean isAnchor = OvoHelper.isAnchor() || user == null;

        if (!isAnchor) {
            OvoStats.statOvoBtnClick(mOvo, from);
            OvoHelper.createReqBuilderOfOvoCallValid(mAttachedActivity, user)
                    .tag("call_valid")
                    .onSuccess((qsbk.app.core.net.RequestBuilder.JsonConsumer) (response) -> handleValidResponse(from, response))
                    .onFailed((code, msg) -> onValidFailed(from, code, msg)).request();
        } else {
            OvoStats.statOvoInviteBtnClick(mOvo, from);
            callValidSuccessOfAnchor(from);
        }
    }
}
