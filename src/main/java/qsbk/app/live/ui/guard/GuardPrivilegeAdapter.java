/*
 * Shows each privilege as an icon with a label, and opens a detail dialog when a tapped privilege
 * has a frame entry under key 1.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.NoblePrivilege;
import qsbk.app.core.model.PrivilegeItem;
import qsbk.app.live.R;

public class GuardPrivilegeAdapter extends BaseRecyclerViewAdapter<NoblePrivilege> {

    public GuardPrivilegeAdapter(Context context, List<NoblePrivilege> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_privilege_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, final NoblePrivilege data) {
        SimpleDraweeView imageView = holder.getView(R.id.iv_image);
        imageView.setImageURI(data.icon);
        holder.setText(R.id.tv_title, data.label);

        // The listener is rebound on every bind, so a recycled view opens the dialog for its
        // current privilege, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Only the entry under key 1 is shown; a missing map or entry turns the tap into a
                // no-op apart from click tracking.
                if (data.frameMap != null) {
                    PrivilegeItem privilegeItem = data.frameMap.get(1L);
                    if (privilegeItem != null) {
                        new GuardPrivilegeDialog(mContext, privilegeItem).show();
                    }
                }
            }
        });
    }
}
