/*
 * Full-screen rating step after a one-to-one call: the user picks one to five stars, may tick
 * labels for that star count, and submits. It shows call duration and totals from constructor
 * values, and refreshes the peer's name, avatar and follow state from user/info. It also offers a
 * follow button with a frame animation and a report entry. Labels are fetched into mLabels, keyed
 * by star count, and are used only when the viewer is not the anchor. Back and outside taps are
 * ignored; the dialog closes only after a successful submit or certain failure codes.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import app.core.stat.StatManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.stat.OvoStats;
import qsbk.app.live.widget.LabelBreakLayout;

public class OvoGradeDialog extends BaseDialog implements View.OnClickListener, LabelBreakLayout.LabelClickListener {
    private FrameAnimationView mFollow;
    private SimpleDraweeView mAvatar;
    private TextView mName, mReport;
    private TextView mGradeDesc, mTalkTime, mDiamond, mPayUnit, mPayTitle, mPayDesc;
    private TextView mSubmit;
    private ScrollView mScrollView;
    private View mBottomPart;
    /**
     * Selected star count; 0 means none yet, which keeps the submit button disabled.
     */
    private int mStar = 0;
    private final int NUM_GRADE_STAR = 5;
    /**
     * Star views in order, index 0 being the first star; filled in initView, which clickGrade
     * relies on.
     */
    private ArrayList<View> mGradeIVs = new ArrayList<View>(NUM_GRADE_STAR);
    private LabelBreakLayout mLabelBreakLayout;
    private boolean isVideoCallType;
    private boolean isAnchor;
    private User mUser;
    private long mRoundId;
    private long mCallDuration;
    private long mCouponCount;
    private long mGiftCount;
    /**
     * Label lists keyed by star count (1 to 5); null until a loadLabels request yields a map.
     */
    private Map<Integer, List<String>> mLabels;
    /**
     * Only passed to the grade statistic; set through setCallRole, otherwise null.
     */
    private String mCallRole;

    /**
     * Only stores the call values; they reach the views later through initData.
     */
    public OvoGradeDialog(Context context, boolean isVideoCallType, long roundId, boolean isAnchor, User user, long duration, long coupon, long gift) {
        super(context, R.style.SimpleDialog_Fullscreen_Translucent);

        this.isVideoCallType = isVideoCallType;
        this.mRoundId = roundId;
        this.isAnchor = isAnchor;
        mUser = user;
        mCallDuration = duration;
        mCouponCount = coupon;
        mGiftCount = gift;
    }

    private void playFollowAnimation() {
        mFollow.play();
        // Blocks further taps while the follow animation plays; restoreFollowButton makes the
        // button clickable again.
        mFollow.setClickable(false);
    }

    /**
     * Marks each star whose index is below grade as selected, so grade 3 selects the first three.
     * It then sets the grade text, shows labels and re-checks the submit button.
     */
    private void clickGrade(int grade) {
        mStar = grade;
        for (int i = 0; i < NUM_GRADE_STAR; i++) {
            View view = mGradeIVs.get(i);
            view.setSelected(i < grade);
        }

        String gradeStr = null;
        switch (mStar) {
            case 1:
                gradeStr = "非常不满意";
                break;
            case 2:
                gradeStr = "有点不满意";
                break;
            case 3:
                gradeStr = "一般满意";
                break;
            case 4:
                gradeStr = "比较满意";
                break;
            case 5:
                gradeStr = "非常满意";
                break;
        }
        ((TextView) findViewById(R.id.tv_grade)).setText(gradeStr);
        // Only non-anchor viewers rate with labels; anchors get an invisible layout that still
        // keeps its space.
        if (!isAnchor) {
            mLabelBreakLayout.setVisibility(View.VISIBLE);
            if (mLabels != null) {
                mLabelBreakLayout.setLabels(mLabels.get(mStar));
            } else {
                // If labels are not fetched yet, they are fetched non-silently, and the success
                // callback fills the layout for whatever star count is current at that time.
                loadLabels(false);
            }
        } else {
            mLabelBreakLayout.setVisibility(View.INVISIBLE);
        }

        // Re-evaluates the submit button now that mStar is set.
        onLabelClick(null);
    }

    /**
     * The signature takes a code and message, which are ignored; the button becomes clickable
     * again and returns to its unfollowed image.
     */
    private void restoreFollowButton(int code, String msg) {
        mFollow.setClickable(true);
        mFollow.setImageResource(R.drawable.live_ovo_unfollow);
    }

    private void followAnchor() {
        // The follow service is looked up through ARouter; when none is registered, the tap does
        // nothing.
        UserFollowService userFollowService = ARouter.getInstance().navigation(UserFollowService.class);
        if (userFollowService != null) {
            userFollowService.followOrCancel(mUser, this::playFollowAnimation, null, this::restoreFollowButton, null);
        }
    }

    /**
     * Encodes the selected labels for the current star count as bits, with the first label in the
     * highest bit. Example: labels [A, B, C] with A and C selected give 0→1, then 2, then 5
     * (binary 101). It returns 0 with no star, no labels loaded or no list for that star. An int
     * keeps only the bits of the last 32 labels.
     */
    private int getGradeNum() {
        int tags = 0;
        if (mStar <= 0) return tags;
        if (mLabels == null) return tags;
        List<String> labels = mLabels.get(mStar);
        if (labels == null) return tags;
        List<String> selectedLabels = mLabelBreakLayout.getSelectedLabels();
        for (int i = 0; i < labels.size(); i++) {
            tags <<= 1;
            if (selectedLabels.contains(labels.get(i))) {
                tags += 1;
            }
        }
        return tags;
    }


    /**
     * 获取评分标签
     */
    private void loadLabels(boolean bSilence) {
        // The request tag and bSilence are also passed to HttpClient.
        HttpClient.getInstance().get("https://live.example/v1/onematch/marklabel", new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Replaces any earlier map; a null result leaves mLabels null, so the next star
                // click fetches again.
                mLabels = BaseResponseExKt.getResponse(response, "data", new TypeToken<Map<Integer, List<String>>>() {
                });
                // The silent prefetch from initData only stores the map; the layout is filled on a
                // later star click.
                if (!bSilence && mLabels != null) {
                    mLabelBreakLayout.setLabels(mLabels.get(mStar));
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the peer's origin and origin id; with no user, the request goes out
                // without them.
                if (mUser != null) {
                    params.put("query_source", mUser.getOriginStr());
                    params.put("query_source_id", mUser.getOriginIdStr());
                }
                return params;
            }
        }, "ovo_grade_labels", bSilence);
    }

    private void requestUserInfo() {
        HttpClient.getInstance().get("https://live.example/user/info", new ApiRequestCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                // Name and avatar keep their current values when the response lacks them, while
                // is_follow falls back to false.
                mUser.name = resp.optString("name", mUser.name);
                mUser.headUrl = resp.optString("avatar", mUser.headUrl);
                mUser.isFollow = resp.optBoolean("is_follow");
                updateFollowUI();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (mUser != null) {
                    params.put("query_source", mUser.getOriginStr());
                    params.put("query_source_id", mUser.getOriginIdStr());
                }
                return params;
            }
        });
    }

    private void showReport() {
        new OvoReportDialog(getContext(), mRoundId, mUser).show();
    }

    private void submit() {
        HttpClient.getInstance().post("https://live.example/v1/onematch/user/mark", new ApiRequestCallback() {
            // Computed once when the callback is built, so the params and the statistic use the
            // labels selected at the moment submit was tapped.
            private final int gradeNum = getGradeNum();

            @Override
            public void onSuccess(JSONObject resp) {
                ToastUtils.Short(R.string.request_committed);
                // Statistics are sent only after the server accepts the mark.
                StatManager.onEvent("1v1_grade", mRoundId, mStar, gradeNum);
                OvoStats.statOvoGrade(mUser, mRoundId, mCallRole, mStar, mLabelBreakLayout.getSelectedLabels());
                dismiss();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("round_id", String.valueOf(mRoundId));
                if (mUser != null) {
                    params.put("to_id", String.valueOf(mUser.getOriginId()));
                    params.put("to_source", String.valueOf(mUser.getOrigin()));
                }
                params.put("score", String.valueOf(mStar));
                // The label bitmask from getGradeNum is sent as the comment value.
                params.put("comment", String.valueOf(gradeNum));
                return params;
            }

            @Override
            public void onPreExecute() {
                // The saving dialog is shown only when the dialog's base context is a
                // BaseActivity; onFinished hides it under the same check.
                if (getBaseContext() instanceof BaseActivity) {
                    ((BaseActivity) getBaseContext()).showSavingDialog();
                }
            }

            @Override
            public void onFinished() {
                if (getBaseContext() instanceof BaseActivity) {
                    ((BaseActivity) getBaseContext()).hideSavingDialog();
                }
            }

            @Override
            public void onFailed(int statusCode, String message) {
                // Shows the server message, or the status code when the message is empty.
                ToastUtils.Short(TextUtils.isEmpty(message) ? String.valueOf(statusCode) : message);
                if (statusCode == -501
                        || statusCode == -502
                        || statusCode == -503
                        || statusCode == -504
                        || statusCode == -531
                ) {
                    // These codes close the dialog; any other failure leaves it open so the user
                    // can submit again.
                    dismiss();
                }
            }
        }, "ovo_grade", true);
    }

    private void updateFollowUI() {
        // Uses mUser as it stands, so initData first shows the constructor's data and
        // requestUserInfo later refreshes it.
        mAvatar.setImageURI(mUser.headUrl);
        mName.setText(mUser.name);
        if (mUser.isFollow()) {
            mFollow.setImageResource(R.drawable.live_ovo_follow);
            mFollow.setOnClickListener(null);
        } else {
            // When not followed, it loads the follow frames from assets, plays them once and holds
            // the last frame; the tap goes through onClick to followAnchor.
            mFollow.setFramesInAssets("ovo_follow");
            mFollow.setOnClickListener(this);
            mFollow.loop(false);
            mFollow.setFillAfter(true);
            mFollow.setImageResource(R.drawable.live_ovo_unfollow);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_ovo_grade_dialog;
    }

    @Override
    protected void initView() {
        AppHelper.addSupportForTransparentStatusBar(findViewById(R.id.container));
        mFollow = findViewById(R.id.fav_follow);
        mAvatar = findViewById(R.id.iv_avatar);
        mName = findViewById(R.id.tv_name);
        mReport = findViewById(R.id.tv_report);
        mTalkTime = findViewById(R.id.tv_talk_time);
        mDiamond = findViewById(R.id.tv_diamond);
        mPayUnit = findViewById(R.id.tv_pay_unit);
        mPayTitle = findViewById(R.id.tv_pay_title);
        mPayDesc = findViewById(R.id.tv_pay_desc);
        mGradeDesc = findViewById(R.id.tv_grade_desc);
        mSubmit = findViewById(R.id.tv_submit);
        mScrollView = findViewById(R.id.scrollView);
        mBottomPart = findViewById(R.id.bottom_part);

        // Order matters: index i must be star i+1 for clickGrade's selection.
        mGradeIVs.add(findViewById(R.id.iv_grade_1));
        mGradeIVs.add(findViewById(R.id.iv_grade_2));
        mGradeIVs.add(findViewById(R.id.iv_grade_3));
        mGradeIVs.add(findViewById(R.id.iv_grade_4));
        mGradeIVs.add(findViewById(R.id.iv_grade_5));
        for (int i = 0; i < NUM_GRADE_STAR; i++) {
            View view = mGradeIVs.get(i);
            view.setOnClickListener(this);
        }
        mLabelBreakLayout = findViewById(R.id.tv_grade_container);
        mLabelBreakLayout.setOnLabelClickListener(this);

        mReport.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        // Starts with submit disabled, since mStar is still 0.
        onLabelClick(null);
    }

    @Override
    protected boolean cancelOutside() {
        // Taps outside the dialog do not close it.
        return false;
    }

    @Override
    protected void initData() {
        if (isAnchor) {
            // For anchors, the description's anchor word is replaced by the user word, both taken
            // from string resources.
            mGradeDesc.setText(mGradeDesc.getText().toString().replace(AppHelper.getString(R.string.live_anchor), AppHelper.getString(R.string.live_user)));
        }
        updateFollowUI();
        requestUserInfo();
        if (!isAnchor) {
            // Prefetches labels silently so the first star click usually finds them already
            // loaded.
            loadLabels(true);
        }
        updateCallData(mCallDuration, mCouponCount, mGiftCount);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.iv_grade_1) {
            clickGrade(1);
        } else if (v.getId() == R.id.iv_grade_2) {
            clickGrade(2);
        } else if (v.getId() == R.id.iv_grade_3) {
            clickGrade(3);
        } else if (v.getId() == R.id.iv_grade_4) {
            clickGrade(4);
        } else if (v.getId() == R.id.iv_grade_5) {
            clickGrade(5);
        } else if (v.getId() == R.id.fav_follow) {
            followAnchor();
        } else if (v.getId() == R.id.tv_report) {
            showReport();
        } else if (v.getId() == R.id.tv_submit) {
            submit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, so the back key never closes the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLabelClick(String label) {
        // The label is ignored; submit is enabled once any star is chosen.
        mSubmit.setEnabled(mStar > 0);
    }

    public void setCallRole(String callRole) {
        this.mCallRole = callRole;
    }

    /**
     * Public so callers can refresh the numbers, but it needs the views found in initView. The
     * large figure is coupons plus gifts; for example, 30 and 20 show "50".
     */
    public void updateCallData(long duration, long couponCount, long giftCount) {
        mTalkTime.setText(TimeUtils.formatDuration(duration));
        mDiamond.setText(String.valueOf(couponCount + giftCount));

        if (isAnchor) {
            mPayUnit.setText(R.string.live_ovo_talk_coupon);
            mPayTitle.setText(R.string.live_ovo_talk_income);
            // For anchors, the consumption template is reworded from diamonds to coupons, then
            // filled with giftCount just like the viewer's version.
            String desc = getContext().getString(R.string.live_ovo_talk_consumption_desc)
                    .replace(getContext().getString(R.string.live_ovo_talk_diamond),
                            getContext().getString(R.string.live_ovo_talk_coupon));
            mPayDesc.setText(String.format(desc, giftCount));
        } else {
            mPayDesc.setText(String.format(getContext().getString(R.string.live_ovo_talk_consumption_desc), giftCount));
        }
    }
}
