/*
 * Renders the chosen values as chips and removes a value from the shared list when its chip is
 * tapped. That list is the activity's mItems, so a removal also drops the value from the result.
 * The listener then lets the activity resync the option checkmarks.
 */
package qsbk.app.remix.ui.user.edit;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.bytedance.applog.tracker.Tracker;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.remix.R;

public class EditMultiSelectAdapter extends BaseRecyclerViewAdapter<UserExtraValue> {

    private AdapterView.OnItemClickListener mListener;

    public EditMultiSelectAdapter(Context context, List<UserExtraValue> data, AdapterView.OnItemClickListener listener) {
        super(context, data);
        mListener = listener;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.user_edit_multi_select_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, final UserExtraValue data) {
        holder.setText(R.id.tv_content, data.value);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                mData.remove(data);
                notifyDataSetChanged();
                // The row's bound position is passed with id 0, marking a removal.
                if (mListener != null) mListener.onItemClick(null, v, position, 0);
            }
        });
    }

}
