/*
 * Keeps one process-wide list of share-result listeners. Callers register a ShareCallback before
 * sharing. The share-channel code then reports the outcome through notifyShareSuccess,
 * notifyShareCancel or notifyShareFail, passing the channel name. Each notify call invokes every
 * non-null registered callback and removes it, so one registration receives at most one result.
 * Only getInstance is synchronized; the callback list has no locking of its own.
 */
package qsbk.app.live.ui.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分享结果回调的管理器
 */
public class ShareManager {

    private static ShareManager mInstance;

    /**
     * Synchronized, so two threads calling this for the first time at once still get a single
     * shared instance.
     */
    public static synchronized ShareManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    private ShareManager() {
    }

    /**
     * Empty implementations, so a listener can override just the outcomes it cares about.
     */
    public static class ShareCallbackAdapter implements ShareCallback {

        @Override
        public void onShareSuccess(String type) {

        }

        @Override
        public void onShareCancel(String type) {

        }

        @Override
        public void onShareFail(String type) {

        }

    }

    public interface ShareCallback {

        void onShareSuccess(String type);

        /**
         * type 分享渠道
         */
        void onShareCancel(String type);

        /**
         * type 分享渠道
         */
        void onShareFail(String type);

    }


    /**
     * Keeps registration order, which is the order in which the notify methods invoke callbacks.
     */
    private List<ShareCallback> mShareCallbacks = new ArrayList<>();

    public void addShareCallback(ShareCallback shareCallback) {
        // contains compares with equals, so adding the same callback twice stores it once. A null
        // can be added once and is then skipped by every notify method.
        if (!mShareCallbacks.contains(shareCallback)) {
            mShareCallbacks.add(shareCallback);
        }
    }

    public void removeShareCallback(ShareCallback shareCallback) {
        mShareCallbacks.remove(shareCallback);
    }

    /**
     * Maps a channel name to a number: "meipai" gives 1 through "more" gives 8, so "qq" gives 4.
     * Null, empty or unknown names give 0.
     */
    private int getShareConstant(String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "meipai":
                    return 1;
                case "wxtl":
                    return 2;
                case "wx":
                    return 3;
                case "qq":
                    return 4;
                case "qzone":
                    return 5;
                case "wb":
                    return 6;
                case "copy":
                    return 7;
                case "more":
                    return 8;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * 已废弃，不做任何处理
     */
    @Deprecated
    public void notifyShareSuccess(String url, String displayUrl, String type) {
    }

    /**
     * 在分享回调中调用此方法更新分享结果
     *
     * @param type:分享方式
     */
    public void notifyShareSuccess(String type) {
        // Callbacks are one-shot: each is removed through the iterator right after it runs. A
        // callback must not call addShareCallback or removeShareCallback while it runs, because
        // changing the list outside the iterator throws ConcurrentModificationException.
        if (mShareCallbacks != null && mShareCallbacks.size() > 0) {
            Iterator<ShareCallback> callbackIterator = mShareCallbacks.iterator();
            while (callbackIterator.hasNext()) {
                ShareCallback callback = callbackIterator.next();
                if (callback != null) {
                    callback.onShareSuccess(type);
                    callbackIterator.remove();
                }
            }
        }
    }

    /**
     * 在分享回调中调用此方法更新分享结果
     *
     * @param type:分享方式
     */
    public void notifyShareCancel(String type) {
        // Same one-shot pattern as notifyShareSuccess without the size guard; an empty list simply
        // does nothing.
        Iterator<ShareCallback> callbackIterator = mShareCallbacks.iterator();
        while (callbackIterator.hasNext()) {
            ShareCallback callback = callbackIterator.next();
            if (callback != null) {
                callback.onShareCancel(type);
                callbackIterator.remove();
            }
        }
    }

    /**
     * 在分享回调中调用此方法更新分享结果
     *
     * @param type:分享方式
     */
    public void notifyShareFail(String type) {
        // Failure follows the same rule: each non-null callback is told once and then
        // unregistered.
        Iterator<ShareCallback> callbackIterator = mShareCallbacks.iterator();
        while (callbackIterator.hasNext()) {
            ShareCallback callback = callbackIterator.next();
            if (callback != null) {
                callback.onShareFail(type);
                callbackIterator.remove();
            }
        }
    }
}
