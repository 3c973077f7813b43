/*
 * Shows a centered result dialog with an icon and a message. Both are given to the constructor and
 * kept in public fields until initData binds them to the layout's image and text views. Each of
 * the two buttons reports the click to Tracker and then closes the dialog. The window behind is
 * dimmed by half.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class GuardDrawResultDialog extends BaseDialog {

    public String mIcon;
    public String mText;

    /**
     * icon is passed unchanged to setImageURI in initData, so it must be a URI string the drawee
     * view can load; text is shown as given.
     */
    public GuardDrawResultDialog(Context context, String icon, String text) {
        super(context);
        mIcon = icon;
        mText = text;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_draw_result_dialog;
    }

    @Override
    protected void initData() {
        SimpleDraweeView image = findViewById(R.id.iv_image);
        image.setImageURI(mIcon);
        TextView message = findViewById(R.id.message);
        message.setText(mText);
    }

    @Override
    protected void initView() {
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                dismiss();
            }
        });
        // The negative button behaves exactly like the positive one: neither makes a separate
        // choice, both only close the dialog.
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
    }

    @Override
    protected float getDimAmount(){
        return 0.5f;
    }

    @Override
    protected int getGravity(){
        //默认居中
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor(){
        //默认左右为屏幕边距的百分之70
        return 0.7f;
    }

}
