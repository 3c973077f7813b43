/*
 * Centered dialog that dims the screen to 0.6 and closes on a tap outside. It shows the message's
 * background image and passes taps on that image to an optional PicClickListener.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LivePicDialogMessage;

public class LivePicDialog extends BaseDialog {
    private LivePicDialogMessage message;
    private PicClickListener listener;

    public LivePicDialog(Context context, LivePicDialogMessage msg) {
        super(context);
        this.message = msg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pic;
    }

    @Override
    protected void initData() {
        SimpleDraweeView bgContainer = findViewById(R.id.bg_container);
        // message must be non-null here, because the constructor stores it without checks.
        bgContainer.setImageURI(message.getBackgroundImage());
    }

    @Override
    protected void initView() {
        setUp();
        findViewById(R.id.bg_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the tap happens, so setClickListener can be called
                // after the dialog is built.
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    @Override
    protected boolean cancelOutside() {
        return true;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    public void setClickListener(PicClickListener listener) {
        this.listener = listener;
    }

    public interface PicClickListener {
        void onClick(View view);
    }
}
