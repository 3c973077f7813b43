/*
 * Shows one row per red envelope record with the coin amount and the user's name and avatar, using
 * the base adapter's single layout for every view type.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveRedEnvelopesRecord;

public class RedEnvelopesRecordAdapter extends qsbk.app.core.adapter.BaseRecyclerViewAdapter {

    public RedEnvelopesRecordAdapter(Context context, List<LiveRedEnvelopesRecord> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_red_envelopes_record_item;
    }

    @Override
    protected void updateData(int viewType, qsbk.app.core.adapter.BaseRecyclerViewAdapter.ViewHolder holder, int position, Object data) {

        // Casts the untyped item from the base adapter. info.user is dereferenced without a check,
        // so each record needs a user.
        LiveRedEnvelopesRecord info = (LiveRedEnvelopesRecord) data;
        ((TextView) holder.getView(R.id.tv_diamond)).setText(String.valueOf(info.coin));
        ((TextView) holder.getView(R.id.tv_name)).setText(info.user.name);
        ((SimpleDraweeView) holder.getView(R.id.iv_avatar)).setImageURI(info.user.avatar);

    }
}
