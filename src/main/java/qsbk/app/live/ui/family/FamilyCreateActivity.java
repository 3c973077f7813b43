/*
 * Creates a new family or edits an existing one, depending on whether the launching intent carries
 * an avatar URL. initData reads the intent, fills the form in edit mode, and fetches the creation
 * cost in create mode. It uses the views that initView binds, so it must run after initView. The
 * avatar is uploaded on its own after a crop result, which sets mAvatarUrl and mAvatarKey. submit
 * requires mAvatarUrl, checks the name, badge and notice locally, and then posts to the create or
 * modify endpoint. On success it either opens the new family's detail page or returns RESULT_OK,
 * and finishes.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soundcloud.android.crop.Crop;

import java.util.HashMap;
import java.util.Map;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.PicGetHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.SimpleTextWatcher;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.UserPicSelectDialog;
import qsbk.app.live.R;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.widget.family.FamilyLevelView;

public class FamilyCreateActivity extends BaseActivity {

    private EditText mFamilyNameEt;
    private EditText mFamilyBadgeEt;
    private EditText mFamilyNoticeEt;
    private LinearLayout mCreateLl;
    private SimpleDraweeView mAvatarSdv;
    private FamilyLevelView mLevelFl;
    private TextView mCreateTv;

    private User mUser;
    /**
     * Set to 1 only when the intent has an avatar URL. It picks the endpoints in both submit and
     * the crest upload.
     */
    private int submitType = 0;      // 0  创建家族   1  家族修改
    /**
     * These three hold the values the activity was opened with. In edit mode, submit sends only
     * the fields whose text differs from them.
     */
    private String mFamilyName;
    private String mFamilyBadge;
    private String mFamilyNotice;
    /**
     * Read from the intent in edit mode. After a successful create it is overwritten with the
     * family_id the server returns.
     */
    private long mFamilyId;

    private PayPresenter mPayPresenter;

    protected PicGetHelper mPicGetHelper;
    protected String mSettedAvatarLocalPath = null;//编辑完成以后拿到的头像路径
    /**
     * submit refuses to run while this is null. In edit mode it is prefilled from the intent; in
     * create mode it is set only by a successful upload.
     */
    protected String mAvatarUrl = null;
    /**
     * Set only by a successful upload, and sent as familycrest on create when non-empty.
     */
    protected String mAvatarKey = null;
    private UserPicSelectDialog mUserPicSelectDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_create;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent != null){
            // Defaults to 0 when the extra is absent.
            mFamilyId = intent.getLongExtra("familyId",0);
            mAvatarUrl = intent.getStringExtra("familyAvatar");
            mFamilyName = intent.getStringExtra("familyName");
            mFamilyBadge = intent.getStringExtra("familyBadge");
            mFamilyNotice = intent.getStringExtra("familyNotice");
            // The mode is decided by the avatar extra alone, not by familyId.
            if(mAvatarUrl != null){
                submitType = 1;
                mAvatarSdv.setImageURI(Uri.parse(mAvatarUrl));
                mFamilyNameEt.setText(mFamilyName);
                mFamilyBadgeEt.setText(mFamilyBadge);
                mFamilyNoticeEt.setText(mFamilyNotice);
                // The preview always shows level 1 next to the badge text.
                mLevelFl.setLevelAndName(1,mFamilyBadge);//显示自定义view上的标签
                mCreateTv.setText(R.string.family_edit_save);
                setTitle(getString(R.string.family_edit));
            } else {
                setTitle(getResources().getString(R.string.family_create_title));
                mCreateTv.setText(getString(R.string.family_create));
            }
        }

        // Kept for the user_id parameter of the avatar upload in onActivityResult.
        mUser = AppHelper.getInstance().getUserInfoProvider().getUser();
        // Refreshes the badge preview on every edit, so it always mirrors the field.
        mFamilyBadgeEt.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mLevelFl.setLevelAndName(1,mFamilyBadgeEt.getText().toString());//显示自定义view上的标签
            }
        });

        mCreateLl.setOnClickListener(v-> submit(v));
        mAvatarSdv.setOnClickListener(v->onAvatarClick(v));
        // Only create mode asks for the cost. On success its reply overwrites the button text set
        // above.
        if(submitType == 0) requestCreateDiamond();
    }

    @Override
    protected void initView() {
        mFamilyNameEt = findViewById(R.id.et_family_name);
        mFamilyBadgeEt = findViewById(R.id.et_family_badge);
        mFamilyNoticeEt = findViewById(R.id.et_family_notice);
        mCreateLl = findViewById(R.id.ll_create);
        mAvatarSdv = findViewById(R.id.iv_avatar);
        mLevelFl = findViewById(R.id.fl_level);
        mCreateTv = findViewById(R.id.tv_create);

        setUp();
        mPayPresenter = new PayPresenter(this);
    }

    /**
     *  用于家族创建或修改的提交
     */
    private void submit(View v) {
        // An avatar is required in both modes, so a new family cannot be submitted before an
        // upload has succeeded.
        if(mAvatarUrl == null){
            ToastUtils.Long(R.string.family_upload_avatar_hint);
            return;
        }

        final String family_name = mFamilyNameEt.getText().toString();
        final String family_badge = mFamilyBadgeEt.getText().toString();
        final String family_notice = mFamilyNoticeEt.getText().toString();
        if(!TextUtils.isEmpty(family_name)){
            // Only ASCII letters and the CJK blocks accepted by isChinese are allowed, so digits,
            // spaces and punctuation are rejected here.
            if(containsInvalidChar(family_name)){
                ToastUtils.Long(R.string.family_contains_only_chinese_english);
                return;
            }
            // The name must measure 2 to 8 by getTextNumber, where non-Chinese characters count
            // half. An empty name falls to the same "at least" message.
            int name_length = getTextNumber(family_name);
            if(name_length < 2){
                ToastUtils.Long(R.string.family_create_name_at_least);
                return;
            } else if(name_length > 8){
                ToastUtils.Long(R.string.family_create_name_at_most);
                return;
            }
        } else {
            ToastUtils.Long(R.string.family_create_name_at_least);
            return;
        }

        // The badge must be exactly two characters (code points), each passing isChinese.
        if(!TextUtils.isEmpty(family_badge)){
            if(!containsOnlyChinese(family_badge)){
                ToastUtils.Long(R.string.family_badge_contains_only_chinese);
                return;
            }
            // Counting code points means one Extension B ideograph, two chars long, still counts
            // as one. Two such ideographs give length 4 but badge_length 2, and pass.
            int badge_length = family_badge.codePointCount(0, family_badge.length());
            if(badge_length != 2){
                ToastUtils.Long(R.string.family_create_badge_not_equal);
                return;
            }
        } else {
            ToastUtils.Long(R.string.family_create_badge_not_equal);
            return;
        }

        // The notice is optional: an empty one skips this check, and a non-empty one may measure
        // at most 256.
        if(!TextUtils.isEmpty(family_notice)){
            int len = getTextNumber(family_notice);
            if(len > 256){
                ToastUtils.Long(R.string.family_create_notice_at_most);
                return;
            }
        }

        final String url = submitType == 0 ? "https://live.service.example/v1/family/create" : "https://live.service.example/v1/family/modify";

        HttpClient.getInstance().post(url, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Edit mode always sends family_id plus only the changed fields. The comparison
                // uses the untrimmed notice, so adding only trailing spaces still sends a notice,
                // in trimmed form.
                if(submitType == 1){
                    params.put("family_id", "" + mFamilyId);
                    if(!family_name.equals(mFamilyName)){
                        params.put("name", family_name);
                    }
                    if(!family_badge.equals(mFamilyBadge)){
                        params.put("badge", family_badge);
                    }
                    if(!family_notice.equals(mFamilyNotice)){
                        params.put("notice", family_notice.trim());
                    }
                } else {
                    // Create mode uses different parameter names from modify and sends all three
                    // fields every time.
                    params.put("familyname", family_name);
                    params.put("familybadge", family_badge);
                    params.put("familynotice", family_notice.trim());
                    if(!TextUtils.isEmpty(mAvatarKey)) params.put("familycrest", mAvatarKey);
                }
                // Both modes append the caller's source and source_id.
                params.put("source", UserInfoHelper.getUserOriginStr());
                params.put("source_id", UserInfoHelper.getUserIdStr());
                return params;
            }

            @Override
            public void onFailed(int statusCode, String responseString) {
                // Only this status on the create call opens the pay prompt. Any other failure
                // takes no action here.
                if(statusCode == -1505 && "https://live.service.example/v1/family/create".equals(url)){
                    showToPayDialog();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if(submitType == 0){
                    ToastUtils.Long(R.string.family_create_success);
                    // The id is read as an int and widened into the long field before it is passed
                    // on.
                    mFamilyId = response.getSimpleDataInt("family_id");

                    Intent intent = new Intent(FamilyCreateActivity.this, FamilyDetailActivity.class);
                    intent.putExtra("familyName", family_name);
                    intent.putExtra("familyBadge", family_badge);
                    intent.putExtra("familyNotice", family_notice);
                    // The current user is passed as the head of the newly created family.
                    intent.putExtra("familyHead", AppHelper.getInstance().getUserInfoProvider().getUser());
                    intent.putExtra("familyId", mFamilyId);
                    startActivity(intent);
                } else {
                    ToastUtils.Long(R.string.family_update_success);
                    // Edit mode reports RESULT_OK to the caller instead of opening the detail
                    // page.
                    setResult(RESULT_OK);
                }
                // The activity closes after either branch.
                finish();
            }
        });
    }

    /**
     *  家族名称输入中英文限制
     */
    private boolean containsInvalidChar(String str) {
        // Empty input counts as invalid, though submit has already rejected an empty name before
        // calling this.
        if(TextUtils.isEmpty(str)) return true;
        for(int i = 0; i < str.length(); ){
            int cp = str.codePointAt(i);
            // For a surrogate pair, charAt(i) is the high surrogate, which is never a letter, so
            // the decision falls to isChinese on the whole code point.
            if( !isEnglish(str.charAt(i)) && !isChinese(cp) ){
                return true;
            }
            // Steps one or two chars, so the loop never lands in the middle of a surrogate pair.
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     *  家族标签只能输入汉字
     */
    private boolean containsOnlyChinese(String str) {
        // Empty input returns false, so an empty badge is never treated as all-Chinese.
        if(TextUtils.isEmpty(str)) return false;
        for(int i = 0; i < str.length(); ){
            int cp = str.codePointAt(i);
            if( !isChinese(cp) ){
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    private void onAvatarClick(View v){
        toSelectPic();
    }

    /**
     *  判断一个字符是否是中文
     *  （CJK统一表意文字、兼容表意文字及扩展A、扩展B）
     */
    private boolean isChinese(int c) {
        // This is checked per code point, so a character outside the BMP (Extension B) is looked
        // up whole.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // Code points in any other block, including CJK punctuation and the later ideograph
        // extensions, return false.
        if(ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B){
            return true;
        }
        return false;
    }

    /**
     * 获取显示字符串的字数   中文字符为一个字， 其他字符为0.5个字（向上取整）
     *
     * @return 字符的个数
     */
    private int getTextNumber(String text) {
        if (TextUtils.isEmpty(text)) return 0;
        int count = CommentLengthFilter.getChineseCount(text);
        // Non-Chinese chars are halved and rounded up. With length 5 and a Chinese count of 2, the
        // result is 2 + (3 + 1) / 2 = 4. If the count is 0 for "ab", the result is (2 + 1) / 2 =
        // 1, which submit rejects as a name.
        return count + (text.length() - count + 1) / 2;
    }

    /**
     * 判断是否为英文字母
     * @param c char 传入的字符
     * @return boolean 如果是英文字符 返回true 如果不是 返回false
     */
    private boolean isEnglish(char c) {
        // Only ASCII letters match; accented letters and digits return false.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private void requestCreateDiamond() {
        HttpClient.getInstance().get("https://live.service.example/family/create/check", new RequestCallback(){
            @Override
            public void onSuccess(BaseResponse response) {
                // A positive cost is shown as an amount of diamonds, and zero or less as free. On
                // failure the button keeps the text set in initData.
                int create_diamond = response.getSimpleDataInt("create_cost");
                if(create_diamond > 0){
                    mCreateTv.setText(getString(R.string.family_create_con, create_diamond + getString(R.string.live_diamond)));
                } else {
                    mCreateTv.setText(getString(R.string.family_create_con, getString(R.string.family_create_free)));
                }
            }
        });
    }

    /**
     *  钻石余额不足
     */
    private void showToPayDialog(){
        mPayPresenter.showToPayDialog(R.string.live_balance_not_sufficient_family_create_hint);
    }

    private void toSelectPic(){
        // Avoids showing a dialog on an activity that is finishing.
        if(getActivity() != null && !getActivity().isFinishing()){
            // The dialog is built once and reused. It shares mPicGetHelper, so onCreate must have
            // created that helper first.
            if(mUserPicSelectDialog == null){
                mUserPicSelectDialog = new UserPicSelectDialog(this, mPicGetHelper);
            }
            mUserPicSelectDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is dropped before super or PicGetHelper sees it.
        if (resultCode != RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // 6709: 裁剪页面返回的请求码
        if (requestCode == Crop.REQUEST_CROP) {
            if(data != null){
                Uri destUri = Crop.getOutput(data);
                String path = destUri.getPath();
                if(!TextUtils.isEmpty(path)){
                    mSettedAvatarLocalPath = path;
                    Map<String, String> tag = new HashMap<>();
                    tag.put("source", UserInfoHelper.getUserOriginStr());
                    tag.put("source_id", UserInfoHelper.getUserIdStr());
                    Map<String , String> param = new HashMap<>();
                    // Relies on mUser, which initData set.
                    param.put("user_id", mUser.getPlatformIdStr());
                    param.put("source", UserInfoHelper.getUserOriginStr());
                    param.put("source_id", UserInfoHelper.getUserIdStr());
                    String url = "https://live.service.example/v1/family/crest/create";
                    // Edit mode targets the update endpoint and adds family_id to both the tag and
                    // the param maps.
                    if(submitType == 1){
                        url = "https://live.service.example/v1/family/crest/update";
                        tag.put("family_id", "" + mFamilyId);
                        param.put("family_id", "" + mFamilyId);
                    }
                    mPicGetHelper.submitPicture(url, mSettedAvatarLocalPath, getString(R.string.user_avatar_uploading), tag, param, new PicGetHelper.UploadCallback(){
                        @Override
                        public void onSuccess(String imageUrl, String imageKey) {
                            // Storing the url and key here is what lets submit proceed. The
                            // preview then shows the local cropped file after a 500 ms delay, not
                            // the remote image.
                            mAvatarKey = imageKey;
                            mAvatarUrl = imageUrl;
                            mAvatarSdv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mAvatarSdv.setImageURI(Uri.parse("file://" + mSettedAvatarLocalPath));
                                }
                            }, 500);
                        }
                    });
                }
            }
        } else {
            mPicGetHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from savedInstanceState so the picture helper can restore its state. It must exist
        // before any avatar click or activity result.
        mPicGetHelper = new PicGetHelper(this, savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only once the picture dialog has been created.
        if (mUserPicSelectDialog != null) {
            mUserPicSelectDialog.onRequestPermissionsResult(requestCode, grantResults);
        }
    }
}
