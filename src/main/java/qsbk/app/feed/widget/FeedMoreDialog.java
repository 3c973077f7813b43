/*
 * Bottom-anchored dialog offering one action on a feed item plus a cancel button. The action
 * depends on whether the current user wrote the item. initView finds the two buttons and initData
 * then labels and wires the action button, so initData depends on those views already being looked
 * up. Deleting sends an HTTP DELETE and, on success, reports back through the item-click listener;
 * reporting only shows a toast and closes.
 */
package qsbk.app.feed.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

import qsbk.app.core.model.FeedItem;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.feed.R;

public class FeedMoreDialog extends BaseDialog {

    private TextView btnAction;
    private Button btnCancel;

    private final FeedItem mFeedItem;
    private final AdapterView.OnItemClickListener mListener;

    public FeedMoreDialog(Context context, FeedItem feedItem, AdapterView.OnItemClickListener listener) {
        super(context);
        mFeedItem = feedItem;
        mListener = listener;
    }

    /**
     * Shows a toast and dismisses; no request is sent for a report.
     */
    private void reportFeed(View view) {
        ToastUtils.Short("举报成功");
        dismiss();
    }

    /**
     * A null feed item makes the tap do nothing and leaves the dialog open.
     */
    private void doDeleteFeed(View view) {
        if (mFeedItem != null) {
            HttpClient.getInstance().delete(String.format("https://api.service.example/v1/community/%s/op", mFeedItem.id),
                    new RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            ToastUtils.Short("删除成功");
                            // Keeps the signed-in user's post count in step with the removal.
                            AppHelper.getInstance().getUserInfoProvider().getUser().communityCount--;
                            if (mListener != null) {
                                // The caller receives the deleted item as the clicked view's tag,
                                // with a null parent and position -1 instead of a real list
                                // position.
                                view.setTag(mFeedItem);
                                mListener.onItemClick(null, view, -1, 0);
                            }
                            dismiss();
                        }
                    });
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feed_more_dialog;
    }

    @Override
    protected void initData() {
        // Unlike doDeleteFeed, this dereferences mFeedItem and its author without a null check, so
        // both must be set before the dialog initialises.
        if (mFeedItem.author.isMe()) {
            btnAction.setText(R.string.feed_delete);
            btnAction.setOnClickListener(this::doDeleteFeed);
        } else {
            btnAction.setText(R.string.report_add);
            btnAction.setOnClickListener(this::reportFeed);
        }
        btnCancel.setOnClickListener(this::onCancelClick);
    }

    @Override
    protected void initView() {
        btnAction = findViewById(R.id.btn_action);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    @Override
    protected boolean cancelOutside() {
        return true;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }
}
