/*
 * Binds a grid of local videos for upload: each FeedItem becomes a thumbnail loaded from the file
 * path in videoUrl, with a shadow and an mm:ss duration label. One capture item is the exception
 * and shows a fixed picker icon with no overlay. The base adapter supplies the holder and calls
 * updateData for each position, using the layout from getLayoutId.
 */
package qsbk.app.live.ui.upload;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.FeedItem;
import qsbk.app.live.R;

public class VideoUploadAdapter extends BaseRecyclerViewAdapter<FeedItem> {

    public VideoUploadAdapter(Context context, List<FeedItem> dataList) {
        super(context, dataList);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_video_upload;
    }

    @Override
    protected void updateData(int position, ViewHolder holder, int viewType, FeedItem item) {
        SimpleDraweeView ivImage = holder.getView(R.id.iv_image);
        View shadowView = holder.getView(R.id.shadow_view);
        TextView tvTime = holder.getView(R.id.tv_time);
        // placeholder item that opens the video picker
        if (item.id == VideoUploadActivity.ITEM_ID_CAPTURE) {
            // Scale type and overlay visibility are set in both branches because RecyclerView
            // reuses holders, so a holder may still carry the state of the other kind of item.
            ivImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            ivImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.feed_image_picker_video));
            shadowView.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            return;
        }

        // createdAt holds the video duration in milliseconds as a decimal string; a non-numeric
        // value makes parseLong throw NumberFormatException.
        long duration = Long.parseLong(item.createdAt);
        ivImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        ivImage.setImageURI(UriUtil.getUriForFile(new File(item.videoUrl)));
        shadowView.setVisibility(View.VISIBLE);
        // Minutes are the milliseconds divided by 60000, and seconds are the whole seconds mod 60:
        // 125000 gives 02:05, and 6000000 gives 100:00.
        tvTime.setText(String.format("%02d:%02d", duration / 60 / 1000, duration / 1000 % 60));
        tvTime.setVisibility(View.VISIBLE);
    }
}
