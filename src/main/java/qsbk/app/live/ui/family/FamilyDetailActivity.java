/*
 * Shows one family's profile: crest, name, level badge, notice, creator, rank, member count,
 * weekly top members, supported anchors, gathering records and a check-in row. The id and cached
 * details come from intent extras in initData. forceRefresh draws those at once and then starts
 * four independent requests, and each one rewrites its own fields or list and redraws. The three
 * lists are owned here and handed to the adapters, so every change is a mutation followed by
 * notifyDataSetChanged. The viewer's role, the server's button type and the remaining publish
 * count decide which menu, action button and check-in state appear. Quitting, applying, editing
 * and checking in each go back through the same fields and updateUI.
 */
package qsbk.app.live.ui.family;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.BrowseLargeImageActivity;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.R;
import qsbk.app.live.adapter.FamilyAnchorAdapter;
import qsbk.app.live.adapter.FamilyEliteAdapter;
import qsbk.app.live.adapter.FamilyGatherRecordAdapter;
import qsbk.app.live.model.FamilyAnchorData;
import qsbk.app.live.model.FamilyGatherRecordData;
import qsbk.app.live.model.FamilyMemberData;
import qsbk.app.live.widget.family.FamilyCardDialog;
import qsbk.app.live.widget.family.FamilyGatherDialog;
import qsbk.app.live.widget.family.FamilyLevelView;

@Route(path = "/live/family/detail")
public class FamilyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes told apart in onActivityResult: a successful edit reloads the basic info, and
     * a return from the member list may reload the top members.
     */
    private static final int REQUEST_MODIFY = 1001;
    private static final int REQUEST_MEMBER = 1002;
    /**
     * Filled by the router's generated injector, then read again from the intent in initData with
     * 0 as the default.
     */
    @Autowired(name = "familyId")
    public long mFamilyId;
    /**
     * The current line cap of the notice, toggled between 3 and 10 by the arrow and reset to 3 by
     * collapseNotice.
     */
    int mNoticeMaxLines = 3;
    private ImageView mBackIv;
    private ImageView mSettingIv;
    private SimpleDraweeView mAvatarSdv;
    private SimpleDraweeView mAvatarBgSdv;
    private TextView mNameTv;
    private FamilyLevelView mLevelFl;
    private TextView mNoticeTv;
    private SimpleDraweeView mHeadAvatarSdv;
    private TextView mHeadNameTv;
    private TextView mRankNumTv;
    private TextView mMemberNumTv;
    private RecyclerView mGatherRecordRv;
    private RecyclerView mMembersRv;
    private RecyclerView mAnchorsRv;
    private TextView mAllMembersTv;
    private TextView mAllAnchorsTv;
    private ImageView mArrowDownIv;
    private RelativeLayout mAvatarRl;
    private TextView mApplyTv;
    private LinearLayout mApplyLl;
    private SwipeRefreshLayoutBoth mRefreshView;
    private String mFamilyAvatar;
    private String mFamilyName;
    private String mFamilyBadge;
    private String mFamilyNotice;
    private int mFamilyLevel;
    private User mFamilyHead;
    /**
     * Viewer role as the code uses it: 1 opens the creator menu, 2 opens the member menu, and 0
     * hides the settings icon and the check-in row.
     */
    private int mIdentity = 0; // 0: 未加入，1：创建者，2：加入人员
    /**
     * Picks the action bar state in updateUI: 0 hidden, 1 pending and disabled, 2 clickable apply,
     * 3 full and disabled; other values leave the bar hidden.
     */
    private int mButtonType = 0;
    private int mFamilyMembers;
    private int mFamilyRank;
    /**
     * A negative value keeps the bar out of publish mode; 0 or more replaces the apply state with
     * a publish count, and 0 disables it.
     */
    public int mBugleCount = -1;
    private int mBugleTotal = 0;

    /**
     * These lists are passed to the adapters in initData, so they are cleared and refilled in
     * place and never replaced.
     */
    private final List<FamilyMemberData> mFamilyElites = new ArrayList<>();
    private final List<FamilyAnchorData> mFamilyAnchors = new ArrayList<>();
    private final List<FamilyGatherRecordData> mFamilyRecords = new ArrayList<>();
    private FamilyEliteAdapter mEliteAdapter;
    private FamilyAnchorAdapter mAnchorAdapter;
    private FamilyGatherRecordAdapter mGatherAdapter;
    private ImageView mArrowIv;
    private ImageView mArrow2Iv;
    private TextView mCardNumTv;
    private TextView mCardTv;
    private int mCardNum;
    private int mDays;
    /**
     * 0 makes the check-in button clickable; any other value shows the consecutive-day text
     * instead.
     */
    private int mHasCard;
    private RelativeLayout mCardRl;

    /**
     * Posted to the notice view so the resize runs after the text has been laid out and its line
     * count is current.
     */
    private void adjustHeadAvatar(int lines) {
        mNoticeTv.post(() -> adjustNoticeHeight(lines));
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is made transparent, which fits the transparent status bar
        // requested above.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Sends a join request; on err 0 the button turns into a disabled pending state so it cannot
     * be sent twice, otherwise only a failure toast is shown.
     */
    private void applyFamily() {
        HttpClient.getInstance().post("https://api.example/v1/family/enter/request", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("family_id", "" + mFamilyId);
                params.put("source", UserInfoHelper.getUserOriginStr());
                params.put("source_id", UserInfoHelper.getUserIdStr());
                return params;
            }

            @Override
            public void onSuccess(JSONObject object) {
                int err = object.optInt("err");
                if (err == 0) {
                    ToastUtils.Long(R.string.family_apply_success);
                    mApplyTv.setText(R.string.family_applying);
                    mApplyTv.setClickable(false);
                    mApplyTv.setEnabled(false);
                } else
                    ToastUtils.Long(R.string.family_apply_fail);
            }
        });
    }

    private void adjustNoticeHeight(int lines) {
        int realLines = Math.min(mNoticeTv.getLineCount(), lines);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAvatarRl.getLayoutParams();
        params.height = DisplayUtils.dp2Px(209) + mNoticeTv.getLineHeight() * realLines;
        mAvatarRl.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mNoticeTv.getLayoutParams();
        params1.height = realLines * mNoticeTv.getLineHeight();
        mNoticeTv.setLayoutParams(params1);
        mNoticeTv.invalidate();
    }

    /**
     * Only a pull from the top reloads; a pull from the bottom just stops the spinner, since
     * nothing on this screen pages.
     */
    private void handleRefreshDirection(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
        if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP)
            forceRefresh();
        else
            mRefreshView.setRefreshing(false);
    }

    /**
     * Opens the edit screen prefilled with the current details; a RESULT_OK return triggers
     * requestBasicFamilyInfo in onActivityResult.
     */
    private void editFamily() {
        Intent intent = new Intent(this, FamilyCreateActivity.class);
        intent.putExtra("familyId", mFamilyId);
        intent.putExtra("familyAvatar", mFamilyAvatar);
        intent.putExtra("familyName", mFamilyName);
        intent.putExtra("familyBadge", mFamilyBadge);
        intent.putExtra("familyNotice", mFamilyNotice);
        startActivityForResult(intent, REQUEST_MODIFY);
    }

    /**
     * updateUI runs first so values from the intent or the last response show at once. The four
     * requests do not depend on each other and may finish in any order.
     */
    private void forceRefresh() {
        updateUI();
        requestBasicFamilyInfo();
        requestFamilyMembers();
        requestFamilyAnchors();
        requestGatherRecord();
    }

    /**
     * The old line count is read before the 3-line cap is applied, so a value above 3 means the
     * text overflows and the expand arrow is needed. At 3 lines or fewer the arrow is made
     * invisible but still takes up its space.
     */
    private void collapseNotice() {
        int old = mNoticeTv.getLineCount();
        mNoticeTv.setMaxLines(3);
        mNoticeTv.setText(mFamilyNotice);
        mNoticeMaxLines = 3;
        if (old > 3) {
            mArrowDownIv.setVisibility(View.VISIBLE);
            mArrowDownIv.setImageResource(R.drawable.ic_arrow_down);
            adjustHeadAvatar(3);
        } else {
            mArrowDownIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks the viewer in. On success it stores the new check-in count, streak and member count,
     * and sets mHasCard to 1 so updateUI swaps the button for the streak text. A dialog shows the
     * returned experience value.
     */
    private void getExpr() {
        HttpClient.getInstance().get("https://api.example/family/member/checkin", new RequestCallback() {

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                int expr = response.getSimpleDataInt("expr");
                mCardNum = response.getSimpleDataInt("checkin_count");
                mDays = response.getSimpleDataInt("stay_checkin_count");
                mFamilyMembers = response.getSimpleDataInt("member_count");
                mHasCard = 1;
                FamilyCardDialog dialog = new FamilyCardDialog(FamilyDetailActivity.this, expr);
                dialog.show();

                updateUI();
            }
        });
    }

    private void dismissAndEditFamily(PopupWindow p, View v) {
        p.dismiss();
        editFamily();
    }

    /**
     * Puts four placeholder entries into each list so the rows keep their size before data
     * arrives; each list holds one shared empty instance four times, and the request callbacks
     * clear them.
     */
    private void initMemberAndAnchor() {
        FamilyAnchorData anchor = new FamilyAnchorData();
        mFamilyAnchors.add(anchor);
        mFamilyAnchors.add(anchor);
        mFamilyAnchors.add(anchor);
        mFamilyAnchors.add(anchor);
        mAnchorAdapter.notifyDataSetChanged();
        FamilyMemberData elite = new FamilyMemberData();
        mFamilyElites.add(elite);
        mFamilyElites.add(elite);
        mFamilyElites.add(elite);
        mFamilyElites.add(elite);
        mEliteAdapter.notifyDataSetChanged();
    }

    /**
     * Posted so collapseNotice reads the line count only after the new text has been measured.
     */
    private void initNoticeText() {
        mNoticeTv.post(() -> collapseNotice());
    }

    private void dismissAndShowCreatorQuit(PopupWindow p, View v) {
        p.dismiss();
        showCreatorQuitDialog();
    }

    /**
     * An empty or null avatar skips the blur load and leaves the previous background in place.
     */
    private void loadBlurAvatarBackground(String avatar) {
        if (!TextUtils.isEmpty(avatar)) {
            AppHelper.getInstance().getImageProvider().loadBlurImage(mAvatarBgSdv, avatar, 5, 20);
        }
    }

    private void dismissAndShowQuitConfirm(PopupWindow p, View v) {
        p.dismiss();
        showQuitConfirmDialog();
    }

    /**
     * This activity is passed to the dialog as well as the context, which lets it reach back here,
     * for example through updateBugleCount.
     */
    private void publishFamily() {
        FamilyGatherDialog dialog = new FamilyGatherDialog(this, this);
        dialog.show();
    }

    private void onHeadAvatarClick(View v) {
        AppHelper.getInstance().getUserInfoProvider().toUserPage(FamilyDetailActivity.this, mFamilyHead);
    }

    /**
     * On err 0 it clears familyInfo on the cached user, stores the user again so other screens see
     * the change, and closes this screen unless it is already finishing.
     */
    private void quit() {
        HttpClient.getInstance().post("https://api.example/v1/family/exit", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("family_id", "" + mFamilyId);
                params.put("source", UserInfoHelper.getUserOriginStr());
                params.put("source_id", UserInfoHelper.getUserIdStr());
                return params;
            }

            @Override
            public void onSuccess(JSONObject object) {
                int err = object.optInt("err");
                if (err == 0) {
                    ToastUtils.Long(R.string.family_quit_success);
                    User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                    if (user != null) {
                        user.familyInfo = null;
                        AppHelper.getInstance().getUserInfoProvider().setUser(user);
                    }
                    if (!isFinishing())
                        finish();
                } else
                    ToastUtils.Long(R.string.family_quit_fail);
            }
        });
    }

    /**
     * With no family id or no login, no request is sent and only the spinner stops. The other
     * three requests in forceRefresh still run.
     */
    private void requestBasicFamilyInfo() {
        if (mFamilyId == 0 || !AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            mRefreshView.setRefreshing(false);
            return;
        }
        HttpClient.getInstance().get("https://api.example/v1/family/detail", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source", UserInfoHelper.getUserOriginStr());
                params.put("source_id", UserInfoHelper.getUserIdStr());
                params.put("family_id", "" + mFamilyId);
                return params;
            }

            @Override
            public void onFailed(int err, String msg) {
                // This one error code closes the screen; every other failure leaves it open with
                // the old data.
                if (err == -1913) {
                    finish();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or failure, so the spinner always stops.
                mRefreshView.setRefreshing(false);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mFamilyName = response.getSimpleDataStr("family_name");
                mFamilyBadge = response.getSimpleDataStr("family_badge");
                mFamilyNotice = response.getSimpleDataStr("family_notice");
                // An empty notice is replaced by a placeholder string so the header never shows a
                // blank notice.
                if (TextUtils.isEmpty(mFamilyNotice)) {
                    mFamilyNotice = getString(R.string.family_notice_empty);
                }
                mFamilyAvatar = response.getSimpleDataStr("family_crest_url");
                // The creator is parsed from the "creator" object into a User, which updateUI uses
                // for the head avatar, the head name and their click targets.
                mFamilyHead = BaseResponseExKt.getResponse(response, "creator", new TypeToken<User>() {
                });
                mIdentity = response.getSimpleDataInt("identity");
                mButtonType = response.getSimpleDataInt("button_type");
                mFamilyMembers = response.getSimpleDataInt("member_count");
                mFamilyRank = response.getSimpleDataInt("rank");
                mBugleCount = response.getSimpleDataInt("bugle_count");
                mBugleTotal = response.getSimpleDataInt("bugle_total");
                // Check-in values come from the "checked_in", "checkedin_count" and
                // "stay_checkedin_count" keys, while the check-in response in getExpr uses
                // "checkin_count" and "stay_checkin_count".
                mHasCard = response.getSimpleDataInt("checked_in");
                mCardNum = response.getSimpleDataInt("checkedin_count");
                mDays = response.getSimpleDataInt("stay_checkedin_count");
                mFamilyLevel = response.getSimpleDataInt("fl");
                updateUI();
            }
        });
    }

    /**
     * Loads up to 5 supported anchors from page 1 and pads the list to at least 4 entries.
     */
    private void requestFamilyAnchors() {
        HttpClient.getInstance().get("https://api.example/family/support/list", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("familyid", "" + mFamilyId);
                params.put("page", "1");
                params.put("count", "5");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mFamilyAnchors.clear();
                List<FamilyAnchorData> raw = BaseResponseExKt.getListResponse(response, "msg", new TypeToken<List<FamilyAnchorData>>() {
                });
                if (raw != null) {
                    for (FamilyAnchorData anchor : raw) {
                        // Each avatar is built by looking up the anchor's template key in the
                        // response's top-level "t" object and replacing "$" with the anchor's
                        // avatar value; for example the pattern "img/$/s" with avatar "x1" becomes
                        // "img/x1/s".
                        anchor.avatar = response.parent.optJSONObject("t").optString(anchor.template).replace("$", anchor.avatar);
                    }
                    mFamilyAnchors.addAll(raw);
                }
                // Pads with empty entries up to 4: two results give two placeholders, and five
                // results get none.
                for (int i = mFamilyAnchors.size(); i < 4; i++) {
                    mFamilyAnchors.add(new FamilyAnchorData());
                }
                mAnchorAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads up to 5 members of the weekly ranking from page 1, using the same avatar template rule
     * and padding to 4 as the anchor list.
     */
    private void requestFamilyMembers() {
        HttpClient.getInstance().get("https://api.example/family/member/week/rank", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("familyid", "" + mFamilyId);
                params.put("page", "1");
                params.put("count", "5");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mFamilyElites.clear();
                List<FamilyMemberData> raw = BaseResponseExKt.getListResponse(response, "m", new TypeToken<List<FamilyMemberData>>() {
                });
                // The entries are added before their avatars are rewritten; the list holds the
                // same objects, so the rewrite below still shows in the adapter.
                if (raw != null)
                    mFamilyElites.addAll(raw);
                if (raw != null) {
                    for (FamilyMemberData elite : raw) {
                        elite.avatar = response.parent.optJSONObject("t").optString(elite.template).replace("$", elite.avatar);
                    }
                }
                for (int i = mFamilyElites.size(); i < 4; i++) {
                    mFamilyElites.add(new FamilyMemberData());
                }
                mEliteAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the gathering records with page-less results and does not pad them, so an empty or
     * missing list leaves the section empty.
     */
    private void requestGatherRecord() {
        HttpClient.getInstance().get("https://api.example/family/gather/record", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("familyid", "" + mFamilyId);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mFamilyRecords.clear();
                List<FamilyGatherRecordData> raw = BaseResponseExKt.getListResponse(response, "g", new TypeToken<List<FamilyGatherRecordData>>() {
                });
                if (raw != null)
                    mFamilyRecords.addAll(raw);
                mGatherAdapter.notifyDataSetChanged();
                mAllAnchorsTv.requestLayout();
            }
        });
    }

    private void onHeadNameClick(View v) {
        AppHelper.getInstance().getUserInfoProvider().toUserPage(FamilyDetailActivity.this, mFamilyHead);
    }

    /**
     * Creator popup with quit and edit entries, anchored below the tapped settings icon.
     */
    private void showCreatorMenu(View v) {
        @SuppressLint("InflateParams") View popupView = View.inflate(this, R.layout.popup_window_family_detail_creator, null);
        final PopupWindow p = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        p.setTouchable(true);
        p.setOutsideTouchable(true);
        p.setBackgroundDrawable(new ColorDrawable(0));

        // The content is made focusable so its key listener gets the menu key. The first
        // press-down of that key closes the popup and consumes the event, and all other keys pass
        // through.
        p.getContentView().setFocusableInTouchMode(true);
        p.getContentView().setFocusable(true);
        p.getContentView().setOnKeyListener((v1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (p != null && p.isShowing()) {
                    p.dismiss();
                }
                return true;
            } else {
                return false;
            }
        });

        final TextView quit = popupView.findViewById(R.id.tv_quit);
        quit.setText(R.string.family_quit);
        quit.setOnClickListener(view -> dismissAndShowCreatorQuit(p, view));

        final TextView edit = popupView.findViewById(R.id.tv_edit);
        edit.setOnClickListener(v1 -> dismissAndEditFamily(p, v1));
        showPopupWindow(p, v);
    }

    /**
     * The message depends on the member count: one string when the creator is the only member,
     * another otherwise. Confirming calls quit before the dialog's own dismissal.
     */
    private void showCreatorQuitDialog() {
        DialogBuilder.ActionDialogBuilder dialogBuilder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                quit();
                super.onPositiveActionClicked(fragment);
            }
        };
        dialogBuilder.message(mFamilyMembers == 1 ? getString(R.string.family_quit_dismiss) : getString(R.string.family_quit_assign))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, dialogBuilder);
    }

    /**
     * Member popup, which has only the quit entry; it uses the same focus and menu-key handling as
     * the creator popup.
     */
    private void showMemberMenu(View v) {
        @SuppressLint("InflateParams") View popupView = View.inflate(this, R.layout.popup_window_family_detail, null);
        final PopupWindow p = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        p.setTouchable(true);
        p.setOutsideTouchable(true);
        p.setBackgroundDrawable(new ColorDrawable(0));

        p.getContentView().setFocusableInTouchMode(true);
        p.getContentView().setFocusable(true);
        p.getContentView().setOnKeyListener((v1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (p != null && p.isShowing()) {
                    p.dismiss();
                }
                return true;
            } else {
                return false;
            }
        });

        final TextView quit = popupView.findViewById(R.id.tv_quit);
        quit.setText(R.string.family_quit);
        quit.setOnClickListener(view -> dismissAndShowQuitConfirm(p, view));

        showPopupWindow(p, v);
    }

    /**
     * Skips showing a popup that is already visible, so repeated taps do not stack windows.
     */
    private void showPopupWindow(PopupWindow p, View v) {
        if (p != null && !p.isShowing()) {
            p.showAsDropDown(v, 0, 0);
        }
    }

    /**
     * Confirming calls the same exit request the creator uses; only the message differs.
     */
    private void showQuitConfirmDialog() {
        DialogBuilder.ActionDialogBuilder dialogBuilder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                quit();
                super.onPositiveActionClicked(fragment);
            }
        };
        dialogBuilder.message(getString(R.string.family_quit_confirm))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, dialogBuilder);
    }

    private void onApplyClick(View view) {
        applyFamily();
    }

    /**
     * Redraws the whole screen from the fields, so every request callback and state change ends
     * here. Listeners are set again on each call and replace the previous ones.
     */
    @SuppressLint("SetTextI18n")
    private void updateUI() {
        if (mFamilyHead != null) {
            mHeadAvatarSdv.setImageURI(mFamilyHead.headUrl);
            mHeadNameTv.setText(mFamilyHead.name);
            mHeadAvatarSdv.setOnClickListener(v1 -> onHeadAvatarClick(v1));
            mHeadNameTv.setOnClickListener(view -> onHeadNameClick(view));
        }
        // Roles 1 and 2 show the same icon; the difference is only which menu onClick opens.
        if (mIdentity == 1) {
            mSettingIv.setVisibility(View.VISIBLE);
            mSettingIv.setImageResource(R.drawable.family_more);
        } else if (mIdentity == 2) {
            mSettingIv.setVisibility(View.VISIBLE);
            mSettingIv.setImageResource(R.drawable.family_more);
        } else {
            mSettingIv.setVisibility(View.GONE);
        }
        // The check-in row is only for viewers with a role; role 0 hides it.
        mCardRl.setVisibility(mIdentity == 0 ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(mFamilyAvatar)) {
            mAvatarSdv.setImageURI(Uri.parse(mFamilyAvatar));
        }
        loadBlurAvatarBackground(mFamilyAvatar);
        mNameTv.setText(mFamilyName);
        mNoticeTv.setText(mFamilyNotice);
        // The notice is set here and again inside collapseNotice; the posted call re-measures it
        // and resets the cap to 3 after every redraw.
        initNoticeText();
        // The member count is shown against a fixed 20, so 7 members read "7/20".
        mMemberNumTv.setText(mFamilyMembers + "/20");
        if (mFamilyRank > 0) {
            // A rank of 0 or below shows the no-rank string; 5 fills the rank string with "5".
            mRankNumTv.setText(getString(R.string.family_rank, "" + mFamilyRank));
        } else {
            mRankNumTv.setText(R.string.family_no_rank);
        }

        // Hidden first so the default branch and unknown button types leave the bar hidden.
        mApplyLl.setVisibility(View.GONE);
        switch (mButtonType) {
            case 0:
                mApplyLl.setVisibility(View.GONE);
                break;
            case 1:
                mApplyLl.setVisibility(View.VISIBLE);
                mApplyTv.setText(R.string.family_applying);
                mApplyTv.setClickable(false);
                mApplyTv.setEnabled(false);
                break;
            case 2:
                mApplyLl.setVisibility(View.VISIBLE);
                mApplyTv.setText(R.string.family_apply);
                mApplyTv.setEnabled(true);
                mApplyTv.setOnClickListener(v -> onApplyClick(v));
                break;
            case 3:
                mApplyLl.setVisibility(View.VISIBLE);
                mApplyTv.setText(R.string.family_apply_full);
                mApplyTv.setClickable(false);
                mApplyTv.setEnabled(false);
                break;
            default:
                break;
        }
        // Publish mode runs after the switch and overrides it: with a count of 2 and a total of 3
        // the bar is shown with both numbers. Pressing it opens the gather dialog, and a count of
        // 0 disables it.
        if (mBugleCount >= 0) {
            mApplyLl.setVisibility(View.VISIBLE);
            mApplyTv.setText(getString(R.string.family_detail_publish, "" + mBugleCount, "" + mBugleTotal));
            if (mBugleCount == 0) {
                mApplyTv.setEnabled(false);
                mApplyTv.setClickable(false);
            } else {
                mApplyTv.setEnabled(true);
                mApplyTv.setOnClickListener(v -> onPublishClick(v));
            }
        }

        // Shows check-ins over members, such as "2/7" for 2 check-ins among 7 members.
        mCardNumTv.setText(mCardNum + "/" + mFamilyMembers);
        // Not checked in: an accent circle button that runs the check-in request. Checked in: the
        // streak text in content colour, with no background and not clickable.
        if (mHasCard == 0) {
            mCardTv.setText(R.string.family_card_exp);
            mCardTv.setTextColor(ContextCompat.getColor(this, R.color.white));
            mCardTv.setBackgroundResource(R.drawable.bg_accent_circle);
            mCardTv.setOnClickListener(v -> onCardClick(v));
        } else {
            mCardTv.setText(getString(R.string.family_card_exp_days, "" + mDays));
            mCardTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_content));
            mCardTv.setBackground(null);
            mCardTv.setClickable(false);
        }
        // The level view appears only when a badge string exists and takes both the level and the
        // badge.
        if (!TextUtils.isEmpty(mFamilyBadge)) {
            mLevelFl.setVisibility(View.VISIBLE);
            mLevelFl.setLevelAndName(mFamilyLevel, mFamilyBadge);
        } else {
            mLevelFl.setVisibility(View.GONE);
        }
    }

    private void onPublishClick(View view) {
        publishFamily();
    }

    private void onCardClick(View v) {
        getExpr();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_detail;
    }

    @Override
    protected void initData() {
        // Lets the router write mFamilyId through the generated injector before the intent is read
        // again below.
        ARouter.getInstance().inject(this);

        Intent intent = getIntent();
        if (intent != null) {
            mFamilyId = intent.getLongExtra("familyId", 0);
            mFamilyAvatar = intent.getStringExtra("familyAvatar");
            mFamilyName = intent.getStringExtra("familyName");
            mFamilyBadge = intent.getStringExtra("familyBadge");
            mFamilyNotice = intent.getStringExtra("familyNotice");
            if (TextUtils.isEmpty(mFamilyNotice)) {
                mFamilyNotice = getString(R.string.family_notice_empty);
            }
            // The creator can come from the intent as a serialized User, so the header can be
            // drawn before the server answers.
            mFamilyHead = (User) intent.getSerializableExtra("familyHead");
            // Until the detail response arrives, a viewer who is the creator is treated as role 1
            // with one member; everyone else starts at role 0 with zero members.
            mIdentity = mFamilyHead != null && mFamilyHead.isMe() ? 1 : 0;
            mFamilyMembers = mFamilyHead != null && mFamilyHead.isMe() ? 1 : 0;
        }

        // Each list gets its own layout manager, since a RecyclerView needs a separate one;
        // members and anchors scroll sideways and the records scroll vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mEliteAdapter = new FamilyEliteAdapter(this, mFamilyElites);
        mMembersRv.setLayoutManager(linearLayoutManager);
        mMembersRv.setAdapter(mEliteAdapter);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mAnchorAdapter = new FamilyAnchorAdapter(this, mFamilyAnchors);
        mAnchorsRv.setLayoutManager(layoutManager2);
        mAnchorsRv.setAdapter(mAnchorAdapter);

        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mGatherAdapter = new FamilyGatherRecordAdapter(this, mFamilyRecords);
        mGatherRecordRv.setLayoutManager(layoutManager3);
        mGatherRecordRv.setAdapter(mGatherAdapter);

        // These views go to onClick below. The head avatar and the check-in button are given their
        // own listeners again once updateUI has data.
        mAvatarSdv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mSettingIv.setOnClickListener(this);
        mHeadAvatarSdv.setOnClickListener(this);
        mAllMembersTv.setOnClickListener(this);
        mAllAnchorsTv.setOnClickListener(this);
        mArrowDownIv.setOnClickListener(this);
        mArrowIv.setOnClickListener(this);
        mArrow2Iv.setOnClickListener(this);
        mCardTv.setOnClickListener(this);

        // Placeholders are added after the adapters exist, because the method notifies them.
        initMemberAndAnchor();

        // The listener is set before the first load, so pulls during that load are handled the
        // same way.
        mRefreshView.setOnRefreshListener(direction -> handleRefreshDirection(direction));
        forceRefresh();
    }

    @Override
    protected void initView() {
        mBackIv = findViewById(R.id.iv_back);
        mSettingIv = findViewById(R.id.iv_setting);
        mAvatarSdv = findViewById(R.id.iv_family_avatar);
        mAvatarBgSdv = findViewById(R.id.iv_family_avatar_bg);
        mNameTv = findViewById(R.id.tv_family_name);
        mLevelFl = findViewById(R.id.fl_level);
        mNoticeTv = findViewById(R.id.tv_notice);
        mHeadAvatarSdv = findViewById(R.id.iv_head_avatar);
        mHeadNameTv = findViewById(R.id.tv_head_name);
        mRankNumTv = findViewById(R.id.tv_rank);
        mMemberNumTv = findViewById(R.id.tv_member_num);
        mGatherRecordRv = findViewById(R.id.rv_gather_record);
        mMembersRv = findViewById(R.id.rv_members);
        mAnchorsRv = findViewById(R.id.rv_anchors);
        mAllMembersTv = findViewById(R.id.tv_all_members);
        mAllAnchorsTv = findViewById(R.id.tv_all_anchors);
        mArrowDownIv = findViewById(R.id.iv_arrow_down);
        mAvatarRl = findViewById(R.id.rl_avatar);
        mApplyTv = findViewById(R.id.tv_apply);
        mApplyLl = findViewById(R.id.ll_apply);
        mRefreshView = findViewById(R.id.refresher);
        mArrowIv = findViewById(R.id.iv_arrow);
        mArrow2Iv = findViewById(R.id.iv_arrow2);
        mCardNumTv = findViewById(R.id.tv_card_num);
        mCardTv = findViewById(R.id.tv_card_hist);
        mCardRl = findViewById(R.id.rl_card);
        // The row is hidden while the role is still 0; updateUI sets it again once the role is
        // known.
        mCardRl.setVisibility(mIdentity == 0 ? View.GONE : View.VISIBLE);

        // Moves the back and settings icons down below the transparent status bar.
        AppHelper.addSupportForTransparentStatusBarMargin(mBackIv);
        AppHelper.addSupportForTransparentStatusBarMargin(mSettingIv);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MODIFY && resultCode == RESULT_OK) {
            requestBasicFamilyInfo();
        } else if (requestCode == REQUEST_MEMBER) {
            // The member list is reloaded, whatever the result code, only when the family's
            // creator is the signed-in user, matched by both origin and id.
            if (mFamilyHead != null && mFamilyHead.getOrigin() == UserInfoHelper.getUserOrigin() && mFamilyHead.getOriginId() == UserInfoHelper.getUserId()) {
                requestFamilyMembers();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // View ids are compared as long values against the R.id constants, so the chain of ifs
        // works like a switch.
        long id = v.getId();
        if (id == R.id.iv_family_avatar) {
            Intent browse = new Intent(this, BrowseLargeImageActivity.class);
            browse.putExtra("url", mFamilyAvatar);
            startActivity(browse);
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_setting) {
            // Role 0 opens no menu; the icon is hidden for that role anyway.
            if (mIdentity == 1)
                showCreatorMenu(v);
            else if (mIdentity == 2)
                showMemberMenu(v);
        } else if (id == R.id.tv_all_members || id == R.id.iv_arrow) {
            Intent intent = new Intent(this, FamilyMemberActivity.class);
            intent.putExtra("familyId", mFamilyId);
            intent.putExtra("identity", mIdentity);
            startActivityForResult(intent, REQUEST_MEMBER);
        } else if (id == R.id.tv_all_anchors || id == R.id.iv_arrow2) {
            Intent intent = new Intent(this, FamilyAnchorActivity.class);
            intent.putExtra("familyId", mFamilyId);
            startActivity(intent);
        } else if (id == R.id.iv_arrow_down) {
            // Toggles between a cap of 3 and 10 lines and swaps the arrow image. The text is set
            // again so the new cap takes effect, and the header resize is posted for after layout.
            if (mNoticeMaxLines == 3) {
                mNoticeTv.setMaxLines(10);
                mNoticeMaxLines = 10;
                mNoticeTv.setText(mFamilyNotice);
                mArrowDownIv.setImageResource(R.drawable.ic_arrow_up);
            } else {
                mNoticeTv.setMaxLines(3);
                mNoticeMaxLines = 3;
                mNoticeTv.setText(mFamilyNotice);
                mArrowDownIv.setImageResource(R.drawable.ic_arrow_down);
            }
            adjustHeadAvatar(mNoticeMaxLines);
        }
    }

    /**
     * Lets callers update the remaining publish count and redraw, with the gathering records. A
     * value of 0 or more also switches the bar to publish mode.
     */
    public void updateBugleCount(int count) {
        // Stored before the redraw so updateUI sees the new count; 0 turns the bar into a disabled
        // publish state.
        mBugleCount = count;
        updateUI();
        requestGatherRecord();
    }
}
