/*
 * Binds sticker items into rows that show an icon, a title and either a download icon or a
 * progress bar. Which one shows depends on whether the item's path exists on disk and whether the
 * holder's progress bar carries a tag. A tap on an unselected row first passes through an optional
 * availability callback. It then either downloads the item's resource to a temp file and unzips it
 * into the item's download path, or, once nothing is pending, notifies the listener and selects
 * the row. The progress bar tag is set when a download starts and cleared when it ends, so it
 * marks an in-flight download for later rebinds of that holder.
 */
package qsbk.app.live.byteDance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.utils.CacheRequest;
import qsbk.app.core.utils.DownloadHelper;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.PathUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ZipUtils;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.model.StickerItem;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;

/**
 * 贴纸列表RV Adapter
 * <p>
 * 支持按需下载贴纸资源包
 *
 */
public class StickerRVAdapter extends SelectRVAdapter<StickerRVAdapter.StickerViewHolder> {

    /**
     * Backing list, where adapter positions index it directly and its size is the item count.
     */
    private List<StickerItem> mStickerList;
    private OnItemClickListener mListener;
    /**
     * Replaced by a fresh helper on each download start, so this field only refers to the most
     * recent download.
     */
    private DownloadHelper mDownloader = new DownloadHelper();
    private ByteDanceRenderPresenter.CheckAvailableCallback mCheckAvailableCallback;

    public static interface OnItemClickListener {
        void onItemClick(StickerItem resource);
    }

    public StickerRVAdapter(List<StickerItem> stickerList, OnItemClickListener listener) {
        mStickerList = stickerList;
        mListener = listener;
        // Starting at -1 means no row matches, so the first tap on any row, including row 0,
        // passes the mSelect != position check.
        mSelect = -1;
    }

    @Override
    public int getItemCount() {
        return mStickerList.size();
    }

    public void setCheckAvailableCallback(ByteDanceRenderPresenter.CheckAvailableCallback callback) {
        mCheckAvailableCallback = callback;
    }

    /**
     * Falls back to row 0 when no item's path matches, e.g. paths [A, B] with path C selects 0;
     * path must be non-null since equals is called on it.
     */
    public void setSelectItem(String path) {
        for (int i = 0; i < mStickerList.size(); i++) {
            if (path.equals(mStickerList.get(i).getPath())) {
                setSelect(i);
                return;
            }
        }
        setSelect(0);
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        final StickerItem item = mStickerList.get(position);
        holder.iv.setImageURI(item.getIcon());
        holder.tv.setText(item.getTitle());
        // Example: not on disk, tag null, resource set shows the download icon; the same with a
        // tag set shows the progress bar; a null resource or an existing path shows neither.
        boolean isDownload = FileUtils.isFileExist(item.getPath());
        holder.downloadImg.setVisibility((!isDownload && holder.progressBar.getTag() == null
                && item.getResource() != null ? View.VISIBLE : View.GONE));
        holder.progressBar.setVisibility((!isDownload && holder.progressBar.getTag() != null
                && item.getResource() != null ? View.VISIBLE : View.GONE));
        holder.ll.setSelected(mSelect == position);

        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Tapping the already-selected row does nothing.
                if (mSelect != position) {
                    // The callback can veto the tap before any download or selection happens.
                    if (mCheckAvailableCallback != null &&
                            !mCheckAvailableCallback.checkAvailable(256)) {
                        return;
                    }
                    // A visible download icon means the sticker is not on disk, not downloading
                    // and has a resource URL.
                    if (holder.downloadImg.getVisibility() == View.VISIBLE) {
                        // Removes any partly unpacked target so the new unzip starts from an empty
                        // location.
                        FileUtils.deleteFileIfExist(item.getDownloadPath());
                        final String savePath = PathUtils.getDownloadTempPath() + item.md5;
                        // need reset file when download again
                        FileUtils.deleteFileIfExist(savePath);
                        // start download
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.downloadImg.setVisibility(View.GONE);
                        mDownloader = new DownloadHelper();
                        mDownloader.setDownLoadListener(new DownloadHelper.DownloadListener() {

                            @Override
                            public void onDownloadCanceled(Object tag) {
                                RemixLogger.e("StickerRVAdapter", "onDownloadCanceled " + tag);
                                onDownloadReset();
                            }

                            // Clearing the tag lets later rebinds of this holder show the download
                            // icon again, so the user can retry.
                            private void onDownloadReset() {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.progressBar.setTag(null);
                                holder.downloadImg.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onDownloadError(Object tag, Throwable e) {
                                RemixLogger.e("StickerRVAdapter", "onDownLoadError " + tag, e);
                                onDownloadReset();
                            }

                            @Override
                            public void onDownloadProgress(Object tag, int progress) {
                                RemixLogger.d("StickerRVAdapter", "onDownloadProgress " + tag + " " + progress);
                            }

                            @Override
                            public void onDownloadStart(Object tag) {
                                RemixLogger.d("StickerRVAdapter", "onDownloadStart " + tag);
                                // Tagging the progress bar makes rebinds of this holder show
                                // progress instead of the download icon while the download runs.
                                holder.progressBar.setTag(tag);
                            }

                            @Override
                            public void onDownloadSuccess(final Object tag) {
                                RemixLogger.e("StickerRVAdapter", "onDownLoadSuccess " + tag);
                                try {
                                    // The temp archive is unpacked into the item's download path;
                                    // once it exists, rebinds hide both indicators and taps go to
                                    // selection.
                                    ZipUtils.unZipFile(savePath, item.getDownloadPath(),
                                            new ZipUtils.OnUnzipFinishedListener() {
                                                @Override
                                                public void onFinished() {
                                                    RemixLogger.d("StickerRVAdapter", "onDownLoadSuccess unzip finished " + tag);
                                                    // The temp archive is no longer needed once
                                                    // unpacked, and the indicators are cleared so the
                                                    // row looks downloaded.
                                                    FileUtils.deleteFileIfExist(savePath);
                                                    holder.progressBar.setVisibility(View.GONE);
                                                    holder.progressBar.setTag(null);
                                                    holder.downloadImg.setVisibility(View.GONE);
                                                }
                                            });
                                } catch (Throwable e) {
                                    RemixLogger.e("StickerRVAdapter", "onDownLoadSuccess unzip error" + tag, e);
                                    onDownloadReset();
                                }

                            }
                        });
                        // The request carries the resource URL, the title and the temp path the
                        // zip is written to.
                        mDownloader.download(new CacheRequest(item.getResource(), item.getTitle(), savePath));
                    } else if (holder.progressBar.getVisibility() == View.GONE
                            && (mSelect != position || position == 0)) {
                        // not in downloading
                        mListener.onItemClick(item);
                        setSelect(position);
                    }
                }

            }
        });
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
    }

    /**
     * Caches the row's views; the progress bar's tag also stores per-holder download state.
     */
    static class StickerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll;
        SimpleDraweeView iv;
        TextView tv;
        ProgressBar progressBar;
        ImageView downloadImg;

        StickerViewHolder(View view) {
            super(view);

            ll = view.findViewById(R.id.ll_item_sticker);
            iv = view.findViewById(R.id.iv_item_sticker);
            tv = view.findViewById(R.id.tv_item_sticker);
            progressBar = view.findViewById(R.id.progress_bar);
            downloadImg = view.findViewById(R.id.ic_download);
        }
    }

}
