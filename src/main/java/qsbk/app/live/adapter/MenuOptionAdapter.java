package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.MenuOption;

/**
 * The grid of a live room's menu entries (tasks, web pages, games): each as its icon and name,
 * with a red dot while it has news; a tap hands the entry to the listener.
 */
public class MenuOptionAdapter extends RecyclerView.Adapter<MenuOptionAdapter.ViewHolder> {

    public interface OnMenuOptionClickListener {
        void onMenuOptionClick(MenuOption option);
    }

    private final Context mContext;
    private final List<MenuOption> mItems;
    private final OnMenuOptionClickListener mListener;
    private int mLayoutId = R.layout.live_menu_option_item;

    public MenuOptionAdapter(Context context, List<MenuOption> items, OnMenuOptionClickListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    /**
     * The item layout (with iv_icon, tv_name and iv_dot), for grids drawn in another style.
     */
    public void setLayoutId(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuOption option = mItems.get(position);
        holder.ivIcon.setImageURI(option.icon);
        holder.tvName.setText(option.name);
        if (holder.ivDot != null) {
            holder.ivDot.setVisibility(option.showDot() ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onMenuOptionClick(option);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView ivIcon;
        final TextView tvName;
        final View ivDot;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            ivDot = itemView.findViewById(R.id.iv_dot);
        }
    }
}
