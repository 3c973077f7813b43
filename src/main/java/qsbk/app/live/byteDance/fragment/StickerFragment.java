/*
 * Shows the stickers that StickerItemProvider gives for mType in a five-column grid and reports
 * the user's choice to a StickerCallback. The host configures the fragment through the chained
 * setters. onViewCreated then builds the adapter once. A selection asked for before the view
 * exists (through setSelectItem, recoverState or onClose) is stored in mPendingSelectPath and
 * applied as soon as the adapter is made. recoverState and onClose let the host reselect a sticker
 * or clear the grid when another effect takes over.
 */
package qsbk.app.live.byteDance.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.beauty.option.impl.StickerItemProvider;
import qsbk.app.live.byteDance.adapter.StickerRVAdapter;
import qsbk.app.live.byteDance.model.StickerItem;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;

/**
 * A grid of stickers of one type (256 stickers, 512 animoji, 768 AR scan). Choosing one hands its
 * unzipped folder to the callback, choosing "none" hands null.
 */
public class StickerFragment extends Fragment {

    public interface StickerCallback {
        void onStickerSelected(File selectFile);
    }

    /**
     * Read only in onViewCreated, so setType must be called before the view is created. The same
     * holds for setCheckAvailableCallback. mCallback, by contrast, is read at click time.
     */
    private int mType;
    private StickerCallback mCallback;
    private ByteDanceRenderPresenter.CheckAvailableCallback mCheckAvailableCallback;
    private StickerRVAdapter mAdapter;
    /**
     * Holds a selection requested while mAdapter is still null and is cleared once applied.
     * onClose stores "" here so that the grid is reset when it is built.
     */
    private String mPendingSelectPath;

    public StickerFragment setType(int type) {
        mType = type;
        return this;
    }

    public StickerFragment setCheckAvailableCallback(ByteDanceRenderPresenter.CheckAvailableCallback callback) {
        mCheckAvailableCallback = callback;
        return this;
    }

    public StickerFragment setCallback(StickerCallback callback) {
        mCallback = callback;
        return this;
    }

    protected int getLayoutId() {
        return R.layout.fragment_sticker;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        List<StickerItem> items = new StickerItemProvider(recyclerView).getItems(mType);
        mAdapter = new StickerRVAdapter(items, this::onStickerClick);
        mAdapter.setCheckAvailableCallback(mCheckAvailableCallback);
        recyclerView.setAdapter(mAdapter);
        // Applies a selection that arrived before the adapter existed, so an early setSelectItem
        // or onClose is not lost.
        if (mPendingSelectPath != null) {
            setSelectItem(mPendingSelectPath);
        }
    }

    private void onStickerClick(StickerItem item) {
        if (mCallback != null) {
            // An item with an empty resource is the "none" entry and is sent as null. Any other
            // item sends its unzipped folder, for example the downloaded sticker dir plus its
            // stickId.
            mCallback.onStickerSelected(TextUtils.isEmpty(item.getResource()) ? null : new File(item.getPath()));
        }
    }

    /**
     * Marks the sticker whose folder is the path as chosen (the first item when none is).
     */
    public void setSelectItem(String path) {
        if (mAdapter == null) {
            mPendingSelectPath = path;
            return;
        }
        mPendingSelectPath = null;
        // A null path is passed to the adapter as "", the value for no sticker.
        mAdapter.setSelectItem(path != null ? path : "");
    }

    /**
     * Chooses the sticker at the path again, as before another effect replaced it.
     */
    public void recoverState(String path) {
        setSelectItem(path);
        // Only a non-empty path is sent again. For null or "" the grid is reset, but the callback
        // hears nothing, unlike a click on "none", which sends null.
        if (mCallback != null && !TextUtils.isEmpty(path)) {
            mCallback.onStickerSelected(new File(path));
        }
    }

    /**
     * Another effect took over: nothing is chosen any more.
     */
    public void onClose() {
        if (mAdapter != null) {
            // Without an adapter, "" is left pending, so onViewCreated resets the grid through
            // setSelectItem("").
            mAdapter.setSelect(0);
        } else {
            mPendingSelectPath = "";
        }
    }
}
