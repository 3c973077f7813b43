/*
 * Renders the options of one category with a checked state and toggles each one into or out of the
 * shared chosen list. mSelectedItems is the activity's list of category-tagged values across all
 * categories. mSelectedOptions caches only the values whose category is mCategory, and setCategory
 * rebuilds it. Each toggle updates both lists, then reports to the listener with id 1 for an add
 * or 0 for a remove.
 */
package qsbk.app.remix.ui.user.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.remix.R;

public class EditMultiSelectOptionAdapter extends BaseRecyclerViewAdapter<String> {

    private AdapterView.OnItemClickListener mListener;
    private List<UserExtraValue> mSelectedItems;
    private List<String> mSelectedOptions = new ArrayList<>();

    private String mCategory;

    public EditMultiSelectOptionAdapter(Context context, List<String> data, List<UserExtraValue> selectedItems, AdapterView.OnItemClickListener listener) {
        super(context, data);
        mSelectedItems = selectedItems;
        mListener = listener;
    }

    public String getCategory() {
        return mCategory;
    }

    /**
     * For example, with chosen values (a, x), (b, y) and (a, z) and category a, the cache becomes
     * x and z. Call this whenever mSelectedItems changes elsewhere, or the checkmarks go stale.
     */
    public void setCategory(String category) {
        mCategory = category;
        mSelectedOptions.clear();
        for (UserExtraValue value : mSelectedItems) {
            if (TextUtils.equals(value.id, category)) mSelectedOptions.add(value.value);
        }
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.user_edit_multi_select_option_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, final String data) {
        holder.setText(R.id.tv_content, data);
        holder.getView(R.id.iv_icon).setSelected(mSelectedOptions.contains(data));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                int operate;
                if (mSelectedOptions.contains(data)) {
                    mSelectedOptions.remove(data);
                    // Only the first entry matching both category and value is removed. The break
                    // also ends the loop right after the list changes.
                    for (UserExtraValue value : mSelectedItems) {
                        if (TextUtils.equals(value.id, mCategory) && TextUtils.equals(value.value, data)) {
                            mSelectedItems.remove(value);
                            break;
                        }
                    }
                    operate = 0;
                } else {
                    // The limit of 9 counts choices across all categories, not only this one. A
                    // refused add leaves both lists unchanged and does not call the listener.
                    if (mSelectedItems.size() >= 9) {
                        ToastUtils.Short(String.format("最多只能选取%d个哦", 9));
                        return;
                    }
                    mSelectedOptions.add(data);
                    // Tagging the value with mCategory lets setCategory find it again later.
                    mSelectedItems.add(new UserExtraValue(mCategory, data));
                    operate = 1;
                }
                notifyDataSetChanged();
                if (mListener != null) mListener.onItemClick(null, v, position, operate);
            }
        });
    }

}
