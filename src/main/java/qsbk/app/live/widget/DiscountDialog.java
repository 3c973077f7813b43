/*
 * A centred dialog, dimmed by 30% and not closed by tapping outside, that shows the discount
 * message's background image. Taps on the image go to a listener set through setClickListener. The
 * message is supplied at construction and read in initData, while initView attaches the click
 * handler.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveNewerDiscountMessage;

public class DiscountDialog extends BaseDialog {

    private DiscountClickListener listener;
    private LiveNewerDiscountMessage message;

    public DiscountDialog(Context context, LiveNewerDiscountMessage message) {
        super(context);
        this.message = message;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_discount;
    }

    @Override
    protected void initData() {
        // Reads the message given to the constructor, so that message must be non-null.
        SimpleDraweeView bgContainer = findViewById(R.id.bg_container);
        bgContainer.setImageURI(message.getBackgroundImage());
    }

    @Override
    protected void initView() {
        setUp();
        // Each tap is reported to the click tracker first, then forwarded only if a listener is
        // set; the listener is read at click time, so setting it after the dialog shows still
        // works.
        findViewById(R.id.bg_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected float getDimAmount() {
        return 0.3f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public void setClickListener(DiscountClickListener listener) {
        this.listener = listener;
    }

    public interface DiscountClickListener {
        void onClick(View view);
    }
}
