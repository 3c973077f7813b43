/*
 * Shows guard purchase options and privileges for the anchor held by the host GuardActivity, and
 * submits the chosen option. initData reads pay items, privileges and the user's own guard state
 * from the activity's GuardResponse. It builds a horizontal option list and a four-column
 * privilege grid, and previews the new expiry date for the selected option. Pressing pay first
 * checks the balance through the activity's pay presenter; when the balance is enough, doPay sends
 * the request, stores the returned balance, asks the activity to refresh and logs a stat. Outside
 * a GuardActivity the lists get null data and no anchor parameters are sent.
 */
package qsbk.app.live.ui.guard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.NoblePrivilege;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import app.core.stat.StatLogger;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LiveHelper;

public class GuardPayFragment extends BaseFragment {
    private static final String TAG = "GuardPayFragment";
    protected GuardPayAdapter mPayAdapter;
    protected RecyclerView mRecyclerView;
    protected RecyclerView mPrivilegesRecyclerView;

    /**
     * Sends one purchase request for item. The anchor source and id are added only when the host
     * is a GuardActivity with a non-null mAnchor, while pid is sent in every case.
     */
    private void doPay(final GuardPayItem item) {
        HttpClient.getInstance().get("https://live.example/user/pay4guardian", new RequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (getActivity() instanceof GuardActivity) {
                    User anchor = ((GuardActivity) getActivity()).mAnchor;
                    if (anchor != null) {
                        params.put("t_s", String.valueOf(anchor.getOrigin()));
                        params.put("t_id", String.valueOf(anchor.getOriginId()));
                    }
                }

                params.put("pid", String.valueOf(item.payId));
                return params;
            }

            @Override
            public void onPreExecute() {
                showSavingDialog(R.string.register_commit_processing);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.request_committed);

                // The response carries the new coin balance, which replaces the balance cached by
                // the user info provider.
                long coin = response.getSimpleDataLong("coin");
                AppHelper.getInstance().getUserInfoProvider().setBalance(coin, -1L);

                if (getActivity() instanceof GuardActivity) {
                    ((GuardActivity) getActivity()).forceRefresh();
                }

                statGuard(item);
            }

            @Override
            public void onFailed(int errorType, String errorMsg) {
                // An error type of -10000 with a GuardActivity host opens the to-pay dialog
                // instead of showing the message; any other failure just toasts errorMsg.
                if (errorType == -10000 && getActivity() instanceof GuardActivity) {
                    ((GuardActivity) getActivity()).mPayPresenter.showToPayDialog();
                } else {
                    ToastUtils.Short(errorMsg);
                }
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        }, "guard_pay", true);
    }

    /**
     * Returns the item at the adapter's selected index, or null when there is no data or the index
     * has run past the end of the list.
     */
    private GuardPayItem getSelectedPayItem() {
        List<GuardPayItem> payItems = mPayAdapter.getData();
        if (payItems != null && mPayAdapter.getSelectedItem() < payItems.size()) {
            return payItems.get(mPayAdapter.getSelectedItem());
        }
        return null;
    }

    private void onUpdateExpire(GuardPayItem item) {
        TextView textView = findViewById(R.id.tv_expire);
        if (item != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            java.util.Calendar calendar = java.util.Calendar.getInstance();
            // When the user already holds a valid guard with an expiry text, the extension counts
            // from that expiry; otherwise, or if parsing fails, it counts from the current time.
            if (getActivity() instanceof GuardActivity) {
                GuardResponse guardResponse = ((GuardActivity) getActivity()).mGuardResponse;
                if (guardResponse != null
                        && guardResponse.self != null
                        && guardResponse.self.valid
                        && !TextUtils.isEmpty(guardResponse.self.expire)) {
                    java.util.Date date = null;
                    try {
                        date = sdf.parse(guardResponse.self.expire);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    if (date != null) {
                        calendar.setTime(date);
                    }
                }
            }

            // Every month, reward months included, counts as 30 days: month 3 with rewardMonth 1
            // adds 120 days to the base date.
            calendar.add(java.util.Calendar.DATE, (item.month + item.rewardMonth) * 30);
            String exp = sdf.format(calendar.getTime());

            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(R.string.noble_open_expired_at, exp));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void statGuard(GuardPayItem item) {
        // The stat uses the anchor of the current live room, not GuardActivity.mAnchor; without a
        // live activity or an anchor, only a warning is logged.
        LiveBaseActivity liveBaseActivity = LiveHelper.getLivingActivity();
        if (liveBaseActivity == null) {
            StatLogger.w(TAG, "statGuard: liveBaseActivity is null, return");
            return;
        }

        User anchor = liveBaseActivity.getAnchor();
        if (anchor == null) {
            StatLogger.w(TAG, "statGuard: anchor is null, return");
            return;
        }

        LiveStat.statGuard(anchor, item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_pay_fragment;
    }

    @Override
    protected void initData() {
        List<GuardPayItem> payItems = null;
        // openned becomes true whenever self exists, even if that guard has lapsed, so the status
        // label also reads renew for expired guards.
        boolean openned = false;
        List<NoblePrivilege> privileges = null;

        if (getActivity() instanceof GuardActivity) {
            GuardResponse guardResponse = ((GuardActivity) getActivity()).mGuardResponse;
            if (guardResponse != null) {
                if (guardResponse.pay_info != null) {
                    payItems = guardResponse.pay_info.payItems;
                    privileges = guardResponse.pay_info.privileges;
                }

                if (guardResponse.self != null) {
                    openned = true;
                }
            }
        }

        mPayAdapter = new GuardPayAdapter(getActivity(), payItems);
        mPayAdapter.setOnPayItemSelectedListenr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                GuardPayItem item = getSelectedPayItem();
                if (item != null) {
                    onUpdateExpire(item);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        mRecyclerView.setAdapter(mPayAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);


        // Privilege icons are laid out four per row.
        mPrivilegesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        mPrivilegesRecyclerView.setAdapter(new GuardPrivilegeAdapter(getActivity(), privileges));
        mPrivilegesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mPrivilegesRecyclerView.setHasFixedSize(true);

        ((TextView) findViewById(R.id.tv_status)).setText(openned ? R.string.live_guard_renew : R.string.noble_open_immediately);
        // Previews the first option, matching the adapter's starting selection of index 0; with no
        // options the expiry line is hidden.
        onUpdateExpire(payItems != null && !payItems.isEmpty() ? payItems.get(0) : null);

        bindClick(R.id.btn_pay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                GuardPayItem item = getSelectedPayItem();
                if (item != null) {
                    // The balance is checked locally against price before any request; a shortfall
                    // opens the to-pay dialog and skips doPay. Outside a GuardActivity the check
                    // is skipped and the request goes straight out.
                    if (getActivity() instanceof GuardActivity && ((GuardActivity) getActivity()).mPayPresenter.isInsufficientBalance(item.price)) {
                        ((GuardActivity) getActivity()).mPayPresenter.showToPayDialog();
                    } else {
                        doPay(item);
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        // initData uses both lists, so these lookups must run before it.
        mRecyclerView = findViewById(R.id.recycler_view);
        mPrivilegesRecyclerView = findViewById(R.id.recycler_view_privileges);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
