/*
 * Hosts a user profile page. It works out the user from the intent, adds a UserPageFragment under
 * TAG_USER_PAGE and shows a back button that closes the page. Activity results and gains of window
 * focus are passed on to that fragment, found again by its tag. Image memory caches are cleared
 * when the activity is destroyed.
 */
package qsbk.app.remix.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ElapsedTimer;
import qsbk.app.remix.R;

@Route(path = "/user/detail")
public class UserPageActivity extends BaseActivity {

    private User mUser;
    @Autowired(name = "userId")
    public long mUserId;
    @Autowired(name = "from")
    public String mFrom;

    private ElapsedTimer mTimeDelta;

    public static String TAG_USER_PAGE = "user_page";

    private ImageView mUpImageView;

    @Override
    public void finish() {
        super.finish();
        if (null != mTimeDelta) {
            mTimeDelta = null;
        }
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void initData() {
        // Injection fills mUserId and mFrom before they are read below.
        ARouter.getInstance().inject(this);
        Intent intent = getIntent();
        if (intent != null) {
            mUser = (User) intent.getSerializableExtra("user");
        }
        // A serialized User extra takes priority. Otherwise a positive id builds a stub user with
        // origin 2, and an id of 0 or less, including a missing extra, closes the page.
        if (mUser == null) {
            if(mUserId <= 0){
                finish();
                return;
            }else{
                mUser = new User();
                mUser.id = mUserId;
                mUser.origin = 2;
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A commit that allows state loss avoids an exception if this runs after the activity
        // state has been saved, but the add may then be lost on restore.
        transaction.add(R.id.user_page_aty_info_container, UserPageFragment.newInstance(mUser, mFrom), TAG_USER_PAGE).commitAllowingStateLoss();
    }

    @Override
    protected void initView() {
        mUpImageView = findViewById(R.id.user_page_aty_ib_up);
        mUpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                finish();
            }
        });

        AppHelper.addSupportForTransparentStatusBarMargin(mUpImageView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_page;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is forwarded if the fragment was never added, for example when initData finished
        // early.
        Fragment userPageFragment = getSupportFragmentManager().findFragmentByTag(TAG_USER_PAGE);
        if (userPageFragment != null) {
            userPageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        mTimeDelta = new ElapsedTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared image provider's in-memory caches each time a profile page is
        // destroyed.
        AppHelper.getInstance().getImageProvider().clearMemoryCaches();
    }

    public void setBackBtnSelected(boolean selected) {
        // mUpImageView is assigned only in initView, so calling this before that step would
        // dereference null.
        mUpImageView.setSelected(selected);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only focus gains are passed on, and only when the tagged fragment is a UserPageFragment.
        if (hasFocus) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_USER_PAGE);
            if (f instanceof UserPageFragment) {
                UserPageFragment userPageFragment = (UserPageFragment) f;
                userPageFragment.onWindowFocusChanged(hasFocus);
            }
        }
    }
}
