/*
 * Stores the history of accounts that have logged in as one JSON list in a file-backed cache under
 * KEY. The single instance is built lazily from the app context and first moves older records into
 * that cache. A file from an earlier cache location is copied when the new file is missing, and a
 * value held in AppSettings is then written over the cache and removed. Every change reads the
 * whole list, edits it in memory and writes the full JSON back.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.LoginDataList;

public class LoginDataManager {

    public static final String KEY = "logindata";

    /**
     * Marked volatile so the double-checked null test in getInstance sees a fully built instance
     * across threads.
     */
    private static volatile LoginDataManager INSTANCE;

    private final DataCache mCache;

    private LoginDataManager(Context context) {
        mCache = DataCache.get(context.getFilesDir());

        File dataFile = mCache.getAsFile(KEY);
        // The copy runs only when the cache gives a file path that is not yet on disk, so existing
        // data is never replaced by the old copy.
        if (dataFile != null && !dataFile.exists()) {//新的数据文件不存在，则去旧位置拷贝下
            File oldData = new File(context.getCacheDir(), "ACache/" + -1718812013);
            if (oldData.exists()) {
                FileUtils.copyfile(oldData, dataFile, true);
            }
        }
        AppSettings settings = AppSettings.INSTANCE;
        //清除AppSettings中的记录
        if (settings.containsKey(KEY)) {
            String loginData = settings.getValue(KEY, "");
            if (!TextUtils.isEmpty(loginData)) {
                updateAccountData(loginData);
            }
            settings.removeValue(KEY);
        }
    }

    public static LoginDataManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LoginDataManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new LoginDataManager(AppHelper.getInstance().getAppContext());
            }
        }
        return INSTANCE;
    }

    /**
     * 增加一条记录，已存在则不增加
     *
     * @param data 同时在列表的最前面加上这个
     */
    public void addNewLoginDataIfNotExists(LoginData data) {
        LoginDataList list = getLoginDataList();
        if (list == null) {
            list = new LoginDataList();
        }

        List<LoginData> feeds = list.feeds;
        if (feeds == null) {
            feeds = new ArrayList<>();
            list.feeds = feeds;
        }
        // The duplicate check relies on LoginData's equals. data.user must not be null here.
        // Entries with no name or avatar URL are not added, but the list is still written back.
        if (!feeds.contains(data) && !TextUtils.isEmpty(data.user.name) && !TextUtils.isEmpty(data.user.headUrl)) {
            // Inserting at index 0 keeps the most recent login first.
            feeds.add(0, data);
        }
        updateAccountData(list);
    }

    /**
     * 删除指定账号记录
     *
     * @param data LoginData
     */
    public void deleteLoginData(LoginData data) {
        LoginDataList list = getLoginDataList();
        if (list != null) {
            // A record without a user is ignored and nothing is written.
            if (data.user != null) {
                final List<LoginData> feeds = list.feeds;
                if (feeds != null && feeds.size() > 0) {
                    // remove drops only the first element equal to data. The list is saved whether
                    // or not anything matched, and the result is logged.
                    boolean result = feeds.remove(data);
                    RemixLogger.i(KEY, "deleteLoginData user " + data.user.getOriginIdStr() + " result " + result);
                    updateAccountData(list);
                }
            }
        }
    }

    /**
     * 获取所有登录过的历史记录 LoginDataList
     *
     * @return json
     */
    public String getAccountData() {
        return mCache.getAsString(KEY);
    }

    /**
     * 获取所有登录过的数据列表
     *
     * @return LoginDataList
     */
    public LoginDataList getLoginDataList() {
        String accountData = getAccountData();
        // Callers here treat a null result as an empty history.
        return AppHelper.fromJson(accountData, LoginDataList.class);
    }

    public void updateAccountData(Object data) {
        String accountData = AppHelper.toJson(data);
        updateAccountData(accountData);
    }

    public void updateAccountData(String account) {
        mCache.put(KEY, account);
    }

    /**
     * 通过user找到logindata并更新
     * @param user 用户信息
     */
    public void updateLoginData(User user) {
        if (user == null) {
            RemixLogger.e(KEY, "updateLoginData ignored by null user");
            return;
        }
        LoginDataList list = getLoginDataList();
        if (list != null) {
            List<LoginData> feeds = list.feeds;
            if (feeds != null && feeds.size() > 0) {
                for (int i = 0; i < feeds.size(); i++) {
                    LoginData item = feeds.get(i);
                    // An account is identified by the pair of origin id and origin; only the first
                    // match is replaced.
                    if (item != null && item.user != null && item.user.getOriginId() == user.getOriginId() && item.user.getOrigin() == user.getOrigin()) {
                        item.user = user;
                        break;
                    }
                }
                // The list is saved even when no entry matched.
                updateAccountData(list);
            }
        }
    }

    /**
     * 根据用户id更新对应本地token
     * @param user 用户信息
     * @param token token
     */
    public void updateToken(User user, String token) {
        if (user == null) {
            RemixLogger.e(KEY, "updateToken ignored by null user");
            return;
        }
        LoginDataList list = getLoginDataList();
        if (list != null) {
            List<LoginData> feeds = list.feeds;
            if (feeds != null && feeds.size() > 0) {
                boolean hasUpdated = false;
                for (int i = 0; i < feeds.size(); i++) {
                    LoginData item = feeds.get(i);
                    if (item != null && item.user != null && item.user.getOriginId() == user.getOriginId() && item.user.getOrigin() == user.getOrigin()) {
                        RemixLogger.d(KEY, "updateToken user " + user.getOriginIdStr() + " token updated");
                        item.token = token;
                        hasUpdated = true;
                        break;
                    }
                }

                // Unlike updateLoginData, the list is written only when a matching entry received
                // the new token.
                if (hasUpdated) {
                    updateAccountData(list);
                } else {
                    RemixLogger.e(KEY, "updateToken user " + user.getOriginIdStr() + " not found");
                }
            }
        }
    }
}
