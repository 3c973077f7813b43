/*
 * Backs a list or grid of share targets. Each cell shows the item's icon, marked selected from the
 * item's flag, and shows its title only when showText is set. Clicks report the position to the
 * OnShareItemClickListener given at construction.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;

import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.model.ShareItem;

public class ShareAdapter extends BaseAdapter {
    private List<ShareItem> mShareItems;
    private Context mContext;
    private boolean showText;
    private final OnShareItemClickListener mListener;

    public ShareAdapter(Context context, List<ShareItem> shareItems, boolean showText, OnShareItemClickListener listener) {
        mContext = context;
        mShareItems = shareItems;
        this.showText = showText;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // mShareItems must not be null, because the count reads it directly.
        return mShareItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mShareItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // convertView is reused whenever one is offered, so every field is set again on each
            // call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share, null);
        }
        ShareItem shareItem = mShareItems.get(position);
        TextView titleView = convertView.findViewById(R.id.title);
        titleView.setText(shareItem.title);
        titleView.setVisibility(showText ? View.VISIBLE:View.GONE);

        ImageView iconView = convertView.findViewById(R.id.icon);
        iconView.setImageResource(shareItem.iconResId);
        iconView.setSelected(shareItem.selected);

        // A new listener replaces the old one on reuse, so a click reports the position from this
        // call.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // With a null listener, clicks only reach the tracker.
                if (mListener != null) {
                    mListener.onShareItemClicked(position);
                }
            }
        });

        return convertView;
    }

    public interface OnShareItemClickListener{
        void onShareItemClicked(int position);
    }
}
