/*
 * Renders the category list, keeping one selected index and highlighting its row. Tapping a row
 * moves the selection and redraws every row so the old highlight clears. It then tells the
 * activity, which loads that category's options.
 */
package qsbk.app.remix.ui.user.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.UserExtraOption;
import qsbk.app.remix.R;

public class EditMultiSelectCategoryAdapter extends BaseRecyclerViewAdapter<UserExtraOption> {

    private AdapterView.OnItemClickListener mListener;
    /**
     * Starts at 0 to match the activity showing the first category's options at start.
     */
    private int mSelectItem = 0;

    public EditMultiSelectCategoryAdapter(Context context, List<UserExtraOption> data, AdapterView.OnItemClickListener listener) {
        super(context, data);
        mListener = listener;
    }

    public UserExtraOption getSelectedItem() {
        // Returns null when the index is past the end, as with an empty list.
        return mSelectItem < mData.size() ? mData.get(mSelectItem) : null;
    }


    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.user_edit_multi_select_category_item;
    }

    @Override
    protected void updateData(final int viewType, ViewHolder holder, final int position, final UserExtraOption data) {
        SimpleDraweeView ivIcon = holder.getView(R.id.iv_icon);
        ivIcon.setImageURI(data.icon);
        holder.setGone(R.id.iv_icon, !TextUtils.isEmpty(data.icon));
        holder.setText(R.id.tv_content, data.name);
        holder.itemView.setSelected(position == mSelectItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // notifyDataSetChanged rebinds every row, so only the new index stays selected.
                mSelectItem = position;
                notifyDataSetChanged();
                if (mListener != null) mListener.onItemClick(null, v, position, 0);
            }
        });
    }

}
