/*
 * Shows a level-up notice as a dialog-style activity over a transparent window, with the level as
 * "LV.n", an optional message and a confirm button that closes it. Callers start it through
 * launch, which passes the level and message as extras. Entry uses a roll-up animation and exit a
 * roll-down.
 */
package qsbk.app.live.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

public class UserLevelUpActivity extends BaseActivity {

    public int level;
    public String msg;
    public TextView levelTv;
    public TextView confirm;
    public TextView msgTv;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen; the entry animation is
     * applied only for an Activity, because overridePendingTransition is an Activity method.
     */
    public static void launch(Context context, int level, String msg) {
        Intent intent = new Intent(context, UserLevelUpActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("msg", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_level_up;
    }

    @Override
    protected void initData() {
        // do nothing
    }

    @Override
    protected void initView() {
        // A missing level extra defaults to 0.
        level = getIntent().getIntExtra("level", 0);
        msg = getIntent().getStringExtra("msg");

        // A level of zero or less requests finish, for example launch(context, 0, msg).
        if (level <= 0) {
            finish();
        }

        levelTv = findViewById(R.id.level_tv);
        confirm = findViewById(R.id.confirm);
        msgTv = findViewById(R.id.msg_tv);
        levelTv.setText("LV." + level);
        // With an empty or null message, msg_tv keeps the text from the layout.
        if (!TextUtils.isEmpty(msg)) {
            msgTv.setText(msg);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish, so the confirm button and any other finish
        // call both roll the screen down.
        overridePendingTransition(R.anim.still_when_up, R.anim.roll_down);
    }
}
