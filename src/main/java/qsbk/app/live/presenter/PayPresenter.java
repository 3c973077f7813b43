/*
 * Handles payment-related UI inside a live room. It turns three kinds of incoming live messages
 * into promotional dialogs, shows the insufficient-balance dialog that leads to the pay screen,
 * and logs that dialog's button clicks. The discount dialog appears only after its background
 * image has been prefetched to the disk cache. The special-gift dialog appears only after its
 * resource archive has been downloaded, MD5-checked and unzipped into a folder named by that MD5.
 * Each dialog field keeps the latest instance so dismissDialog can close it. The many
 * showToPayDialog overloads all end in the five-argument version, which fills in the default text,
 * button label and source.
 */
package qsbk.app.live.presenter;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.stat.StatLogger;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.DownloadHelper;
import qsbk.app.core.utils.CacheRequest;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.PathUtils;
import qsbk.app.core.utils.ZipUtils;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveNewerBindPhoneGiftMessage;
import qsbk.app.live.model.LiveNewerDiscountMessage;
import qsbk.app.live.model.LiveNewerSpecialGiftMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.pay.NewerSpecialGiftPayActivity;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.widget.DiscountDialog;
import qsbk.app.live.widget.NewerBindPhoneGiftDialog;
import qsbk.app.live.widget.NewerSpecialGiftDialog;

/**
 * 直播中通用的充值功能封装
 * 余额不足的dialog处理
 *
 */
public class PayPresenter extends BasePresenter {
    /**
     * Request code passed to the user info provider's toPay call. It differs from the special-gift
     * code below, so the host can tell the two results apart.
     */
    public static final int REQUEST_CODE_PAY_ACTIVITY = 30001;

    /**
     * Request code used with startActivityForResult when opening NewerSpecialGiftPayActivity.
     */
    public static final int REQUEST_CODE_NEWER_SPECIAL_GIFT_PAY_ACTIVITY = 30002;

    /**
     * Latest discount dialog. It is also dismissed when a special-gift dialog is about to show.
     */
    private DiscountDialog mDiscountDialog;

    private NewerSpecialGiftDialog mNewerSpecialGiftDialog;

    private NewerBindPhoneGiftDialog mNewerBindPhoneGiftDialog;

    /**
     * A new instance is created for each special-gift archive download. detachActivity clears its
     * listener.
     */
    private DownloadHelper mDownloadHelper;


    private static final String TAG = "PayPresenter";

    /**
     * Dismisses only the dialogs that exist and are showing. The fields stay set, so a second call
     * does nothing.
     */
    public void dismissDialog() {
        if (mDiscountDialog != null && mDiscountDialog.isShowing()) {
            mDiscountDialog.dismiss();
        }
        if (mNewerSpecialGiftDialog != null && mNewerSpecialGiftDialog.isShowing()) {
            mNewerSpecialGiftDialog.dismiss();
        }
        if (mNewerBindPhoneGiftDialog != null && mNewerBindPhoneGiftDialog.isShowing()) {
            mNewerBindPhoneGiftDialog.dismiss();
        }
    }

    public PayPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     *
     * @param message 过滤过的消息
     * @param from 充值来源
     * @return 是否过滤
     */
    public boolean filterMessage(LiveMessage message, String from) {
        // The three handled types return true even while a guide is running and no dialog appears,
        // so the caller treats them as consumed either way. Any other type returns false.
        switch (message.getMessageType()) {
            case 74:
                if (!GuideManager.getDefault(getActivity()).isGuiding()) {
                    showNewerDiscountDialog((LiveNewerDiscountMessage) message, from);
                }
                return true;
            case 220:
                if (!GuideManager.getDefault(getActivity()).isGuiding()) {
                    // The special-gift dialog needs a room id, which is read only from a
                    // LiveBaseActivity host. In any other host the message is consumed without a
                    // dialog.
                    BaseActivity activity =  mBaseActivity;
                    if (activity instanceof LiveBaseActivity) {
                        showNewerSpecialGiftDialog((LiveNewerSpecialGiftMessage) message, ((LiveBaseActivity) activity).getRoomId());
                    }
                }
                return true;

            case 136:
                if (!GuideManager.getDefault(getActivity()).isGuiding()) {
                    showNewerBindPhoneGiftDialog((LiveNewerBindPhoneGiftMessage) message);
                }
                return true;
        }
        return false;
    }

    private void showNewerBindPhoneGiftDialog(LiveNewerBindPhoneGiftMessage message) {
        // No dialog is shown when the gift id has no local template data.
        GiftData data = TemplateUtils.instance().getGiftDataById(message.getGiftId());
        if (data == null) {
            return;
        }
        mNewerBindPhoneGiftDialog = new NewerBindPhoneGiftDialog(getActivity(), data, message.getGiftCount(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action button posts a request. The response's "data" object carries the
                // granted gift id under "g" and the count under "n".
                Tracker.onClick(v);
                HttpClient.getInstance().post("https://live.example/user/getfreegift", new RequestCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            long giftId = data.optLong("g");
                            int count = data.optInt("n");
                            // Only a positive id and count update the local gift count, show a
                            // toast and open the gift wall. For example, g=12 with n=0 skips all
                            // three.
                            if (giftId > 0 && count > 0) {
                                TemplateUtils.instance().setGiftCountById(giftId, count);
                                ToastUtils.Short(R.string.live_discount_get_success);
                                BaseActivity activity =  mBaseActivity;
                                if (activity instanceof LiveBaseActivity) {
                                    ((LiveBaseActivity) activity).showGiftWall();
                                }
                            }
                        }
                        // Runs after every successful response, including one with no "data".
                        mNewerBindPhoneGiftDialog.dismiss();
                    }
                });
            }
        });
        mNewerBindPhoneGiftDialog.show();
    }

    private void showNewerSpecialGiftDialog(LiveNewerSpecialGiftMessage message, long roomId) {
        showNewerSpecialGiftDialog(message.getImageResource(), message.getImageMd5(), roomId, message.getGiftId(), message.getMoney());
    }

    private void showNewerDiscountDialog(LiveNewerDiscountMessage message, final String from) {
        // The special app variant never shows the discount dialog.
        if (AppHelper.getInstance().isSpecialApp()) {
            return;
        }
        // Fresco's fromUri returns null for a null or empty string, and then nothing is shown.
        ImageRequest request = ImageRequest.fromUri(message.getBackgroundImage());
        if (request == null) {
            return;
        }
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Prefetching to disk lets the dialog draw its background at once. A failed prefetch shows
        // no dialog.
        DataSource<Void> dataSource = imagePipeline.prefetchToDiskCache(request, null);
        dataSource.subscribe(new BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                // Intermediate results are skipped. The isFinishing check avoids opening a dialog
                // over a closing activity. Callbacks run on the UI thread because of the executor
                // passed below.
                if (!dataSource.isFinished() || isFinishing()) {
                    return;
                }
                mDiscountDialog = new DiscountDialog(getActivity(), message);
                mDiscountDialog.setClickListener(new DiscountDialog.DiscountClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the pay screen first, then closes the dialog.
                        toPayActivity(from);
                        mDiscountDialog.dismiss();
                    }
                });
                mDiscountDialog.show();
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Dropping the listener stops a download that finishes after detach from unzipping or
        // opening a dialog.
        if (mDownloadHelper != null) {
            mDownloadHelper.setDownLoadListener(null);
        }
    }

    public void showToPayDialog() {
        // The default source "其他" is the entrance value recorded by the click statistics.
        showToPayDialog("其他");
    }
    public void toPayActivity(String from) {
        AppHelper.getInstance().getUserInfoProvider().toPay(getActivity(), from, REQUEST_CODE_PAY_ACTIVITY);
    }

    /**
     * Strict comparison: a balance of 100 covers an amount of 100 but not 101.
     */
    public boolean isInsufficientBalance(long amount) {
        return getBalance() < amount;
    }
    public long getBalance() {
        return AppHelper.getInstance().getUserInfoProvider().getBalance();
    }
    public long getPackageCoin() {
        return AppHelper.getInstance().getUserInfoProvider().getPackageCoin();
    }

    public void showNewerSpecialGiftDialog(final String image, final String imageMd5, final long toId, final long giftId, final float money) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        // Resources live in a folder named by the MD5, and an existing folder is reused without
        // downloading. For MD5 "abc" the folder is res path + "abc" and the archive is temp path +
        // "abc.zip".
        final String path = PathUtils.getResPath() + imageMd5;
        if (FileUtils.isFileExist(path)) {
            showNewerSpecialGiftDialog(path, toId, giftId, money);
        } else {
            final String zipPath = PathUtils.getDownloadTempPath() + imageMd5 + ".zip";
            mDownloadHelper = new DownloadHelper();
            mDownloadHelper.setDownLoadListener(new DownloadHelper.DownloadListener() {
                @Override
                public void onDownloadSuccess(Object result) {
                    File file = new File(zipPath);

                    // The archive is unzipped only if it exists and its MD5 matches imageMd5. A
                    // mismatch shows nothing.
                    if (file.exists() && TextUtils.equals(imageMd5, Md5Utils.getMd5ByFile(file, true))) {
                        try {
                            ZipUtils.unZipFile(zipPath, path, new ZipUtils.OnUnzipFinishedListener() {
                                @Override
                                public void onFinished() {
                                    // The temporary archive is removed after unzipping, and then
                                    // the dialog opens.
                                    FileUtils.deleteFileIfExist(zipPath);
                                    showNewerSpecialGiftDialog(path, toId, giftId, money);
                                }
                            });
                        } catch (Throwable e) {
                            // Removing a partial unzip stops the next call from finding the folder
                            // and showing incomplete resources.
                            FileUtils.deleteDir(path, true);
                        }

                    }

                }
            });
            mDownloadHelper.download(new CacheRequest(image, image, zipPath));
        }
    }



    private void showNewerSpecialGiftDialog(String resPath, final long toId, final long giftId, final float money) {
        // Needed because this also runs after an asynchronous download and unzip, when the
        // activity may be closing.
        if (isFinishing()) {
            return;
        }
        // Closes a visible discount dialog so the two promotions do not stack.
        if (mDiscountDialog != null && mDiscountDialog.isShowing()) {
            mDiscountDialog.dismiss();
        }
        mNewerSpecialGiftDialog = new NewerSpecialGiftDialog(getActivity(), resPath, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Passes room id, gift id and price as extras to the special-gift pay screen,
                // whose result comes back under REQUEST_CODE_NEWER_SPECIAL_GIFT_PAY_ACTIVITY.
                Intent intent = new Intent(getActivity(), NewerSpecialGiftPayActivity.class);
                intent.putExtra("toId", toId);
                intent.putExtra("giftId", giftId);
                intent.putExtra("money", money);
                getActivity().startActivityForResult(intent, REQUEST_CODE_NEWER_SPECIAL_GIFT_PAY_ACTIVITY);
                // Uses a slide-up entry animation while the current screen stays still.
                getActivity().overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);

            }
        });
        mNewerSpecialGiftDialog.show();
    }

    public void showToPayDialog(String from) {
        showToPayDialog(R.string.live_balance_not_sufficient_hint, R.string.live_charge, null, null, from);
    }

    public void showToPayDialog(String from, View.OnClickListener listener) {
        showToPayDialog(R.string.live_balance_not_sufficient_hint, R.string.live_charge, listener, null, from);
    }

    public void showToPayDialog(View.OnClickListener positiveListener,
                                View.OnClickListener negativeListener) {
        showToPayDialog(R.string.live_balance_not_sufficient_hint, positiveListener, negativeListener);
    }

    public void showToPayDialog(int messageId) {
        showToPayDialog(messageId, null, null);
    }

    public void showToPayDialog(int messageId,
                                View.OnClickListener positiveListener,
                                View.OnClickListener negativeListener) {
        showToPayDialog(messageId, R.string.live_charge, positiveListener, negativeListener);
    }

    public void showToPayDialog(int messageId, int positiveButtonTextId,
                                View.OnClickListener positiveListener,
                                View.OnClickListener negativeListener) {
        showToPayDialog(messageId, positiveButtonTextId, positiveListener, negativeListener, "");
    }
    public void showToPayDialog(int messageId, int positiveButtonTextId,
                                View.OnClickListener positiveListener,
                                View.OnClickListener negativeListener, final String from) {

        // Positive opens the pay screen, then calls the caller's listener with a null view, then
        // logs the click. Negative only calls its listener and logs. Overloads without a source
        // pass "", so their clicks are not logged.
        DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                toPayActivity(from);
                if (positiveListener != null) {
                    positiveListener.onClick(null);
                }
                statPayDialogBtnClick(true, from);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                if (negativeListener != null) {
                    negativeListener.onClick(null);
                }
                statPayDialogBtnClick(false, from);
            }
        };


        String firstChargeTips = TemplateUtils.instance().getFirstChargeGuide();
        String text;
        // The first-charge guide text replaces the button label only when it is non-empty and the
        // user has not charged yet.
        if (!TextUtils.isEmpty(firstChargeTips) && TemplateUtils.instance().isFirstCharge()) {  // 首次充值按钮特殊显示
            text = firstChargeTips;
        } else {
            text = getString(positiveButtonTextId);
        }
        builder
                .message(getString(messageId))
                .positiveAction(text)
                .negativeAction(getString(R.string.setting_cancel));
        // Shown under the fragment tag "pay_dialog".
        AppHelper.showDialogFragment(getActivity(), builder, "pay_dialog");
    }

    public static void statPayDialogBtnClick(boolean isPositive, String from) {
        // An empty source only writes a debug line and records no event.
        if (TextUtils.isEmpty(from)) {
            StatLogger.debug(TAG, "statPayDialogBtnClick: from is null or empty, return");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The event records which button was pressed and the entrance it came from.
        map.put("button_type", isPositive ? "确认" : "取消");
        map.put("recharge_entrance", from);
        StatLogger.onEvent("mobile_recharge_remind_click", map);
    }
}
