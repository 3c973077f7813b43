/*
 * Shows a confirmation sheet at the bottom of the screen for deleting a gallery item, with delete
 * and cancel buttons. The delete action comes in through the constructor and may be null. Tapping
 * delete runs that action if there is one and then dismisses the sheet, while cancel only
 * dismisses it. Both taps are reported to Tracker first, and cancelOutside returns false so a
 * touch outside the sheet does not close it.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.remix.R;

/**
 * 相册删除弹窗
 */
public class UserGalleryDeleteDialog extends BaseDialog {
    private Button btCancel;
    private Button btDelete;
    private DeleteListener deleteListener;

    public UserGalleryDeleteDialog(Context context, DeleteListener deleteListener) {
        super(context);
        this.deleteListener = deleteListener;
    }

    @Override
    protected void initData() {
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // With a null listener, the delete button just closes the sheet, the same as
                // cancel.
                if (deleteListener != null) {
                    deleteListener.delete();
                }
                dismiss();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                dismiss();
            }
        });

    }

    @Override
    protected void initView() {
        btDelete = findViewById(R.id.delete);
        btCancel = findViewById(R.id.sheet_bt_cancel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_user_gallery_delete_bottomsheet;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        // Pins the sheet to the bottom of the window, shown over the 0.5 dim that getDimAmount
        // returns.
        return Gravity.BOTTOM;
    }

    public interface DeleteListener {
        void delete();
    }
}
