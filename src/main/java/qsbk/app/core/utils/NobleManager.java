/*
 * Keeps one lazily created, process-wide cache of noble-rank configuration and of a per-level
 * noble status map, both filled by asynchronous HTTP fetches. updateNobleInfo parses the config
 * and starts a medal bitmap load for each level that has no drawable yet. It stores the new config
 * only when the raw response text differs from the last stored text. updateNobleStatus replaces
 * the status map and copies an active level and its expiry onto the stored user. The getters
 * return whatever the last successful fetch left, and null before any has.
 */
package qsbk.app.core.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import qsbk.app.core.model.NobleConfig;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.NoblePrivilege;
import qsbk.app.core.model.NobleStatus;
import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import app.core.user.ImageLoader;

public class NobleManager {

    private static NobleManager mInstance;
    /**
     * Parsed config from the last fetch whose raw text changed; null until then.
     */
    private NobleConfig mNobleCache;
    /**
     * Raw response text of the stored config, compared against each new response to skip
     * re-storing an unchanged config.
     */
    private String mNobleRawCache;
    private Map<Long, NobleStatus> mNobleStatus;
    /**
     * Filled by image-load callbacks and read through getNobleMedal; a level has no entry until
     * its bitmap has loaded.
     */
    private Map<Long, Drawable> mNobleMedalDrawables = new ConcurrentHashMap<>();

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized NobleManager instance(){
        if(mInstance == null){
            mInstance = new NobleManager();
        }
        return mInstance;
    }

    private NobleManager(){}

    /**
     * Null when no config is stored, when it has no level map, or when the level is absent from
     * it.
     */
    public NobleData getNobleData(long level) {
        if (mNobleCache != null && mNobleCache.nobleDataMap != null) {
            return mNobleCache.nobleDataMap.get(level);
        }
        return null;
    }

    public String getNobleName(long level) {
        NobleData data = this.getNobleData(level);
        return data != null ? data.name : null;
    }

    /**
     * Same null rules as getNobleData, but reading lightMap.
     */
    public List<Long> getNobleLight(long level){
        if (mNobleCache != null && mNobleCache.lightMap != null) {
            return mNobleCache.lightMap.get(level);
        }
        return null;
    }

    public Map<Long, NobleData> getNobleMap(){
        if (mNobleCache != null && mNobleCache.nobleDataMap != null) {
            return mNobleCache.nobleDataMap;
        }
        return null;
    }

    public List<NoblePrivilege> getNoblePrivileges(){
        if (mNobleCache != null && mNobleCache.privileges != null) {
            return mNobleCache.privileges;
        }
        return null;
    }

    public NobleStatus getNobleStatus(long level){
        if (mNobleStatus != null) {
            return mNobleStatus.get(level);
        }
        return null;
    }

    /**
     * Returns the live field, not a copy; null before the first status fetch that parsed.
     */
    public Map<Long, NobleStatus> getNobleStatus(){
        return mNobleStatus;
    }

    /**
     * Fetches with no callback, which also changes the flag passed to HttpClient.
     */
    public void updateNobleInfo(){
        updateNobleInfo(null);
    }

    public void updateNobleStatus(){
        updateNobleStatus(null);
    }

    /**
     * Null until that level's medal bitmap has loaded.
     */
    public Drawable getNobleMedal(long level){
        return mNobleMedalDrawables.get(level);
    }

    public void updateNobleInfo(final RequestCallback callback) {
        // The last two arguments pass the key "noble_config" and a flag that is true only for the
        // callback-less overload.
        HttpClient.getInstance().get("https://api.example/noble_config", new RequestCallback() {
            @Override
            public void onSuccess(final BaseResponse response) {
                // A null parse result leaves all cached state untouched, and the caller's callback
                // is not called.
                NobleConfig config = BaseResponseExKt.getResponse(response, new TypeToken<NobleConfig>() {});
                if (config != null) {
                    if (config.nobleDataMap != null) for(NobleData nobleData : config.nobleDataMap.values()) {
                        // Medal loads run even when the config text is unchanged; only levels
                        // already holding a drawable are skipped.
                        if (mNobleMedalDrawables.get(nobleData.level) == null) {
                            AppHelper.getInstance().getImageProvider().getCacheBitmap(
                                    AppHelper.getInstance().getAppContext(), nobleData.medal, new ImageLoader.BitmapCallback() {
                                        @Override
                                        public void call(Bitmap bitmap) {
                                            mNobleMedalDrawables.put(nobleData.level, new BitmapDrawable(AppHelper.getInstance().getAppContext().getResources(), bitmap));
                                        }

                                        @Override
                                        public void fail() {

                                        }
                                    });
                        }
                    }

                    // TextUtils.equals treats two nulls as equal; on a match the config is not
                    // replaced and the caller's onSuccess is skipped, so the caller hears only of
                    // changed config.
                    if (!TextUtils.equals(response.response, mNobleRawCache)){
                        mNobleRawCache = response.response;
                        mNobleCache = config;

                        if(callback != null){
                            callback.onSuccess(response);
                        }
                    }
                }
            }

            @Override
            public void onFailed(int status, String errorMsg) {
                ApiRequestCallback callback1 = callback;
                if (callback1 != null) {
                    callback1.onFailed(status, errorMsg);
                }
            }
        }, "noble_config", callback == null);
    }

    public void updateNobleStatus(final RequestCallback callback){
        // Unlike the config fetch, no key or flag is passed, and the callback's onSuccess runs
        // even when parsing yields null.
        HttpClient.getInstance().get("https://api.example/noble/loadstatus", new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                Map<Long, NobleStatus> status = BaseResponseExKt.getResponse(response, new TypeToken<Map<Long, NobleStatus>>() {});
                if (status != null) {
                    // The map is replaced, not merged, so levels missing from the response
                    // disappear.
                    mNobleStatus = status;
                    for (long level : status.keySet()) {
                        NobleStatus nobleStatus = status.get(level);
                        if (nobleStatus != null && nobleStatus.active) {
                            User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                            // The user is saved only when its level differs, so an active level
                            // equal to the stored one leaves the stored expiry unchanged; a null
                            // user skips the update.
                            if (user != null && user.nobelLevel != level) {
                                user.nobelLevel = level;
                                user.nobelExpire = nobleStatus.expiredAt;
                                AppHelper.getInstance().getUserInfoProvider().setUser(user);
                            }
                        }
                    }
                }

                if(callback != null){
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailed(int status, String errorMsg) {
                ApiRequestCallback callback1 = callback;
                if (callback1 != null) {
                    callback1.onFailed(status, errorMsg);
                }
            }
        });
    }
}
