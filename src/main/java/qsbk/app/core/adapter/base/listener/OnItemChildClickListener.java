package qsbk.app.core.adapter.base.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A tap on a view inside a list row, with the row's adapter position.
 */
public interface OnItemChildClickListener {
    void onItemChildClick(RecyclerView.Adapter adapter, View view, int position);
}
