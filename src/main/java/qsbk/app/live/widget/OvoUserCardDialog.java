/*
 * Shows a user's card in a dialog. It first renders the User passed to the constructor, then asks
 * the server for a fresher copy and renders again if a usable one arrives. initView caches the
 * views, and initData sets the roll-up animation and starts both renders. updateUserUI is the one
 * routine that writes mUser into the views, so initView must have run before it. mUser is the
 * shared state: the network callback replaces it and carries over the old origin fields and avatar
 * URL.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.Profile;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.widget.vip.VipHeadView;

public class OvoUserCardDialog extends BaseDialog {
    private VipHeadView ivAvatar;

    private TextView tvName;
    private TextView tvRemark;
    private TextView tvFollow;

    private TextView tvReport;

    /**
     * Replaced after a successful request; the replacement keeps this value's origin, origin id
     * and head URL.
     */
    private User mUser;
    private TextView tvNickId;
    public GenderAgeView mGenderAge;
    private ImageView ivVip;

    //资料信息
    public TextView mHeight;
    public TextView mPost;
    public TextView mStar;
    public TextView mLocation;
    public TextView mType;
    public TextView mPurpose;

    public LinearLayout info_lin_3;


    public OvoUserCardDialog(Context context, User user) {
        super(context);
        mUser = user;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_ovo_user_card_dialog;
    }

    @Override
    protected void initData() {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.SimpleDialog_RollUp);
        }

        // Renders at once from the constructor's User, so the card is filled before the request
        // answers; a later response renders over it.
        updateUserUI();

        //请求详细信息
        requestUserInfo();
    }

    @Override
    protected void initView() {
        ivAvatar = findViewById(R.id.avatar);

        tvName = findViewById(R.id.tv_name);
        tvRemark = findViewById(R.id.tv_remark);
        tvFollow = findViewById(R.id.tv_follow);

        tvReport = findViewById(R.id.tv_report);
        tvNickId = findViewById(R.id.tv_nick_id);
        mGenderAge = findViewById(R.id.gender_age);
        ivVip = findViewById(R.id.iv_vip);

        mHeight = findViewById(R.id.info_height);
        mPost = findViewById(R.id.info_job);
        mStar = findViewById(R.id.info_star);
        mLocation = findViewById(R.id.info_location);
        mType = findViewById(R.id.info_type);
        mPurpose = findViewById(R.id.info_purpose);

        info_lin_3 = findViewById(R.id.info_lin_3);
    }


    //请求服务端，获取最新的用户资料
    private void requestUserInfo() {
        // The request sends only the query source and its id, and both are read from mUser when
        // getParams is called.
        HttpClient.getInstance().get("https://api.example/v1/onematch/user/minicard", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //查询来源
                params.put("query_source", mUser.getOriginStr());
                //查询来源id
                params.put("query_source_id",mUser.getOriginIdStr());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The response is used only if it parses to a User with a non-empty nickId;
                // otherwise the card keeps the constructor's data.
                User user = BaseResponseExKt.getResponse(response,new TypeToken<User>(){});
                if(user != null && !TextUtils.isEmpty(user.nickId)){
                    // The origin fields are copied back so the source is not lost, and the head
                    // URL is kept so the avatar stays the one already shown.
                    user.originId = mUser.originId;
                    user.origin = mUser.origin;
                    //更新用户信息
                    user.headUrl = mUser.headUrl;
                    mUser = user;
                    updateUserUI();
                }

            }
        });

    }

    /**
     * Writes every shown field of mUser into the views and can be called again at any time; each
     * call also rebinds both click listeners. Missing fields fall back to the unpublished text
     * rather than keeping earlier text.
     */
    private void updateUserUI() {
        ivAvatar.setImageURI(mUser.getAvatarOriginUrl(),mUser.isVip());
        tvName.setText(mUser.name);
        tvNickId.setText(mUser.nickId);
        tvFollow.setText(String.valueOf(mUser.followedCount));
        // An empty intro hides the remark line, and a later non-empty intro shows it again.
        if (TextUtils.isEmpty(mUser.intro)) {
            tvRemark.setVisibility(View.GONE);
        } else {
            tvRemark.setText(mUser.intro);
            tvRemark.setVisibility(View.VISIBLE);
        }
        mGenderAge.setGenderAge(mUser);

        ivVip.setVisibility(mUser.isVip() ? View.VISIBLE : View.GONE);


        //更新信息信息
        Profile profile = mUser.profile;
        // Height, purpose, job and type come from profile, but astrology and location are on the
        // User itself, so both branches fill those two the same way.
        if (profile != null) {
            //身高
            if (!TextUtils.isEmpty(profile.height)) {
                // The height gets a unit suffix, so "175" is shown as "175CM".
                mHeight.setText(mUser.profile.height + "CM");
            } else {
                mHeight.setText(R.string.live_ovo_user_profile_unpublished);
            }
            //目标
            if (!TextUtils.isEmpty(mUser.profile.purpose)) {
                mPurpose.setText("" + mUser.profile.purpose);
            } else {
                mPurpose.setText(R.string.live_ovo_user_profile_unpublished);
            }

            //职业
            if (!TextUtils.isEmpty(mUser.profile.post)) {
                mPost.setText("" + mUser.profile.post);
            } else {
                mPost.setText(R.string.live_ovo_user_profile_unpublished);
            }

            //类型
            if (!TextUtils.isEmpty(mUser.profile.style)) {
                mType.setText(mUser.profile.style);
            } else {
                mType.setText(R.string.live_ovo_user_profile_unpublished);

            }

            //星座
            if (!TextUtils.isEmpty(mUser.astrology)) {
                mStar.setText("" + mUser.astrology);
            } else {
                mStar.setText(R.string.live_ovo_user_profile_unpublished);
            }

            //location
            if (!TextUtils.isEmpty(mUser.location)) {
                // The location is split on single spaces and the second token is shown when there
                // are at least two: "A B C" shows "B", and "A" is shown unchanged.
                String[] locationsArray = mUser.location.split(" ");
                if (locationsArray.length>1){
                    mLocation.setText(locationsArray[1]);
                }
                else
                {
                    mLocation.setText(mUser.location);
                }

            } else {
                mLocation.setText(R.string.live_ovo_user_profile_unpublished);
            }
        } else {
            //星座
            if (!TextUtils.isEmpty(mUser.astrology)) {
                mStar.setText("" + mUser.astrology);
            } else {
                mStar.setText(R.string.live_ovo_user_profile_unpublished);
            }

            //location
            if (!TextUtils.isEmpty(mUser.location)) {

                String[]  locationsArray = mUser.location.split(" ");
                if (locationsArray.length>1){
                    mLocation.setText(locationsArray[1]);
                }
                else
                {
                    mLocation.setText(mUser.location);
                }
            } else {
                mLocation.setText(R.string.live_ovo_user_profile_unpublished);
            }

            // Without a profile, the four profile fields are reset to the unpublished text so
            // values from an earlier render do not linger.
            mType.setText(R.string.live_ovo_user_profile_unpublished);
            mPost.setText(R.string.live_ovo_user_profile_unpublished);
            mPurpose.setText(R.string.live_ovo_user_profile_unpublished);
            mHeight.setText(R.string.live_ovo_user_profile_unpublished);
        }

        // Tapping the container records the click with Tracker and closes the dialog.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });


        // The report action only shows the success toast and closes the dialog; no request is sent
        // from here.
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ToastUtils.Short(R.string.share_report_success);
                dismiss();
            }
        });
    }
}
