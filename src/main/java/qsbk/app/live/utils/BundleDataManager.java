/*
 * Keeps one shared cache of two lists of beauty bundle entries, stickers and punish items, both
 * filled from a single GET request. Each getter hands back its cached list straight away, or
 * starts a load when that list is still null. The load fills both lists from the same response, so
 * one request serves later calls to either getter. preload starts the load with no listener and no
 * category, so nobody is notified. clear drops both caches, so the next getter call fetches again.
 */
package qsbk.app.live.utils;

import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.live.model.LiveBundleData;

public class BundleDataManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile BundleDataManager INSTANCE;

    private List<LiveBundleData> mPunishItems;
    private List<LiveBundleData> mStickerItems;

    private BundleDataManager() {
    }

    public static BundleDataManager getInstance() {
        if (INSTANCE == null) {
            synchronized (BundleDataManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BundleDataManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The category only picks which list goes to the callback; both lists are always replaced. A
     * null category, as from preload, notifies nobody, and a null callback makes the request
     * silent.
     */
    private void loadData(String category, OnItemsLoadedListener callback) {
        RequestBuilder.url("https://api.host.example/v1/anchorbeauty/beautyconf").method(Request.Method.GET).tag("live_stickers").isSilent(callback == null).onSuccess(new RequestBuilder.ResponseConsumer() {
            @Override
            public void call(BaseResponse response) {
                // The response's "data" array becomes the sticker list and its "punish" array
                // becomes the punish list.
                mStickerItems = BaseResponseExKt.getListResponse(response, "data", new TypeToken<List<LiveBundleData>>(){});
                if (callback != null && TextUtils.equals(category, "stickers")) {
                    callback.onGetItems(mStickerItems);
                }
                mPunishItems = BaseResponseExKt.getListResponse(response, "punish", new TypeToken<List<LiveBundleData>>(){});
                if (callback != null && TextUtils.equals(category, "punish")) {
                    callback.onGetItems(mPunishItems);
                }
            }
        }).request();
    }

    public void clear() {
        // The lists are emptied in place before being dropped, and listeners got these same list
        // objects, so any caller still holding one sees it become empty.
        if (mStickerItems != null) {
            mStickerItems.clear();
            mStickerItems = null;
        }

        if (mPunishItems != null) {
            mPunishItems.clear();
            mPunishItems = null;
        }
    }

    public void getPunishItems(OnItemsLoadedListener listener) {
        // Only null means not loaded; a list that came back empty is cached and returned as it is.
        // Two calls made before the first response arrives each start their own request.
        if (mPunishItems != null) {
            if (listener != null) {
                listener.onGetItems(mPunishItems);
            }
            return;
        }
        loadData("punish", listener);
    }

    public void getStickerItems(OnItemsLoadedListener listener) {
        if (mStickerItems != null) {
            if (listener != null) {
                listener.onGetItems(mStickerItems);
            }
            return;
        }
        loadData("stickers", listener);
    }

    public void preload() {
        loadData(null, null);
    }

    public interface OnItemsLoadedListener {
        void onGetItems(List<LiveBundleData> data);
    }
}
