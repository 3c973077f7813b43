/*
 * Centered dialog that dims the screen to 0.4 and does not close on an outside tap. It shows a
 * gift's image and a "name x count" line. The caller's click listener is attached to the get
 * button and decides what happens next.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class NewerBindPhoneGiftDialog extends BaseDialog {

    private GiftData mGift;
    private long mGiftCount;
    private View.OnClickListener mListener;

    private SimpleDraweeView ivGift;
    private TextView tvGift;

    public NewerBindPhoneGiftDialog(Context context, GiftData gift, long giftCount, View.OnClickListener listener) {
        super(context);
        mGift = gift;
        mGiftCount = giftCount;
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_newer_bind_phone_gift;
    }

    @Override
    protected void initData() {
        // ivGift and tvGift are assigned in initView, so initData needs to run after it.
        ivGift.setImageURI(mGift.imageUrl);
        // The name and count are joined with a literal x and no spaces: a gift named Rose with
        // count 3 shows "Rosex3".
        tvGift.setText(String.format(Locale.getDefault(), "%sx%d", mGift.getName(), mGiftCount));
    }

    @Override
    protected void initView() {
        setUp();

        // The caller's listener is attached directly, so any dismissal is left to it.
        findViewById(R.id.btn_get).setOnClickListener(mListener);

        ivGift = findViewById(R.id.iv_gift);
        tvGift = findViewById(R.id.tv_gift);
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDimAmount() {
        return 0.4F;
    }

}
