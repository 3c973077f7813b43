/*
 * Shows a bottom sheet for a comment with reply, delete and cancel buttons, and each button
 * dismisses the sheet after its action runs. initView looks up the three buttons in the
 * comment_bottomsheet layout and initData wires their clicks, so the button fields stay null until
 * initView has run. Callers supply the reply and delete actions through the two setters. Each tap
 * is reported to Tracker before anything else happens.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.remix.R;

/**
 * 评论列表操作弹框
 */
public class CommentOperationDialog extends BaseDialog {
    private Button btReply;
    private Button btDeleteComment;
    private Button btCancel;
    private ClickCallback replyListener;
    private ClickCallback deleteListener;

    public CommentOperationDialog(Context context) {
        super(context);
    }


    @Override
    protected void initData() {
        btReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // replyListener is called with no null check, so setReplyListener must be called
                // before the sheet can be tapped.
                replyListener.click();
                dismiss();
            }
        });
        btDeleteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // This likewise needs setDeleteListener to have been called first.
                deleteListener.click();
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
        btReply = findViewById(R.id.sheet_bt_reply);
        btDeleteComment = findViewById(R.id.sheet_bt_deleteComment);
        btCancel = findViewById(R.id.sheet_bt_cancel);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.comment_bottomsheet;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    public void setDeleteListener(ClickCallback deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setReplyListener(ClickCallback replyListener) {
        this.replyListener = replyListener;
    }
}
