/*
 * Binds each FamilyGatherRecordData to an inflated row in list order. It turns the record's time
 * into a month-day hour-minute label and wires the name to open a user page. The list reference is
 * held as given, so the caller changes it and notifies the adapter itself.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyGatherRecordData;

/**
 * A family's gather calls, newest as given first: who called, what they said and when. Tapping the
 * name opens that member's page.
 */
public class FamilyGatherRecordAdapter extends RecyclerView.Adapter<FamilyGatherRecordAdapter.ViewHolder> {

    private final Context mContext;
    private final List<FamilyGatherRecordData> mItems;

    public FamilyGatherRecordAdapter(Context context, List<FamilyGatherRecordData> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mItems != null ? mItems.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.live_family_gather_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FamilyGatherRecordData record = mItems.get(position);
        holder.tvName.setText(record.name);
        holder.tvContent.setText(record.content);
        // The server gives seconds; millisecond values are taken as they are.
        long millis = record.time < 100000000000L ? record.time * 1000 : record.time;
        // DateFormat.format renders the time in the device's default time zone.
        holder.tvTime.setText(DateFormat.format("MM-dd HH:mm", millis));
        // The listener is set on every bind, replacing the one left from the row's previous
        // record.
        holder.tvName.setOnClickListener(v -> {
            // The tap needs an Activity context to start the page and a positive source id;
            // otherwise it does nothing.
            if (mContext instanceof Activity && record.sourceId > 0) {
                // Builds a minimal User carrying only origin, id and name, which is all that is
                // passed to the user-info provider.
                User user = new User();
                user.origin = record.source;
                user.originId = record.sourceId;
                user.name = record.name;
                AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvContent;
        final TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
