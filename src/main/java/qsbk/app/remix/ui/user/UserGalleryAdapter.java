/*
 * Binds a list of gallery images, plus non-Gallery entries that show an add placeholder, into
 * user_gallery_item cells. The selected position gets a white border and no padding, while other
 * cells keep a small inset. Padding changes animate, and the running animator is kept in the image
 * view's tag so a later bind can cancel it. setSelectedItem rebinds the old and new positions, and
 * updateItems replaces both the data and the listener that dispatchItemClick forwards taps to.
 */
package qsbk.app.remix.ui.user;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.remix.R;

/**
 * 用户相册适配器
 */

public class UserGalleryAdapter extends BaseRecyclerViewAdapter<Object> {
    /**
     * Index into mData. It starts at 0, so the first item shows as selected before any call to
     * setSelectedItem.
     */
    private int mSelectedItem = 0;
    /**
     * Inset for unselected cells: 3dp on the left and right and, as applied below, twice that
     * (6dp) on top.
     */
    private final int mLeftRightPadding = DisplayUtils.dp2Px(3);
    private AdapterView.OnItemClickListener mListener;

    public UserGalleryAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int type) {
        return R.layout.user_gallery_item;
    }

    @Override
    protected void updateData(int type, final ViewHolder holder, int position, Object object) {
        final SimpleDraweeView imageView = holder.getView(R.id.iv_image);
        if (object instanceof Gallery) {
            final boolean selected = mSelectedItem == position;

            final RoundingParams roundingParams = imageView.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                // A 1dp opaque white border marks the selected cell. Unselected cells get a
                // transparent border of the same width, so the cell size does not change. This
                // only applies when the hierarchy already has rounding params.
                roundingParams.setBorder(selected ? 0xFFFFFFFF : 0, DisplayUtils.dp2Px(1));
                imageView.getHierarchy().setRoundingParams(roundingParams);
            }
            // The tag holds the animator from an earlier bind of this recycled view, and
            // cancelling it stops two animators from writing the padding at once. A cancelled
            // animator leaves the padding at its last value, and the new animator starts from
            // there.
            final Object tag = imageView.getTag();
            if (tag instanceof Animator) {
                Animator animator = (Animator) tag;
                if (animator.isRunning()) {
                    animator.cancel();
                }
            }
            final int padding = selected ? 0 : mLeftRightPadding;
            if (imageView.getPaddingLeft() != padding) {
                // Example: a cell becoming selected animates its left padding from 3dp to 0 over
                // 300 ms. The top padding follows at twice that value (6dp to 0), and the bottom
                // stays 0.
                final ValueAnimator va = ValueAnimator.ofInt(imageView.getPaddingLeft(), padding).setDuration(300);
                va.addUpdateListener(animation -> {
                    Integer value = (Integer) animation.getAnimatedValue();
                    imageView.setPadding(value, value * 2, value, 0);
                });
                va.start();
                imageView.setTag(va);
            }
            imageView.setImageURI(((Gallery) object).galleryUrl);
        } else {
            // A non-Gallery entry works as an add button: any leftover animator is cancelled and
            // the unselected inset is set directly, without animation.
            if (imageView.getTag() instanceof Animator) {
                ((Animator) imageView.getTag()).cancel();
            }
            imageView.setPadding(mLeftRightPadding, mLeftRightPadding * 2, mLeftRightPadding, 0);
            imageView.setImageURI(UriUtil.getUriForResourceId(R.drawable.user_gallery_add));
        }
        // Captures the position at bind time, and each rebind replaces the listener.
        imageView.setOnClickListener(view -> dispatchItemClick(position, view));
    }

    private void dispatchItemClick(final int position, View view) {
        Tracker.onClick(view);
        if (mListener != null) {
            // The listener receives a null parent and an id of 0, so only the tapped view and the
            // position carry meaning.
            mListener.onItemClick(null, view, position, 0);
        }
    }


    public void setSelectedItem(int selectedItem) {
        // The old position is refreshed before the field changes so that its rebind drops the
        // border. If both indexes are equal, the same item is notified twice.
        notifyItemChanged(mSelectedItem);
        mSelectedItem = selectedItem;
        notifyItemChanged(selectedItem);
    }

    public void updateItems(List<Object> list, AdapterView.OnItemClickListener listener) {
        mListener = listener;
        // A null list leaves the adapter empty, and the listener is replaced even then.
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }
}
