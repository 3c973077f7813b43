/*
 * Shows the guard ranking for the anchor passed in the intent, either as a bottom dialog (show
 * mode 1) or at full height. initView finds the views, then initData reads the anchor, closes at
 * once if it is missing, and gives the refreshing list a RequestCallback that supplies params,
 * adapter and empty text. On the first page, onSuccess also fills the fixed bottom row from the
 * "m" entry. On every page it rewrites each row's avatar with the "t" prefix before the rows reach
 * GuardMemberRankAdapter. Tapping a row or the bottom row opens that user's page unless its nj is
 * 1.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.NumberFormatUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LevelTextHelper;

public class GuardMemberRankActivity extends BaseActivity implements EmptyPlaceholderView.EmptyClickListener {

    /**
     * Set from the "showMode" extra in onCreate; 1 selects bottom-dialog mode, and any other
     * value, default 0, selects full height.
     */
    private int mShowMode;
    private RefreshRecyclerView<GuardRankData> mRecyclerView;

    private User mAnchor;
    private SimpleDraweeView mAvatar;
    private TextView mName;
    private TextView mLevelGuard;
    private TextView mLevelUser;
    private TextView mIntimacyValue;
    private FrameLayout mBottomGuardLayout;

    /**
     * Bound to dialog_placeholder in initView; a tap there closes the screen through finish and
     * its roll-down animation.
     */
    private void onPlaceholderClick(View view) {
        finish();
    }

    public static void launch(Context context, User anchor, int requestCode) {
        // show mode 1: bottom dialog
        launch(context, anchor, 1, requestCode);
    }

    @Override
    public void finish() {
        // The roll_down exit pairs with the roll_up entry set in launch, and it is set after
        // super.finish so that it applies to this closing.
        super.finish();
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_member_rank_activity;
    }

    @Override
    protected void initData() {
        mAnchor = (User) getIntent().getSerializableExtra("user");
        // Without an anchor there are no t_id and t_s values to send, so the screen closes before
        // any request is built.
        if (mAnchor == null) {
            finish();
            return;
        }
        TextView title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.live_guard_group, mAnchor.getName()));
        if (!isBottomDialogShowMode()) {
            ViewGroup.LayoutParams params = findViewById(R.id.container_content).getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The callback reads mAnchor and the views found in initView, so both must be set before
        // the first load that forceRefresh starts at the end of this method.
        mRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<GuardRankData>() {
            private void openUserPage(GuardRankData data, View view) {
                // Rows with nj equal to 1 are not opened; otherwise a User is built from p, b and
                // s and handed to the user page provider.
                if (data.nj == 1) {
                    return;
                }
                User user = new User();
                user.id = data.p;
                user.originId = data.b;
                user.origin = data.s;
                AppHelper.getInstance().getUserInfoProvider().toUserPage(getActivity(), user);
            }

            @Override
            public String getRequestUrl() {
                return "https://api.example/guardian/rank";
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> map = new HashMap<>();
                map.put("t_id", String.valueOf(mAnchor.getOriginId()));
                map.put("t_s", String.valueOf(mAnchor.getOrigin()));
                return map;
            }

            @Override
            public RecyclerView.Adapter<?> getAdapter(List<GuardRankData> data) {
                return new GuardMemberRankAdapter(getActivity(), data);
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView holder) {
                holder.setTextOnly(R.string.live_guard_member_rank_empty);
            }

            @Override
            public List<GuardRankData> onSuccess(BaseResponse response) {
                // When the "t" value is non-empty, each avatar is built by replacing every "$" in
                // it with the raw value, e.g. prefix "img/$.png" and a of "42" give "img/42.png".
                String prefix = response.getSimpleDataStr("t");
                // Only the first page fills the bottom row; later pages leave it as it was.
                if (mRecyclerView.getPage() == 1) {
                    GuardRankData me = BaseResponseExKt.getResponse(response, "m", new TypeToken<GuardRankData>() {
                    });
                    if (me != null) {
                        mAvatar.setImageURI(!TextUtils.isEmpty(prefix) ? prefix.replace("$", me.a) : me.a);
                        mName.setText(me.n);
                        if (me.nj == 0) {
                            LevelTextHelper.setGuardLevelText(mLevelGuard, me.il);
                            LevelTextHelper.setLevelText(mLevelUser, me.l, true);
                        } else {
                            mLevelGuard.setVisibility(View.GONE);
                            mLevelUser.setVisibility(View.GONE);
                        }
                        mIntimacyValue.setText(NumberFormatUtils.formatGuardNum(me.iy));
                        ((FrameLayout.LayoutParams) mRecyclerView.getLayoutParams()).bottomMargin = DisplayUtils.dp2Px(72);
                        // Together with the 72dp bottom margin just given to the list, this keeps
                        // the list clear of the bottom row; when "m" is absent, the margin goes
                        // back to 0 and the row is hidden.
                        mBottomGuardLayout.setVisibility(View.VISIBLE);
                        mBottomGuardLayout.setOnClickListener(v -> openUserPage(me, v));
                    } else {
                        ((FrameLayout.LayoutParams) mRecyclerView.getLayoutParams()).bottomMargin = 0;
                        mBottomGuardLayout.setVisibility(View.GONE);
                    }
                }
                List<GuardRankData> result = BaseResponseExKt.getListResponse(response, "f", new TypeToken<List<GuardRankData>>() {
                });
                // When the prefix is empty or there are no rows, avatars pass through unchanged;
                // the returned list becomes the adapter's data.
                if (!TextUtils.isEmpty(prefix) && result != null && !result.isEmpty()) {
                    for (GuardRankData data : result) {
                        data.a = prefix.replace("$", data.a);
                    }
                }
                return result;
            }
        });
        mRecyclerView.forceRefresh();
    }

    @Override
    protected void initView() {
        setUp();
        findViewById(R.id.dialog_placeholder).setOnClickListener(v -> onPlaceholderClick(v));
        mRecyclerView = findViewById(R.id.refresh_recycler_view);
        mAvatar = findViewById(R.id.avatar);
        mName = findViewById(R.id.tv_name);
        mLevelGuard = findViewById(R.id.guard_level);
        mLevelUser = findViewById(R.id.user_level);
        mIntimacyValue = findViewById(R.id.intimacy_value);
        mBottomGuardLayout = findViewById(R.id.bottom_guard_layout);
    }

    protected boolean isBottomDialogShowMode() {
        return mShowMode == 1;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return isBottomDialogShowMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that isBottomDialogShowMode and isStatusBarTransparent
        // already return the intent's mode if the base class calls them during creation.
        mShowMode = this.getIntent().getIntExtra("showMode", 0);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onEmptyClick(View view) {
        mRecyclerView.forceRefresh();
    }

    public static void launch(Context context, User anchor, int showMode, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, GuardMemberRankActivity.class);
        intent.putExtra("user", anchor);
        intent.putExtra("showMode", showMode);
        // From an Activity the screen is started for a result with requestCode and the roll-up
        // entry animation; from any other context Android requires FLAG_ACTIVITY_NEW_TASK,
        // requestCode goes unused and no result comes back.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
