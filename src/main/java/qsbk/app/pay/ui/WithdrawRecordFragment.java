/*
 * Lists withdrawal records (type 0) or exchange records (type 1). The type is sent as a query
 * parameter, and a header row with the server's total sits above the records. Each load, on first
 * view or on pull to refresh, replaces mItems and mTotal, and the inner adapter reads them
 * directly. The response's tip text is handed to the host only when the host is a
 * WithdrawRecordActivity.
 */
package qsbk.app.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.pay.R;
import qsbk.app.pay.databinding.PayWithdrawRecordFragmentBinding;
import qsbk.app.pay.databinding.PayWithdrawRecordItemBinding;
import qsbk.app.pay.databinding.PayWithdrawrHeadItemBinding;
import qsbk.app.pay.model.WithdrawResult;

/**
 * 提现记录（type 0）或兑换记录（type 1）：表头是累计金额，下面逐条列出。
 */
public class WithdrawRecordFragment extends Fragment {

    private static final String RECORD_URL = "https://live.streamapp.example/user/withdraw/record";

    private int mType;
    private PayWithdrawRecordFragmentBinding mBinding;
    /**
     * Shared with RecordAdapter and refilled in place on each load.
     */
    private final List<WithdrawResult> mItems = new ArrayList<>();
    /**
     * Total from the last response; null shows as 0 in the header.
     */
    private String mTotal;
    private final RecordAdapter mAdapter = new RecordAdapter();

    public static WithdrawRecordFragment newInstance(int type) {
        WithdrawRecordFragment fragment = new WithdrawRecordFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments fall back to type 0, the withdrawal list.
        mType = getArguments() != null ? getArguments().getInt("type") : 0;
        mBinding = PayWithdrawRecordFragmentBinding.inflate(inflater, container, false);
        mBinding.recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mBinding.recyclerview.setAdapter(mAdapter);
        // Each pull reloads the whole list for the same type.
        mBinding.refresher.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this::loadRecords);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner is turned on by hand for the first load, because only a pull gesture shows
        // it automatically.
        mBinding.refresher.setRefreshing(true);
        loadRecords();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared when the view goes away; onFinished checks for null, since the request can
        // finish after that.
        mBinding = null;
    }

    private void loadRecords() {
        HttpClient.getInstance().get(RECORD_URL, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", Integer.toString(mType));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Records are read from the records key, and a null list leaves the page empty.
                List<WithdrawResult> records = BaseResponseExKt.getListResponse(response, "records",
                        new TypeToken<List<WithdrawResult>>() {
                        });
                mItems.clear();
                if (records != null) mItems.addAll(records);
                mTotal = response.getSimpleDataStr("total");
                mAdapter.notifyDataSetChanged();
                String msg = response.getSimpleDataStr("msg");
                // msg and url go to the host's tips only when msg is non-empty and the host is the
                // record activity.
                if (!TextUtils.isEmpty(msg) && getActivity() instanceof WithdrawRecordActivity) {
                    ((WithdrawRecordActivity) getActivity()).setTipsInfo(msg, response.getSimpleDataStr("url"));
                }
            }

            @Override
            public void onFinished() {
                // The view may have been destroyed while the request ran.
                if (mBinding == null) return;
                mBinding.refresher.setRefreshing(false);
                // The empty view shows when no records came back; in that case the adapter shows
                // no header either.
                mBinding.empty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, "withdraw_record_" + mType, true);
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEAD = 0;
        private static final int TYPE_ITEM = 1;

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEAD : TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // The header shows only when there are records: 3 records give 4 rows, none give 0.
            return mItems.isEmpty() ? 0 : mItems.size() + 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = viewType == TYPE_HEAD
                    ? PayWithdrawrHeadItemBinding.inflate(inflater, parent, false).getRoot()
                    : PayWithdrawRecordItemBinding.inflate(inflater, parent, false).getRoot();
            // Plain holder; the binding is recreated from itemView on each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Position 0 is the header, and its labels depend on mType.
            if (position == 0) {
                PayWithdrawrHeadItemBinding head = PayWithdrawrHeadItemBinding.bind(holder.itemView);
                head.tvTipsRecord.setText(mType == 0 ? R.string.pay_withdraw_record : R.string.pay_exchange_record);
                head.tvTipsCumulative.setText(mType == 0 ? R.string.pay_withdraw_cumulative : R.string.pay_exchange_cumulative);
                head.tvTotal.setText(mTotal != null ? mTotal : "0");
                return;
            }
            // Rows after the header are offset by one, so position 1 shows mItems[0].
            WithdrawResult record = mItems.get(position - 1);
            PayWithdrawRecordItemBinding item = PayWithdrawRecordItemBinding.bind(holder.itemView);
            String time = record.withdrawTime != null ? record.withdrawTime : "";
            // withdrawTime is split at its first space into day and time: "A B" shows "A" and "B".
            // With no space, or a space at the very start, the whole text goes to the day and the
            // time is empty.
            int space = time.indexOf(' ');
            item.tvDay.setText(space > 0 ? time.substring(0, space) : time);
            item.tvTime.setText(space > 0 ? time.substring(space + 1) : "");
            item.tvMoney.setText(record.money);
            item.tvResult.setText(record.result);
        }
    }
}
