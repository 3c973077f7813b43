/*
 * Row holder for BaseQuickAdapter: views are looked up by id once and cached, and the setters
 * return the holder so calls chain. The adapter hands itself in through setAdapter when it creates
 * the holder. Child click and long-click registrations route back to it, and it turns the holder's
 * adapter position into a data position for the listeners.
 */
package qsbk.app.core.adapter.base;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A view holder that caches its views by id and binds them with chainable setters. Views named in
 * addOnClickListener / addOnLongClickListener report to the adapter's item child listeners.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Caches findViewById results by id; a missing id stores null, so get keeps returning null and
     * the next call searches again.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    /**
     * Set by the adapter in onCreateViewHolder; until then child clicks are ignored.
     */
    private BaseQuickAdapter<?, ?> mAdapter;

    public BaseViewHolder(@NonNull View view) {
        super(view);
    }

    void setAdapter(BaseQuickAdapter<?, ?> adapter) {
        mAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the view, or a ClassCastException
        // arises at the call site; the result is null when the id is not in this row.
        return (T) view;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence value) {
        // The setters need the id to exist in this row; a missing id gives a NullPointerException.
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setText(@IdRes int viewId, int strId) {
        TextView view = getView(viewId);
        // strId is a string resource id, not a number to print.
        view.setText(strId);
        return this;
    }

    public BaseViewHolder setTextColor(@IdRes int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public BaseViewHolder setTypeface(@IdRes int viewId, Typeface typeface) {
        TextView view = getView(viewId);
        view.setTypeface(typeface);
        return this;
    }

    public BaseViewHolder setTextSize(@IdRes int viewId, float size) {
        TextView view = getView(viewId);
        // TextView.setTextSize(float) reads the value in scaled pixels.
        view.setTextSize(size);
        return this;
    }

    public BaseViewHolder setImageResource(@IdRes int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder setImageURI(@IdRes int viewId, String uri) {
        SimpleDraweeView view = getView(viewId);
        // The id must name a SimpleDraweeView, which loads the URI itself.
        view.setImageURI(uri);
        return this;
    }

    /** true: VISIBLE, false: INVISIBLE. */
    public BaseViewHolder setVisible(@IdRes int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** true: VISIBLE, false: GONE. */
    public BaseViewHolder setGone(@IdRes int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setBackgroundResource(@IdRes int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setSelected(@IdRes int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public BaseViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /** Taps on these views go to the adapter's OnItemChildClickListener. */
    public BaseViewHolder addOnClickListener(@IdRes final int... viewIds) {
        for (int id : viewIds) {
            View view = getView(id);
            // Ids not found in this row are skipped without error.
            if (view != null) {
                view.setClickable(true);
                view.setOnClickListener(v -> {
                    if (mAdapter != null) {
                        // The holder is passed on rather than a position, so the listener gets the
                        // row's position at tap time, not at bind time.
                        mAdapter.dispatchItemChildClick(this, v);
                    }
                });
            }
        }
        return this;
    }

    /** Long presses on these views go to the adapter's OnItemChildLongClickListener. */
    public BaseViewHolder addOnLongClickListener(@IdRes final int... viewIds) {
        for (int id : viewIds) {
            View view = getView(id);
            if (view != null) {
                view.setLongClickable(true);
                // Returns false when there is no adapter or listener, leaving the long press
                // unconsumed.
                view.setOnLongClickListener(v -> mAdapter != null && mAdapter.dispatchItemChildLongClick(this, v));
            }
        }
        return this;
    }
}
