/*
 * Bottom dialog offering five report reasons and a cancel button for a user met in a match round.
 * Tapping a reason button posts its label as the comment, with the round id and the target's
 * origin id and source. On success it dismisses and shows a toast. Overriding dismiss cancels the
 * last report request, so closing the dialog also drops a report still in flight.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class OvoReportDialog extends BaseDialog implements View.OnClickListener {
    private long mRoundId;
    /**
     * This may be null; the report then sends null for to_id and to_source.
     */
    private User mUser;

    public OvoReportDialog(Context context, long roundId, User user) {
        super(context);
        this.mRoundId = roundId;
        this.mUser = user;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_report_1).setOnClickListener(this);
        findViewById(R.id.btn_report_2).setOnClickListener(this);
        findViewById(R.id.btn_report_3).setOnClickListener(this);
        findViewById(R.id.btn_report_4).setOnClickListener(this);
        findViewById(R.id.btn_report_5).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_ovo_report_dialog;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Cancel is checked before the Button test, so the cancel control is never reported even
        // if it is a Button.
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v instanceof Button) {
            // The report reason sent to the server is the button's visible label.
            report((String) ((Button) v).getText());
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * Each tap replaces this field, so dismiss can cancel only the most recent request.
     */
    private JsonObjectRequest mRequest;

    private void report(String comment) {
        mRequest = RequestBuilder.url("https://live.example/v1/onematch/user/report")
                .method(Request.Method.POST)
                .lifecycle(this)
                .param("round_id", String.valueOf(mRoundId))
                .param("to_id", mUser != null ? String.valueOf(mUser.getOriginId()) : null)
                .param("to_source", mUser != null ? String.valueOf(mUser.getOrigin()) : null)
                .param("comment", comment)
                .onSuccess((RequestBuilder.JsonConsumer) response -> onReportFinished())
                .isSilent(false)
                .request();
    }

    private void onReportFinished() {
        // By the time this runs, the request has finished, so the cancel inside dismiss has
        // nothing left to stop.
        dismiss();
        ToastUtils.Short(R.string.share_report_success);
    }

    @Override
    protected void initData() {

    }
}
