/*
 * Shows a user's profile as one RecyclerView list in which each UserExtra section header is
 * followed by its UserExtraItem rows, and lets the signed-in user edit it. For the user's own
 * profile, the list is built at once from the intent data, then rebuilt after the profile request
 * returns, while an edit config is loaded from cache and then from the network. Row clicks open
 * pickers or routed screens. Their results reach the toCommitEdit overloads, which post the change
 * and update mUser at once. Album entries live in mAlbumItems, capped at 8, with an add-tile
 * sentinel. New photos are uploaded one after another, then the order is synced, and on finish the
 * user object is written back to account and login storage.
 */
package qsbk.app.remix.ui.user.edit;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.ext.activityresult.PermissionRequester;
import qsbk.app.core.ext.activityresult.ResultKeyProvider;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.model.UserExtraOption;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.upload.UploadListener;
import qsbk.app.core.upload.UploadManager;
import qsbk.app.core.upload.UploadTask;
import qsbk.app.core.utils.UrlUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PicGetHelper;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.UserPicSelectDialog;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.imagepicker.ImageInfo;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.user.UserPageFragment;
import qsbk.app.remix.ui.widget.UserGalleryDeleteDialog;
import qsbk.app.remix.util.AccountManager;

/**
 * Routed at "/user/edit". Album row callbacks arrive through
 * EditAlbumAdapter.OnGalleryClickListener, and the storage permission callback arrives through
 * PermissionRequester.
 */
@Route(path = "/user/edit")
public class EditActivity extends BaseActivity implements EditAlbumAdapter.OnGalleryClickListener, ResultKeyProvider {

    /**
     * Cache key under which the raw edit-config response is stored in ACache. initEditConfig also
     * removes this entry when a config it must use has no list.
     */
    public static final String USER_EDIT_CONF = "user_edit_conf";
    private static final int REQUEST_EDIT_INPUT = 1101;
    private static final int REQUEST_EDIT_MULTI_SELECT = 1102;
    /**
     * Request code used only by toSelectPic. onRequestPermissionsResult forwards every other code
     * to the picture dialog, but not this one.
     */
    public static final int REQUEST_FOR_WRITE_EXTERNAL_STORAGE = 1100;//授权request id
    /**
     * Request code for the image picker route. Its result is handled in the KEY_GET_GALLERY case
     * of onActivityResult.
     */
    public static final int KEY_GET_GALLERY = 945;
    /**
     * Category to scroll to once the list is built. A value of -1 marks the album section: it also
     * opens the picker automatically and makes any non-OK activity result finish the screen.
     */
    private int mOpenCategoryId = 0;
    private RecyclerView mRecyclerView;
    /**
     * Version of the edit config currently held. It is sent as conf_ver and is only raised, when a
     * newer version arrives in onLoadEditConfig.
     */
    private int mConfigVersion = 0;
    private List<UserExtra> mUserEditConfig;//用户资料编辑配置
    private EditAdapter mAdapter;
    /**
     * Mixed list of UserExtra headers, each followed by its UserExtraItem rows. Indexes in this
     * list are the adapter positions passed back in clicks and used in notifyItemChanged.
     */
    private ArrayList<Object> mItems = new ArrayList<>();//RecyclerView的数据集合
    /**
     * Gallery entries in display order, plus at most one mAlbumAddItem. Size checks against 8
     * therefore count the sentinel when it is present.
     */
    protected ArrayList<Object> mAlbumItems = new ArrayList<>();
    /**
     * Path of the cropped avatar file. It is set in the crop result case just before submitAvatar
     * reads it.
     */
    protected String mSettedAvatarLocalPath = null;
    protected PicGetHelper mPicGetHelper;
    private User mUser;
    /**
     * Sentinel for the add tile. contains, remove and == compare it by identity, because Object
     * has no equals override.
     */
    private final Object mAlbumAddItem = new Object();//相册添加
    private UserPicSelectDialog mUserPicSelectDialog;//拍照选择Dialog
    private UserGalleryDeleteDialog mUserGalleryDeleteDialog;
    /**
     * err_msg from an upload that returned a nonzero err. It replaces the default success toast
     * after the order sync, and startUploadAlbum clears it for each new batch.
     */
    private String mUploadResultTips;

    /**
     * Appends the add tile only when there are fewer than 8 entries and no tile yet. For example,
     * 7 galleries become 8 entries with the tile, while 8 galleries get no tile, so a full album
     * offers no add slot.
     */
    private void addAlbumAddItem() {
        if (!(mAlbumItems.size() >= 8 || mAlbumItems.contains(mAlbumAddItem))) {
            mAlbumItems.add(mAlbumAddItem);
        }
    }

    /**
     * Receives the grant flag as the second value of the pair. It returns null in place of Kotlin
     * Unit.
     */
    private Unit onGalleryPermissionResult(int limit, Pair result) {
        boolean granted = (Boolean) result.getSecond();
        if (granted) {
            ARouter.getInstance().build("/web/picker/image").withInt("count", limit).navigation(this, KEY_GET_GALLERY);
        } else {
            PermissionUtils.askForPermission(this, getString(R.string.need_storage_permission_hint, getString(R.string.feed_image_select)));
        }
        return null;
    }

    /**
     * Scrolls to the header whose category equals mOpenCategoryId. For the album it may also open
     * the picker with a limit of 8 - size + 1, where the +1 offsets the counted sentinel. For
     * example, 3 galleries plus the tile give size 4 and a limit of 5.
     */
    private void scrollToOpenCategory(boolean delayGetGallery) {
        int positionCategoryId = getEditCategoryPosition(mOpenCategoryId);
        if (positionCategoryId != -1) {
            mRecyclerView.scrollToPosition(positionCategoryId);
        }
        if (delayGetGallery && mOpenCategoryId == -1) {//如果打开的就是相册管理，则直接跳转到选择照片
            onGetGallery(8 - mAlbumItems.size() + 1);
        }
    }

    /**
     * options1 indexes the top-level option and options2 indexes its selects list, if it has one;
     * for location these are province and city. An all-digit pid is committed as an id/name extra
     * value list, and any other pid as a plain name string.
     */
    private void onOptionSelected(List options, UserExtraItem item, int position, int options1, int options2, int options3, View view) {
        UserExtraOption option = (UserExtraOption) options.get(options1);
        String name = option.name;
        if (option.selects != null && !option.selects.isEmpty()) {
            name = option.selects.get(options2);
        }
        if (TextUtils.isDigitsOnly(item.pid)) {
            toCommitEdit(item.pid, new UserExtraValue(option.id, name), position);//数字型的提交id:id
        } else {
            toCommitEdit(item.pid, name, position);//非数字型的提交name
        }
    }

    /**
     * Items clicked without options are matched by pid against the loaded edit config, and the
     * config entry is returned instead. If no config is loaded yet, a load is started and the
     * original option-less item is returned. The original is also returned when it already has
     * options or nothing matches.
     */
    private UserExtraItem getConfigOptions(UserExtraItem item) {
        if (item.items == null) {//没有选项
            if (mUserEditConfig == null || mUserEditConfig.isEmpty()) {//如果配置信息为null，则先拉取配置信息
                onLoadEditConfig();
            } else {
                Iterator<UserExtra> iterator = mUserEditConfig.iterator();
                while (iterator.hasNext()) {
                    UserExtra extra = iterator.next();
                    if (extra.items == null || extra.items.isEmpty()) {
                        continue;
                    }
                    Iterator<UserExtraItem> it = extra.items.iterator();
                    while (it.hasNext()) {
                        UserExtraItem next = it.next();
                        if (TextUtils.equals(item.pid, next.pid)) {
                            // Copies the user's current values onto the shared config entry, so
                            // the entry handed to the multi-select screen carries the existing
                            // choices.
                            next.values = item.values;
                            return next;
                        }
                    }
                }
            }
        }
        return item;
    }

    /**
     * Linear search for the first header with the given category. It returns its list index, or -1
     * when absent. The album header is looked up with -1, and the album row sits at index + 1.
     */
    private int getEditCategoryPosition(int pos) {
        for (int i = 0; i < mItems.size(); i++) {
            Object object = mItems.get(i);
            if (object instanceof UserExtra && ((UserExtra) object).category == pos) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shared style for the option wheel pickers; only the listener differs between callers.
     */
    private OptionsPickerBuilder getOptionsPickerBuilder(OnOptionsSelectListener listener) {
        return new OptionsPickerBuilder(this, listener)
                .setTextXOffset(6, 6, 6)
                .setTextColorCenter(Color.parseColor("#292929"))
                .setTextColorOut(Color.parseColor("#9D9D9D"))
                .setSubmitText(getString(R.string.setting_confirm))//确定按钮文字
                .setSubmitColor(Color.parseColor("#007AFF"))
                .setCancelText(getString(R.string.setting_cancel))//取消按钮文字
                .setCancelColor(Color.parseColor("#007AFF"))
                .setSubCalSize(15)
                .setOutSideCancelable(true)
                .setDividerColor(Color.parseColor("#ABA9A2"))
                .setDividerType(WheelView.DividerType.FILL)
                .setContentTextSize(23);
    }

    /**
     * Formats the picked date as yyyy-MM-dd in the default locale, for example March 7, 1999
     * becomes "1999-03-07", and commits it as a plain string field.
     */
    private void onDatePicked(String key, int position, Date date, View v) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        toCommitEdit(key, sdf.format(date), position);
    }

    /**
     * Parses the config with Gson; a null string yields a null config, so the current version is
     * kept. The list is replaced when none is held yet or the remote version is newer. If a
     * replacement is needed but the list is missing, the cache entry is dropped and 0 is returned.
     * Example: held version 3 and received version 5 with a list gives the new list and returns 5.
     */
    private int initEditConfig(String response) {
        Type type = new TypeToken<UserExtraConfig>() {
        }.getType();
        UserExtraConfig config = AppHelper.getGson().fromJson(response, type);
        int remoteVersion = config != null ? config.conf_ver : mConfigVersion;
        if (mUserEditConfig == null || remoteVersion > mConfigVersion) {
            if (config != null && config.ls != null) {
                mUserEditConfig = config.ls;
            } else {
                AppHelper.getInstance().getACache().remove(USER_EDIT_CONF);
                return 0;
            }
        }
        return remoteVersion;
    }

    /**
     * Reads provinces and their city names from the bundled location JSON, an array of objects
     * with "province" and a "city" array of {name}. Any parse error stops the loop, and whatever
     * was built so far is returned, possibly an empty list.
     */
    private List<UserExtraOption> initLocationOptions() {
        List<UserExtraOption> list = new ArrayList<>();
        try {
            String content = FileUtils.getAssetLocationJson(this);
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String province = object.getString("province");
                List<String> cities = new ArrayList<>();
                JSONArray jsonArray = object.getJSONArray("city");
                for (int j = 0; j < jsonArray.length(); j++) {
                    cities.add(jsonArray.getJSONObject(j).getString("name"));
                }
                UserExtraOption userExtraOption = new UserExtraOption();
                userExtraOption.name = province;
                userExtraOption.selects = cities;
                list.add(userExtraOption);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds the own-profile list: all six basic rows whether filled or not, the album header
     * (category -1) with one album row, then every server extra group that has items.
     * needOpenCategory is true only on the first build, so the picker auto-opens once and not
     * again after the network rebuild.
     */
    private void initMyData(boolean needOpenCategory) {
        mItems.clear();
        List<UserExtraItem> items = new ArrayList<>();//基本资料信息
        items.add(new UserExtraItem("headurl", "头像"));
        items.add(new UserExtraItem("name", "昵称"));
        items.add(new UserExtraItem("gender", "性别"));
        items.add(new UserExtraItem("birthday", "生日"));
        items.add(new UserExtraItem("location", "所在地"));
        items.add(new UserExtraItem("intro", "个性签名"));
        UserExtra userInfo = new UserExtra();
        userInfo.field = "基本资料";
        userInfo.category = 0;
        userInfo.items = items;
        mItems.add(userInfo);
        mItems.addAll(items);
        List<UserExtraItem> items2 = new ArrayList<>();//相册管理信息
        items2.add(new UserExtraItem("album", "最多上传8张照片，长按拖拽图片可调整顺"));
        UserExtra photos = new UserExtra();
        photos.field = "相册管理";
        photos.category = -1;
        photos.items = items2;
        // The album is rebuilt from mUser.galleries on each call, which drops any unsaved local
        // entries, and then the tile is re-added.
        mAlbumItems.clear();
        if (mUser.galleries != null) {
            mAlbumItems.addAll(mUser.galleries);
        }
        addAlbumAddItem();
        mItems.add(photos);
        mItems.addAll(items2);
        if (mUser.userExtras != null) {
            Iterator<UserExtra> iterator = mUser.userExtras.iterator();
            while (iterator.hasNext()) {//添加资料
                UserExtra extra = iterator.next();
                if (extra.items == null || extra.items.isEmpty()) {
                    continue;
                }
                mItems.add(extra);
                mItems.addAll(extra.items);
            }
            // The scroll is only scheduled when the user has an extras list, even if that list is
            // empty.
            onScheduleNextOpenCategory(needOpenCategory);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the list shown for other users: avatar and name rows always appear, the other basic
     * rows only when they hold a value, and there is no album section. Extra groups appear only
     * for items that have values, and the picker is never auto-opened.
     */
    private void initUserData() {
        //初始化基本资料(必填信息，可能存在没有信息的情况)
        mItems.clear();
        List<UserExtraItem> userExtras = new ArrayList<>();
        userExtras.add(new UserExtraItem("headurl", "头像"));
        userExtras.add(new UserExtraItem("name", "昵称"));
        if (!mUser.isUndefinedGender()) {
            userExtras.add(new UserExtraItem("gender", "性别"));
        }
        if (!TextUtils.isEmpty(mUser.birthday)) {
            userExtras.add(new UserExtraItem("birthday", "生日"));
        }
        if (!TextUtils.isEmpty(mUser.location)) {
            userExtras.add(new UserExtraItem("location", "所在地"));
        }
        if (!TextUtils.isEmpty(mUser.intro)) {
            userExtras.add(new UserExtraItem("intro", "个性签名"));
        }
        UserExtra userInfo = new UserExtra();
        userInfo.field = "基本资料";
        userInfo.category = 0;
        userInfo.items = userExtras;
        mItems.add(userInfo);
        mItems.addAll(userExtras);

        if (mUser.userExtras != null && !mUser.userExtras.isEmpty()) {
            Iterator<UserExtra> iterator = mUser.userExtras.iterator();
            while (iterator.hasNext()) {//添加资料
                UserExtra extra = iterator.next();
                if (extra.items == null || extra.items.isEmpty()) {
                    continue;
                }
                boolean added = false;
                Iterator<UserExtraItem> it = extra.items.iterator();
                while (it.hasNext()) {
                    UserExtraItem item = it.next();
                    if (item.values == null || item.values.isEmpty()) {//只添加有内容的
                        continue;
                    }
                    // The group header is added lazily at its first filled item, so a group with
                    // no filled items leaves no header behind.
                    if (!added) {
                        added = true;
                        mItems.add(extra);
                    }
                    mItems.add(item);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        onScheduleNextOpenCategory(false);
    }

    /**
     * True when no progress dialog is currently showing.
     */
    private boolean isCancel() {
        return !(mProgressDialog != null && mProgressDialog.isShowing());
    }

    /**
     * The album row is the one directly after the album header. Nothing is refreshed when the
     * header is absent, as in the list for other users.
     */
    private void notifyAlbumItemChanged() {
        int index = getEditCategoryPosition(-1);
        if (mAdapter != null && index != -1) {
            mAdapter.notifyItemChanged(index + 1);
        }
    }

    /**
     * For the own profile, the list is shown immediately from intent data and then refreshed from
     * the profile request. The cached config is loaded before the config request, so that request
     * sends the cached version. Other users' profiles are built only from the intent data.
     */
    private void onLoadData() {
        if (mUser.isMe()) {//我的资料
            initMyData(true);
            String url = String.format("https://api.app.example/v1/user/%1$s", mUser.getPlatformId());
            HttpClient.getInstance().get(url,
                    new RequestCallback() {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("query_source", mUser.getOriginStr());
                            params.put("query_source_id", mUser.getOriginIdStr());
                            // Flags set to "1" ask the profile request to leave out the feeds,
                            // stream and banner sections, since only user, extra and gallery are
                            // read.
                            params.put("without_feeds", "1");
                            params.put("without_stream", "1");
                            params.put("without_banner", "1");
                            return params;
                        }

                        @Override
                        public void onSuccess(BaseResponse result) {
                            //获取用户基本信息
                            User user = BaseResponseExKt.getResponse(result, "user", new TypeToken<User>() {
                            });
                            //更新用户基本信息
                            if (User.isLegal(user)) {
                                mUser = user;
                                mAdapter.setUser(mUser);
                            }
                            mUser.userExtras = BaseResponseExKt.getListResponse(result, "extra", new TypeToken<List<UserExtra>>() {
                            });
                            mUser.galleries = BaseResponseExKt.getListResponse(result, "gallery", new TypeToken<List<Gallery>>() {
                            });
                            // Rebuilds with false, so the album picker that the first build may
                            // have opened is not opened a second time.
                            initMyData(false);
                        }
                    }, "user_info");
            //加载用户配置信息
            mConfigVersion = initEditConfig(AppHelper.getInstance().getACache().getAsString(USER_EDIT_CONF));
            onLoadEditConfig();//开启网络加载编辑配置
        } else {//非我的资料，由传入的信息展示
            initUserData();//初始化基本资料(必填信息，可能存在没有信息的情况)
        }
    }

    /**
     * Sends the held version. The raw response is cached and the version raised only when the
     * server returns a newer one, so the cache always holds the response that matches
     * mConfigVersion.
     */
    private void onLoadEditConfig() {
        HttpClient.getInstance().get("https://api.app.example/v1/user/base/conf",
                new RequestCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("conf_ver", String.valueOf(mConfigVersion));
                        return params;
                    }

                    @Override
                    public void onSuccess(BaseResponse result) {
                        int remoteVersion = initEditConfig(result.response);
                        if (remoteVersion > mConfigVersion) {
                            mConfigVersion = remoteVersion;
                            AppHelper.getInstance().getACache().put(USER_EDIT_CONF, result.response);
                        }
                    }
                }, "user_edit_conf", true);
    }

    /**
     * Defers the scroll through postDelayed, so it runs after the caller has returned and the
     * adapter has been notified of the new rows.
     */
    private void onScheduleNextOpenCategory(boolean delayGetGallery) {
        postDelayed(() -> {
            scrollToOpenCategory(delayGetGallery);
        });
    }

    /**
     * Discards unsaved album changes by restoring the entries from mUser.galleries, the last state
     * confirmed by the server, and then re-adds the tile.
     */
    private void revertAlbumItems() {
        mAlbumItems.clear();
        if (mUser.galleries != null) {
            mAlbumItems.addAll(mUser.galleries);
        }
        addAlbumAddItem();
        notifyAlbumItemChanged();
    }

    /**
     * Basic pids set String fields on mUser and refresh only the given row. Any other pid sets the
     * values list on every matching item in every extras group, because break leaves only the
     * inner loop, and then refreshes the whole list. When the user has no extras, only the row is
     * refreshed.
     */
    private void setUserExtraItemContent(String pid, Object object, int position) {
        User user = mUser;
        if (TextUtils.equals(pid, "headurl")) {
            user.headUrl = (String) object;
        } else if (TextUtils.equals(pid, "name")) {
            user.name = (String) object;
        } else if (TextUtils.equals(pid, "gender")) {
            user.gender = (String) object;
        } else if (TextUtils.equals(pid, "birthday")) {
            user.birthday = (String) object;
        } else if (TextUtils.equals(pid, "location")) {
            user.location = (String) object;
        } else if (TextUtils.equals(pid, "intro")) {
            user.intro = (String) object;
        } else {
            if (user.userExtras != null) {
                Iterator<UserExtra> it = user.userExtras.iterator();
                while (it.hasNext()) {
                    UserExtra extra = it.next();
                    if (extra.items == null) {
                        continue;
                    }
                    Iterator<UserExtraItem> iterator = extra.items.iterator();
                    while (iterator.hasNext()) {
                        UserExtraItem userextra = iterator.next();
                        if (TextUtils.equals(userextra.pid, pid)) {
                            userextra.values = (List<UserExtraValue>) object;
                            break;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Gender picker route. It reports back through REQUEST_EDIT_INPUT with the same
     * from/content/pos extras as text input.
     */
    private void showGenderPickerDialog(String key, int position) {
        ARouter.getInstance().build("/live/gender/picker")
                .withString("from", key)
                .withInt("pos", position)
                .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                .navigation(this, REQUEST_EDIT_INPUT);
    }

    /**
     * Location options are parsed from assets on the first click and stored on the item, so later
     * clicks on the same row object reuse them.
     */
    private void showLocationPickerView(UserExtraItem item, int position) {
        if (item.items == null) {
            item.items = initLocationOptions();
        }
        showSinglePickerView(item, position);
    }

    /**
     * Hides the saving dialog first. Retry re-runs the upload at the failed index, which continues
     * the rest of the chain; cancel restores the album from the saved galleries.
     */
    private void showRetryDialog(int index) {
        hideSavingDialog();
        final DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                revertAlbumItems();
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                uploadAlbumImage(index);
            }
        };
        dialog.message(getString(R.string.user_edit_upload_image_failed))
                .positiveAction(getString(R.string.user_edit_retry))
                .negativeAction(getString(R.string.setting_cancel))
                .setCancelable(true);
        AppHelper.showDialogFragment(this, dialog, "edit_retry");
    }

    /**
     * Does nothing for a missing item or one with no options. selectGroup stays null when no
     * option has selects, which gives a one-column picker. Otherwise its lists are paired with the
     * options by index to form the second column.
     */
    private void showSinglePickerView(UserExtraItem item, int position) {
        if (item == null || item.items == null || item.items.isEmpty()) {
            return;
        }
        final List<UserExtraOption> items = item.items;
        List<List<String>> selectGroup = null;
        for (int i = 0; i < items.size(); i++) {
            UserExtraOption option = items.get(i);
            if (option.selects != null && !option.selects.isEmpty()) {
                if (selectGroup == null) {
                    selectGroup = new ArrayList<>();
                }
                selectGroup.add(option.selects);
            }
        }
        OptionsPickerView pickerView = getOptionsPickerBuilder(
                (options1, options2, options3, v) -> {
                    onOptionSelected(items, item, position, options1, options2, options3, v);
                })
                .build();
        pickerView.setPicker(items, selectGroup);
        pickerView.show();
    }

    /**
     * Shows year, month and day columns only. The default selection is 25 years before today, and
     * the range runs from January 1, 1950 (Calendar month 0) to now.
     */
    private void showTimerPickerView(String key, int position) {
        Calendar selectDate = Calendar.getInstance();
        selectDate.add(Calendar.YEAR, -25);//系统年份减25默认选中
        Calendar startDate = Calendar.getInstance();//起始时间
        startDate.set(1950, 0, 1);
        Calendar endDate = Calendar.getInstance();//结束时间
        TimePickerView pvTime = new TimePickerBuilder(this, (date, v) -> {
            onDatePicked(key, position, date, v);
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setTextColorCenter(Color.parseColor("#292929"))
                .setTextColorOut(Color.parseColor("#9D9D9D"))
                .setSubmitText(getString(R.string.setting_confirm))//确定按钮文字
                .setSubmitColor(Color.parseColor("#007AFF"))
                .setCancelText(getString(R.string.setting_cancel))//取消按钮文字
                .setCancelColor(Color.parseColor("#007AFF"))
                .setSubCalSize(15)
                .setDividerColor(Color.parseColor("#ABA9A2"))
                .setDividerType(WheelView.DividerType.FILL)
                .setContentTextSize(23)
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setDate(selectDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .build();
        pvTime.show();
    }

    /**
     * Returns without showing the dialog when the activity is gone or storage permission is not
     * yet held. In the second case it requests the permission, so the dialog opens on a later tap.
     */
    private void toSelectPic() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FOR_WRITE_EXTERNAL_STORAGE);
            return;
        }
        if (mUserPicSelectDialog == null) {
            // The dialog is created once and shares mPicGetHelper, so its camera and gallery
            // results flow through onActivityResult.
            mUserPicSelectDialog = new UserPicSelectDialog(this, mPicGetHelper);
        }
        mUserPicSelectDialog.show();
    }

    /**
     * Ignores out-of-range positions and the add tile. Entries with status 1 (set on newly picked
     * images) or 2 are removed locally without a request. Status 0 entries are deleted on the
     * server first and then removed from both lists. Any other status is left untouched.
     */
    public void deleteGallery(int pos) {
        if (pos < 0 || pos >= mAlbumItems.size()) {
            return;
        }
        if (mAlbumItems.get(pos) instanceof Gallery) {
            final Gallery gallery = (Gallery) mAlbumItems.get(pos);
            if (gallery.status == 1 || gallery.status == 2) {//本地添加的照片马上删除
                mAlbumItems.remove(gallery);
                addAlbumAddItem();
                notifyAlbumItemChanged();
            } else if (gallery.status == 0) {//服务器存在的图片，请求接口删除
                showSavingDialog(R.string.share_delete_processing);
                HttpClient.getInstance().post("https://api.app.example/v1/user/delete/gallery",
                        new RequestCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("id", gallery.id + "");
                                return hashMap;
                            }

                            @Override
                            public void onFinished() {
                                hideSavingDialog();
                            }

                            @Override
                            public void onSuccess(BaseResponse result) {
                                ToastUtils.Short(R.string.share_delete_success);
                                mAlbumItems.remove(gallery);
                                if (mUser.galleries != null) {
                                    mUser.galleries.remove(gallery);
                                }
                                // Marks the user page for reload, since its gallery has changed.
                                UserPageFragment.sNeedRefresh = true;
                                addAlbumAddItem();
                                notifyAlbumItemChanged();
                            }
                        }, "deleteGallery");
            }
        }
    }

    /**
     * For the own profile, pushes the edited user into AccountManager and the login data, so other
     * screens see the edits. The null check covers the early finish in initData.
     */
    @Override
    public void finish() {
        if (mUser != null && mUser.isMe()) {
            AccountManager.getInstance().setUser(mUser);
            LoginDataManager.getInstance().updateLoginData(mUser);
        }
        super.finish();
    }

    /**
     * Joins the ids of Gallery entries in display order, skipping the tile. For example, ids 11,
     * 12 and 13 give "11,12,13". An album with no galleries gives an empty string.
     */
    public String getUploadIdsStr() {
        StringBuilder ids = new StringBuilder();
        if (mAlbumItems.size() > 0) {
            for (int i = 0; i < mAlbumItems.size(); i++) {
                Object item = mAlbumItems.get(i);
                if (item instanceof Gallery) {
                    ids.append(((Gallery) item).id).append(",");
                }
            }
            if (ids.length() > 1) {
                ids.delete(ids.length() - 1, ids.length());
            }
        }
        return ids.toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    /**
     * Reads the user and the category to open from the intent, and cancels when no user was
     * passed. The "content" extra then overwrites userExtras. mRecyclerView comes from initView,
     * and the adapter must exist before onLoadData builds rows.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUser = (User) intent.getSerializableExtra("data");
            mOpenCategoryId = intent.getIntExtra("pos", mOpenCategoryId);
        }
        if (mUser == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (intent != null) {
            mUser.userExtras = (ArrayList<UserExtra>) intent.getSerializableExtra("content");
        }
        setTitle(mUser.isMe() ? getResources().getString(R.string.user_edit) : "详细资料");
        mAdapter = new EditAdapter(this, mItems, mUser);
        mRecyclerView.setAdapter(mAdapter);
        onLoadData();
    }

    @Override
    protected void initView() {
        setUp();
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);
    }

    /**
     * A non-OK result finishes the screen when it was opened for the album, so cancelling the
     * auto-opened picker closes it. mPicGetHelper sees every OK result before the request code
     * switch runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            if (mOpenCategoryId == -1) {
                finish();
            }
            return;
        }
        mPicGetHelper.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_EDIT_INPUT:
                // The row position falls back to 0 when the result carries no pos.
                toCommitEdit(data.getStringExtra("from"), data.getStringExtra("content"), data.getIntExtra("pos", 0));
                break;
            case REQUEST_EDIT_MULTI_SELECT:
                toCommitEdit(data.getStringExtra("from"), (ArrayList<UserExtraValue>) data.getSerializableExtra("data"), data.getIntExtra("pos", 0));
                break;
            case KEY_GET_GALLERY: {
                ArrayList<ImageInfo> imagePaths = (ArrayList<ImageInfo>) data.getSerializableExtra("paths");
                if (imagePaths != null && !imagePaths.isEmpty()) {
                    ArrayList<Gallery> gallery = new ArrayList<>();
                    for (int i = 0; i < imagePaths.size(); i++) {
                        Gallery g = new Gallery();
                        g.status = 1;
                        g.galleryUrl = UrlUtils.urlDecode(imagePaths.get(i).url);
                        // The temporary id is the current time plus the index, so images in one
                        // batch get distinct ids until upload replaces them with server ids.
                        g.id = System.currentTimeMillis() + i;
                        gallery.add(g);
                    }
                    // The limit allows room for the tile, so the cap works out to 8 galleries.
                    // Example: 5 galleries plus the tile give size 6. Picking 4 makes 10, which
                    // exceeds 9 and is rejected, while picking 3 makes 9 and is accepted.
                    int limit = mAlbumItems.contains(mAlbumAddItem) ? 1 : 0;
                    if (mAlbumItems.size() + gallery.size() > 8 + limit) {//取消了再选，选中的图片超限制数量上限
                        ToastUtils.Long(getString(R.string.feed_image_select_limit, 8));
                        return;
                    }
                    // The tile is taken out before appending and added back afterwards, so it
                    // stays last and is dropped once the album reaches 8.
                    mAlbumItems.remove(mAlbumAddItem);
                    mAlbumItems.addAll(gallery);
                    addAlbumAddItem();
                    notifyAlbumItemChanged();
                    startUploadAlbum();
                }
            }
            break;
            case Crop.REQUEST_CROP: {//裁剪结果
                // The crop library's output Uri gives the cropped file path, which becomes the
                // avatar to upload.
                String path = com.soundcloud.android.crop.Crop.getOutput(data).getPath();
                if (!TextUtils.isEmpty(path)) {
                    mSettedAvatarLocalPath = path;
                    submitAvatar();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // PicGetHelper receives the saved state, so a capture in progress can be restored after
        // the activity is recreated.
        mPicGetHelper = new PicGetHelper(this, savedInstanceState);
    }

    /**
     * Asks for confirmation before deleteGallery, building a new dialog each time.
     */
    @Override
    public void onDeleteGallery(int pos) {
        if (isFinishing()) {
            return;
        }
        mUserGalleryDeleteDialog = new UserGalleryDeleteDialog(this, new UserGalleryDeleteDialog.DeleteListener() {
            @Override
            public void delete() {
                deleteGallery(pos);
            }
        });
        mUserGalleryDeleteDialog.show();
    }

    /**
     * Storage permission is requested through PermissionRequester, and the grant result goes to
     * onGalleryPermissionResult with the same limit.
     */
    @Override
    public void onGetGallery(int limit) {
        PermissionRequester.writeStoragePermission(this,
                t -> onGalleryPermissionResult(limit, t)
        );
    }

    /**
     * Dispatches on the row's pid. The avatar opens the picture dialog, name and intro open the
     * text input with their current value, gender can be picked only while it is undefined, and
     * birthday and location open wheel pickers. Other pids use the config entry: type 1 opens a
     * single picker, type 2 the multi-select screen, and other types do nothing.
     */
    public void onItemClickListener(View view, int pos, UserExtraItem item) {
        if (TextUtils.equals(item.pid, "headurl")) {
            toSelectPic();
        } else if (TextUtils.equals(item.pid, "name")) {
            ARouter.getInstance().build("/user/edit/input")
                    .withString("from", item.pid)
                    .withString("content", mUser.getName())
                    .withString("title", item.name)
                    .withString("hint", "请输入昵称")
                    .withInt("pos", pos)
                    .navigation(this, REQUEST_EDIT_INPUT);
        } else if (TextUtils.equals(item.pid, "gender")) {
            if (!mUser.isUndefinedGender()) {
                ToastUtils.Short("无法更改性别");
            } else {
                showGenderPickerDialog(item.pid, pos);
            }
        } else if (TextUtils.equals(item.pid, "birthday")) {
            showTimerPickerView(item.pid, pos);
        } else if (TextUtils.equals(item.pid, "location")) {
            showLocationPickerView(item, pos);
        } else if (TextUtils.equals(item.pid, "intro")) {
            ARouter.getInstance().build("/user/edit/input")
                    .withString("from", item.pid)
                    .withString("content", mUser.intro)
                    .withString("title", item.name)
                    .withInt("pos", pos)
                    .navigation(this, REQUEST_EDIT_INPUT);
        } else {
            UserExtraItem it = getConfigOptions(item);
            if (it.type == 1) {//单选回填
                showSinglePickerView(it, pos);
            } else if (it.type == 2) {//多选回填
                ARouter.getInstance().build("/user/edit/multi/select")
                        .withString("from", item.pid)
                        .withSerializable("data", it)
                        .withString("title", item.name)
                        .withInt("pos", pos)
                        .navigation(this, REQUEST_EDIT_MULTI_SELECT);
            }
        }
    }

    /**
     * Forwards results on API 23 and above only, for every request code except the storage code
     * used by toSelectPic.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode != REQUEST_FOR_WRITE_EXTERNAL_STORAGE) {
                if (mUserPicSelectDialog != null) {
                    mUserPicSelectDialog.onRequestPermissionsResult(requestCode, grantResults);
                }
            }
        }
    }

    /**
     * Posts the current gallery order. Failure restores the album from mUser.galleries, and
     * success copies the Gallery entries into mUser.galleries in their new order. shouldUpdate
     * controls only the saving dialog and the toast; onFinished hides the dialog either way.
     */
    public void requestSyncAlbumOrder(boolean shouldUpdate) {
        if (shouldUpdate) {
            showSavingDialog(getString(R.string.video_uploading));
        }
        HttpClient.getInstance().post("https://api.app.example/v1/user/sort/gallery",
                new RequestCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("ids", getUploadIdsStr());
                        return params;
                    }

                    @Override
                    public void onFailed(int code, String err) {
                        ToastUtils.Short(err);
                        revertAlbumItems();
                    }

                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (shouldUpdate) {
                            ToastUtils.Short(TextUtils.isEmpty(mUploadResultTips) ? getString(R.string.draft_upload_success) : mUploadResultTips);
                            notifyAlbumItemChanged();
                        }
                        //同步更新 mUser.galleries
                        if (mUser.galleries == null) {
                            mUser.galleries = new ArrayList<>();
                        }
                        mUser.galleries.clear();
                        for (int i = 0; i < mAlbumItems.size(); i++) {
                            Object object = mAlbumItems.get(i);
                            if (object instanceof Gallery) {
                                mUser.galleries.add((Gallery) object);
                            }
                        }
                        UserPageFragment.sNeedRefresh = true;
                    }
                }, "changeGallery", true);
    }

    /**
     * Resets the tip and walks the album from index 0. Entries already on the server are skipped,
     * so only new images are uploaded.
     */
    public void startUploadAlbum() {
        if (!mAlbumItems.isEmpty()) {
            mUploadResultTips = null;
            uploadAlbumImage(0);
        }
    }

    /**
     * Uploads the cropped file uncompressed, with the upload token fetched from the head upload
     * request. Row 1 is refreshed because row 0 is the basic-info header and row 1 is the avatar.
     */
    protected void submitAvatar() {
        showSavingDialog();
        RequestBuilder builder = RequestBuilder.url("https://api.app.example/v1/upload/head").method(Request.Method.POST);
        UploadTask task = new UploadTask().setType(1)
                .setPath(mSettedAvatarLocalPath)
                .params("user_id", mUser.getPlatformIdStr())
                .compress(false)
                .setUploadTokenGetBuilder(builder)
                .setUploadListener(new UploadListener() {
                    @Override
                    public void onFailed(int code, String err) {
                        hideSavingDialog();
                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                        if (object != null) {
                            mUser.headUrl = object.optString("headurl");
                            mAdapter.notifyItemChanged(1);
                        }
                        hideSavingDialog();
                    }
                });
        UploadManager.getInstance().newCall(task);
    }

    /**
     * Commits a plain string field and applies it locally at once, without waiting for the server
     * response.
     */
    protected void toCommitEdit(String key, String content, int position) {
        Map<String, String> params = new HashMap<>();
        params.put(key, content);
        toCommitEdit(params);
        setUserExtraItemContent(key, content, position);
    }

    /**
     * Each call handles one index and continues with the next. Reaching the end or the tile
     * triggers the final order sync. Status 1 entries are uploaded and others skipped. Example:
     * [server photo, new, new, tile] skips 0, uploads 1 and 2, then syncs at index 3. A failure
     * pauses the chain at i until retry.
     */
    public void uploadAlbumImage(int i) {
        Object object;
        if (i < mAlbumItems.size()) {
            object = mAlbumItems.get(i);
        } else {
            object = mAlbumAddItem;
        }
        if (object == mAlbumAddItem) {
            requestSyncAlbumOrder(true);
            return;
        }
        Gallery gallery = (Gallery) object;
        if (gallery.status == 1) {
            // Cancelling the saving dialog cancels all uploads in progress.
            showSavingDialog(getString(R.string.video_uploading), true, dialog -> UploadManager.getInstance().cancelAll());
            RequestBuilder builder = RequestBuilder.url("https://api.app.example/v1/upload/gallery").method(Request.Method.POST).param("id", String.valueOf(gallery.id));
            UploadTask task = new UploadTask().setType(1)
                    .setPath(gallery.galleryUrl.replace("file://", ""))
                    .params("id", String.valueOf(gallery.status == 1 ? 0L : gallery.id))
                    .compress(true)
                    .setUploadTokenGetBuilder(builder)
                    .setUploadListener(new UploadListener() {
                        @Override
                        public void onFailed(int code, String err) {
                            hideSavingDialog();
                            showSnackbar(err);
                            if (!isFinishing()) {
                                // The retry dialog is posted to run later, after the saving dialog
                                // has been hidden and the snackbar shown.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRetryDialog(i);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject object) {
                            if (object != null) {
                                if (object.optInt("err") != 0) {
                                    mUploadResultTips = object.optString("err_msg");
                                }
                                Gallery gallery = new Gallery();
                                gallery.id = object.optLong("id");
                                gallery.galleryUrl = object.optString("gallery_url");
                                gallery.status = 0;
                                // The bounds check keeps set from throwing if the album shrank
                                // while the upload was running.
                                if (i < mAlbumItems.size()) {
                                    mAlbumItems.set(i, gallery);
                                }
                                // The chain continues only when a response object is present; a
                                // null object ends it here with the dialog hidden.
                                uploadAlbumImage(i + 1);
                            }
                            hideSavingDialog();
                        }
                    });
            UploadManager.getInstance().newCall(task);
        } else {//不进行重复上传
            uploadAlbumImage(i + 1);
        }
    }

    /**
     * Wraps a single picked option as a one-element values list.
     */
    protected void toCommitEdit(String key, UserExtraValue extraValue, int position) {
        List<UserExtraValue> list = new ArrayList<>();
        list.add(extraValue);
        toCommitEdit(key, list, position);
    }

    /**
     * Serializes the values as the "extra" param. Example: pid "12" with id 3 and value "x" gives
     * {"pid":"12","select":[{"id":3,"v":"x"}]}. A JSONException leaves whatever object was built
     * so far. The same list is then stored locally.
     */
    protected void toCommitEdit(String key, List<UserExtraValue> values, int position) {
        Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < values.size(); i++) {
                UserExtraValue value = values.get(i);
                JSONObject item = new JSONObject();
                item.put("id", value.id);
                item.put("v", value.value);
                jsonArray.put(item);
            }
            jsonObject.put("pid", key);
            jsonObject.put("select", jsonArray);
        } catch (JSONException jE) {
            jE.printStackTrace();
        }
        params.put("extra", jsonObject.toString());
        toCommitEdit(params);
        setUserExtraItemContent(key, values, position);
    }

    /**
     * Posts the params to the user modify request and shows toasts when it starts and when it
     * succeeds. Failures fall through to RequestCallback's own handling.
     */
    protected void toCommitEdit(final Map<String, String> params) {
        HttpClient.getInstance().post("https://api.app.example/v1/user/modify",
                new RequestCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        return params;
                    }

                    @Override
                    public void onPreExecute() {
                        ToastUtils.Short(R.string.register_commit_processing);
                    }

                    @Override
                    public void onSuccess(BaseResponse result) {
                        ToastUtils.Short(R.string.request_committed);
                    }
                });
    }

}
