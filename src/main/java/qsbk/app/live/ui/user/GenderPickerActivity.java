/*
 * Shows a gender choice over a transparent window, pre-selects the current user's gender and lets
 * the user switch between male and female before confirming. The icon and the label of each gender
 * always share the same selected state, and the male icon alone decides whether "m" or "f" is
 * used. When the screen is launched with a "from" extra, the choice goes back to the caller as a
 * result. Otherwise it is posted to the profile endpoint, written into the cached user on success,
 * and an optional "next" route is opened. Stat events are logged for show, cancel and confirm.
 */
package qsbk.app.live.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestBuilder;
import app.core.stat.StatLogger;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.stat.LiveStat;

@Route(path = "/live/gender/picker")
public class GenderPickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * initData reads these fields, so it depends on initView having assigned them first.
     */
    public View ivGenderMale;
    public View tvGenderMale;
    public View ivGenderFemale;
    public View tvGenderFemale;

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that every exit path, including the result path, uses the
        // scale-out animation.
        overridePendingTransition(R.anim.still_when_down, R.anim.anim_scale_out);
    }

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_gender_picker_activity;
    }

    @Override
    protected void initData() {
        // A null user, or one that is neither man nor female, leaves both genders unselected, so
        // the positive button only shows a toast until one is tapped.
        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        if (user != null) {
            if (user.isMan()) {
                ivGenderMale.setSelected(true);
                tvGenderMale.setSelected(true);
            } else if (user.isFemale()) {
                ivGenderFemale.setSelected(true);
                tvGenderFemale.setSelected(true);
            }
        }

        StatLogger.onEvent("ChooseSex", "userAction", "show");
    }

    @Override
    protected void initView() {
        ivGenderMale = findViewById(R.id.iv_gender_male);
        tvGenderMale = findViewById(R.id.tv_gender_male);
        ivGenderFemale = findViewById(R.id.iv_gender_female);
        tvGenderFemale = findViewById(R.id.tv_gender_female);
        ivGenderMale.setOnClickListener(this);
        tvGenderMale.setOnClickListener(this);
        ivGenderFemale.setOnClickListener(this);
        tvGenderFemale.setOnClickListener(this);
        findViewById(R.id.negative).setOnClickListener(this);
        findViewById(R.id.positive).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        // Icon and label are two click targets for the same choice; all four views are set so that
        // exactly one gender stays highlighted.
        if (id == R.id.iv_gender_male || id == R.id.tv_gender_male) {
            ivGenderMale.setSelected(true);
            tvGenderMale.setSelected(true);
            ivGenderFemale.setSelected(false);
            tvGenderFemale.setSelected(false);
        } else if (id == R.id.iv_gender_female || id == R.id.tv_gender_female) {
            ivGenderMale.setSelected(false);
            tvGenderMale.setSelected(false);
            ivGenderFemale.setSelected(true);
            tvGenderFemale.setSelected(true);
        } else if (id == R.id.negative) {
            StatLogger.onEvent("ChooseSex", "userAction", "cancel");
            ivGenderMale.setEnabled(false);
            finish();
        } else if (id == R.id.positive) {
            if (!ivGenderMale.isSelected() && !ivGenderFemale.isSelected()) {
                ToastUtils.Short("请选择性别");
            } else {
                // Selections are exclusive here, so a male icon that is not selected means female.
                String gender = ivGenderMale.isSelected() ? "m" : "f";
                StatLogger.onEvent("ChooseSex", "userAction", "click");
                LiveStat.statGenderChoose(ivGenderMale.isSelected());
                // A non-empty from extra means the caller handles the choice: gender, from and pos
                // (default 0) are returned in the result Intent and no request is sent.
                String from = getIntent().getStringExtra("from");
                if (!TextUtils.isEmpty(from)) {
                    Intent data = new Intent();
                    data.putExtra("content", gender);
                    data.putExtra("from", getIntent().getStringExtra("from"));
                    data.putExtra("pos", getIntent().getIntExtra("pos", 0));
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // The saving dialog stays up until the onFinished callback hides it.
                    showSavingDialog();
                    String content = gender;
                    RequestBuilder.url("https://api.example/v1/user/modify")
                            .method(Request.Method.POST)
                            .lifecycle(this)
                            .param("gender", gender)
                            .onFinished(new RequestBuilder.FinishConsumer() {
                                @Override
                                public void call() {
                                    hideSavingDialog();
                                }
                            })
                            .onSuccess(new RequestBuilder.JsonConsumer() {
                                @Override
                                public void call(JSONObject result) {
                                    ToastUtils.Short(R.string.request_committed);
                                    // The cached user's gender is overwritten with the sent value,
                                    // so code that reads the provider sees it without fetching
                                    // again.
                                    AppHelper.getInstance().getUserInfoProvider().getUser().gender = content;
                                    // next is an ARouter path opened after saving, with type 1,
                                    // the incoming data extra passed through, and from falling
                                    // back to livelist when next_from is empty.
                                    String next = getIntent().getStringExtra("next");
                                    if (!TextUtils.isEmpty(next)) {
                                        String nextFrom = getIntent().getStringExtra("next_from");
                                        if (TextUtils.isEmpty(nextFrom)) {
                                            nextFrom = "livelist";
                                        }
                                        ARouter.getInstance()
                                                .build(next)
                                                .withInt("type", 1)
                                                .withSerializable("data",getIntent().getSerializableExtra("data"))
                                                .withString("from", nextFrom)
                                                .withTransition(R.anim.roll_up, R.anim.still_when_down).navigation();
                                    }

                                    // RESULT_OK with no data is what separates the saved path from
                                    // the from path, which returns its data.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).request();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the picker layout sit over the previous screen.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * The back key is ignored, so the screen closes only through the negative or positive button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returns to the screen are counted as well, unlike the show
        // event that initData logs.
        LiveStat.statGenderDialog();
    }
}
