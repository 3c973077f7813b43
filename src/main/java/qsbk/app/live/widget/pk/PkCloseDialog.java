/*
 * Builds the confirm dialog shown when a PK is closed, picking its title and message from a
 * close-reason type given at construction. The type is only read in show(), where a switch fills
 * the texts and then a confirm button is added just before the base dialog appears. The back key
 * is consumed, so pressing back does not close the dialog.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.live.R;

/**
 * PK 结束 关闭 弹框
 */

public class PkCloseDialog extends DialogBuilder {

    //0 对方发起 被关闭的
    public static final int PK_CLOSE_RECEIVER = 0;
    //1 PK发起人
    public static final int PK_CLOSE_INITIATOR_PK = 1;
    //2 主播下播、切后台、切流水操作
    public static final int PK_CLOSE_INITIATOR_LIVE = 2;
    //3 PK惩罚结束
    public static final int PK_CLOSE_INITIATOR_PUNISH = 3;

    /**
     * Close reason, one of the PK_CLOSE_ constants; any other value matches no case, so the title
     * and message stay unset.
     */
    private int mType;

    /**
     * Custom message, read only in the initiator case and only when non-empty.
     */
    private String mPkCloseTips;

    public PkCloseDialog(Context context, int type) {
        super(context, R.style.SimpleDialog_Fullscreen_Translucent);
        mType = type;
        // The cancel button is added for every type here; the receiver case later clears its text
        // in show().
        negativeAction(AppHelper.getString(R.string.setting_cancel));
    }

    public PkCloseDialog(Context context, int type, String tips) {
        this(context, type);
        mPkCloseTips = tips;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press before the base class sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        switch (mType) {
            case PK_CLOSE_RECEIVER:
                //对方发起关闭的
                setTitle(AppHelper.getString(R.string.live_pk_close_other));
                setMessage(AppHelper.getString(R.string.live_pk_close_desc_2));
                // For the receiver case the cancel text and the confirm listener are cleared.
                setNegativeText(null);
                setPositiveListener(null);
                break;
            case PK_CLOSE_INITIATOR_PK:
                setTitle(AppHelper.getString(R.string.live_pk_close));
                // Falls back to the default text when the tips are null or empty.
                setMessage(!TextUtils.isEmpty(mPkCloseTips) ? mPkCloseTips : AppHelper.getString(R.string.live_pk_close_desc_3));
                break;
            case PK_CLOSE_INITIATOR_LIVE:
                setTitle(AppHelper.getString(R.string.live_pk_close));
                setMessage(AppHelper.getString(R.string.live_pk_close_desc_4));
                break;
            case PK_CLOSE_INITIATOR_PUNISH:
                setTitle(AppHelper.getString(R.string.live_pk_close));
                setMessage(AppHelper.getString(R.string.live_pk_close_desc_1));
                break;

        }
        // Added after the switch, so every type gets the same confirm label.
        positiveAction(AppHelper.getString(R.string.setting_confirm));
        super.show();
    }
}
