/*
 * Lists the signed-in user's family notices through the base tab list's refresh logic, and lets
 * the family head answer join requests in place. initData gives the refresh view a callback that
 * names the endpoint, asks for 20 notices, parses the "list" array into FamilyMessage objects and
 * wraps them in FamilyMessageAdapter. Each row's accept and refuse buttons call audit, which posts
 * the answer. On success, audit rewrites that notice's status and rebinds the list, so the buttons
 * give way to a status label. The adapter and audit share the same FamilyMessage objects: audit
 * changes a notice, and the adapter shows the change on the next bind.
 */
package qsbk.app.live.ui.family;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseTabListActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;

/**
 * The family notices of the signed-in user: news of the family, and for the family's head the
 * requests to join, which the head accepts or refuses here.
 */
@Route(path = "/live/message/family")
public class FamilyMessageActivity extends BaseTabListActivity<FamilyMessageActivity.FamilyMessage> {

    /**
     * One family notice; type {@link #TYPE_JOIN_REQUEST} asks the head to let a user in.
     */
    public static class FamilyMessage implements Serializable {
        /**
         * Only type 1 gets the accept and refuse buttons; every other type shows just avatar,
         * name, text and time.
         */
        public static final int TYPE_JOIN_REQUEST = 1;
        /**
         * Status is read only for join requests: 0 keeps the buttons, and any other value shows
         * the status label, which says accepted for 1 and refused for anything else.
         */
        public static final int STATUS_PENDING = 0;
        public static final int STATUS_ACCEPTED = 1;
        public static final int STATUS_REFUSED = 2;

        @SerializedName("id")
        public long id;
        @SerializedName("source")
        public long source;
        @SerializedName("source_id")
        public long sourceId;
        @SerializedName("name")
        public String name;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("content")
        public String content;
        @SerializedName("type")
        public int type;
        @SerializedName("status")
        public int status;
        /**
         * May be in seconds or milliseconds; the adapter tells them apart by size.
         */
        @SerializedName("time")
        public long time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the theme's window background with the transparent colour, so only the layout's
        // own background paints.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_member;
    }

    @Override
    protected void initView() {
        super.initView();
        setUp();
        setTitle(getString(R.string.family_message_title));
    }

    @Override
    protected void initData() {
        super.initData();
        // The refresh view calls back for the url, the parameters, the parsing of each response,
        // the adapter and the empty placeholder text; the list it passes to getAdapter is the one
        // the adapter keeps.
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<FamilyMessage>() {
            @Override
            public String getRequestUrl() {
                return "https://api.example/v1/family/message/list";
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                // Asks for 20 notices per request.
                params.put("count", "20");
                return params;
            }

            @Override
            public List<FamilyMessage> onSuccess(BaseResponse response) {
                // Gson parses the response's "list" field through the type token, which keeps the
                // generic element type FamilyMessage.
                return BaseResponseExKt.getListResponse(response, "list", new TypeToken<List<FamilyMessage>>() {
                });
            }

            @Override
            public RecyclerView.Adapter<?> getAdapter(List<FamilyMessage> data) {
                return new FamilyMessageAdapter(FamilyMessageActivity.this, data);
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView emptyPlaceholderView) {
                emptyPlaceholderView.setTextOnly(getString(R.string.family_message_empty));
            }
        });
    }

    /**
     * The head's answer to a join request: accepted (true) or refused.
     */
    private void audit(FamilyMessage message, boolean accept, RecyclerView.Adapter<?> adapter) {
        // Posts the notice id and op, 1 to accept and 0 to refuse; the callback captures the
        // tapped notice and its adapter, so the answer lands on that notice.
        HttpClient.getInstance().post("https://api.example/v1/family/enter/audit", new ApiRequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(message.id));
                params.put("op", accept ? "1" : "0");
                return params;
            }

            @Override
            public void onSuccess(JSONObject result) {
                // On success the notice is updated locally rather than reloaded: status 1 or 2
                // takes it out of pending, and the full rebind hides its buttons and shows the
                // label.
                message.status = accept ? FamilyMessage.STATUS_ACCEPTED : FamilyMessage.STATUS_REFUSED;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure the status stays pending, so the buttons remain and the head can try
                // again.
                ToastUtils.Short(msg);
            }
        });
    }

    /**
     * Binds notices from the list that the refresh logic supplied; it keeps that reference, not a
     * copy.
     */
    private class FamilyMessageAdapter extends RecyclerView.Adapter<FamilyMessageAdapter.Holder> {
        private final Context mContext;
        private final List<FamilyMessage> mItems;

        FamilyMessageAdapter(Context context, List<FamilyMessage> items) {
            mContext = context;
            mItems = items;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.live_family_message_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            FamilyMessage message = mItems.get(position);
            holder.ivAvatar.setImageURI(message.avatar);
            holder.tvName.setText(message.name);
            holder.tvContent.setText(message.content);
            // Values under 100000000000 are taken as seconds and scaled to milliseconds:
            // 1600000000 becomes 1600000000000, while a value already in milliseconds passes
            // unchanged.
            long millis = message.time < 100000000000L ? message.time * 1000 : message.time;
            holder.tvTime.setText(DateFormat.format("MM-dd HH:mm", millis));
            boolean request = message.type == FamilyMessage.TYPE_JOIN_REQUEST;
            // Buttons show only for a pending join request and the label only for an answered one,
            // so each row shows one, the other, or neither.
            boolean pending = request && message.status == FamilyMessage.STATUS_PENDING;
            holder.btnAccept.setVisibility(pending ? View.VISIBLE : View.GONE);
            holder.btnRefuse.setVisibility(pending ? View.VISIBLE : View.GONE);
            holder.tvStatus.setVisibility(request && !pending ? View.VISIBLE : View.GONE);
            // The text is set even while the label is hidden; any status but 1 reads as refused.
            holder.tvStatus.setText(message.status == FamilyMessage.STATUS_ACCEPTED ? R.string.family_message_accepted : R.string.family_message_refused);
            // Listeners are set again on every bind because holders are recycled; each lambda
            // captures this row's notice.
            holder.btnAccept.setOnClickListener(v -> audit(message, true, this));
            holder.btnRefuse.setOnClickListener(v -> audit(message, false, this));
            // The avatar opens the sender's user page, built from the notice's source, source id
            // and name.
            holder.ivAvatar.setOnClickListener(v -> {
                User user = new User();
                user.origin = message.source;
                user.originId = message.sourceId;
                user.name = message.name;
                AppHelper.getInstance().getUserInfoProvider().toUserPage(FamilyMessageActivity.this, user);
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mItems != null ? mItems.size() : 0;
        }

        class Holder extends RecyclerView.ViewHolder {
            final SimpleDraweeView ivAvatar;
            final TextView tvName;
            final TextView tvContent;
            final TextView tvTime;
            final TextView tvStatus;
            final View btnAccept;
            final View btnRefuse;

            Holder(View itemView) {
                super(itemView);
                ivAvatar = itemView.findViewById(R.id.iv_avatar);
                tvName = itemView.findViewById(R.id.tv_name);
                tvContent = itemView.findViewById(R.id.tv_content);
                tvTime = itemView.findViewById(R.id.tv_time);
                tvStatus = itemView.findViewById(R.id.tv_status);
                btnAccept = itemView.findViewById(R.id.btn_accept);
                btnRefuse = itemView.findViewById(R.id.btn_refuse);
            }
        }
    }
}
