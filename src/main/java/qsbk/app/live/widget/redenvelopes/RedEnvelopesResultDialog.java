/*
 * Shows the outcome of a red-envelope grab carried by a LiveRobRedEnvelopesResultMessage: the coin
 * amount on success, or a failure panel otherwise, plus a record panel listing the envelope's
 * records. initView binds the views first, then initData, which dereferences them, fills in the
 * result and wires a RefreshRecyclerView that fetches records from the server. Records are
 * requested only when the panel is opened while the list holds no data, and each successful
 * response also updates the summary text.
 */
package qsbk.app.live.widget.redenvelopes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.RedEnvelopesRecordAdapter;
import qsbk.app.live.model.LiveRedEnvelopesRecord;
import qsbk.app.live.model.LiveRedEnvelopesRecordResponse;
import qsbk.app.live.model.LiveRobRedEnvelopesResultMessage;

/**
 * 红包抢取结果&记录列表页
 */
public class RedEnvelopesResultDialog extends BaseDialog {
    private View ivClose;
    private ImageView ivTitle;
    private View ivUp;
    private View llContent;
    private View btnViewOthers;
    private TextView tvDiamond;
    private View llFailed;
    private View llRecord;
    private TextView tvSize;
    private RefreshRecyclerView<LiveRedEnvelopesRecord> mRecyclerView;

    /**
     * Supplies the coin amount and the envelope id; read in initData and again for every record
     * request.
     */
    private LiveRobRedEnvelopesResultMessage message;

    public RedEnvelopesResultDialog(Context context, LiveRobRedEnvelopesResultMessage message) {
        super(context);
        this.message = message;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void doGetRedEnvelopesRecord() {
        // Refreshes only while the list is empty, so reopening the panel after a successful load
        // does not fetch again.
        if (mRecyclerView.isDataEmpty()) {
            mRecyclerView.forceRefresh();
        }
    }

    private void showRecordPanel(View view) {
        // ivUp appears together with the record panel and acts as its back control through
        // hideRecordPanel.
        ivUp.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.GONE);
        llRecord.setVisibility(View.VISIBLE);
        doGetRedEnvelopesRecord();
    }

    private void hideRecordPanel(View view) {
        ivUp.setVisibility(View.GONE);
        // The record panel opens only through btnViewOthers, whose listener is set only when the
        // coin amount is positive, so returning from it shows the success content.
        llContent.setVisibility(View.VISIBLE);
        llRecord.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_red_envelopes_result_dialog;
    }

    @Override
    protected void initData() {
        getWindow().setWindowAnimations(R.style.SimpleDialog_RedEnvelopes);

        ivClose.setOnClickListener(this::onCloseClick);

        long coin = message.getCoin();
        // A coin amount of zero or less counts as a failed grab: the failure panel shows and
        // btnViewOthers gets no listener.
        if (coin > 0) {
            llContent.setVisibility(View.VISIBLE);
            llFailed.setVisibility(View.GONE);
            tvDiamond.setText(String.valueOf(coin));
            btnViewOthers.setOnClickListener(this::showRecordPanel);
        } else {
            llContent.setVisibility(View.GONE);
            llFailed.setVisibility(View.VISIBLE);
        }
        ivUp.setOnClickListener(this::hideRecordPanel);

        // The tag is the class's simple name, so it is the same for every instance.
        mRecyclerView.setRefreshTag(RedEnvelopesResultDialog.class.getSimpleName());
        mRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<LiveRedEnvelopesRecord>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(List<LiveRedEnvelopesRecord> data) {
                // RefreshRecyclerView passes in the data list it holds, and the adapter is built
                // around that list.
                return new RedEnvelopesRecordAdapter(RedEnvelopesResultDialog.this.getContext(), data);
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", String.valueOf(message.getRedEnvelopesId()));
                // A fixed count of 20 is sent with every request, alongside the envelope id from
                // the message.
                map.put("count", "20");
                return map;
            }

            @Override
            public List<LiveRedEnvelopesRecord> onSuccess(BaseResponse response) {
                // Unwraps the typed response; a null response or a null items list is returned to
                // the list as null data.
                LiveRedEnvelopesRecordResponse r = BaseResponseExKt.getResponse(response, new TypeToken<LiveRedEnvelopesRecordResponse>() {
                });

                List<LiveRedEnvelopesRecord> data = r != null ? r.items : null;
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        LiveRedEnvelopesRecord record = data.get(i);
                        if (record.user != null) {
                            // Each avatar is rewritten through its user's template before binding;
                            // records without a user are left unchanged.
                            record.user.avatar = TemplateUtils.templateReplace(record.user.template,record.user.avatar);
                        }
                    }
                }

                // Missing info falls back to zeros, so the size string is formatted with "0" and
                // "0"; the label is updated on every successful load.
                int foldCount = r != null && r.info != null ? r.info.foldCount : 0;
                int count = r != null && r.info != null ? r.info.count : 0;
                tvSize.setText(AppHelper.getString(R.string.live_red_envelopes_size, String.valueOf(foldCount), String.valueOf(count)));
                return data;
            }

            @Override
            public String getRequestUrl() {
                return "https://api.example/redpackage/recv/list";
            }
        });
    }

    @Override
    protected void initView() {
        ivClose = findViewById(R.id.iv_close);
        ivTitle = findViewById(R.id.iv_title);
        ivUp = findViewById(R.id.iv_up);
        llContent = findViewById(R.id.ll_content);
        btnViewOthers = findViewById(R.id.btn_view_others);
        tvDiamond = findViewById(R.id.tv_diamond);
        llFailed = findViewById(R.id.ll_failed);
        llRecord = findViewById(R.id.ll_record);
        tvSize = findViewById(R.id.tv_size);
        mRecyclerView = findViewById(R.id.recyclerview);
    }

    @Override
    protected float getDimAmount() {
        // The window behind the dialog is dimmed by 60%.
        return 0.6f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        return 0f;
    }
}
