/*
 * Hosts the store screen, reached by the "/live/store" route or the static launch helpers. It
 * reads the opening tab from the intent and styles the header with a "my bag" action that opens
 * BagActivity. It then adds a MarketContainerFragment opened at that tab, and each resume logs a
 * store page visit event.
 */
package qsbk.app.live.ui.bag;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import app.core.stat.StatLogger;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

@Route(path = "/live/store")
public class MarketActivity extends BaseActivity {
    /**
     * Stays 0 unless the intent carries a "tab" extra. Neither launch helper puts one.
     */
    @Autowired(name = "tab")
    public int mSelectedTab;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MarketActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_market;
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23 (M).
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        // Injection has to happen before the fragment is created below, because newInstance
        // receives mSelectedTab.
        ARouter.getInstance().inject(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setTitle(getString(R.string.market));

        setUp();

        findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.market_background_color));
        findViewById(R.id.header_divider).setVisibility(View.GONE);
        TextView tvAction = findViewById(R.id.tv_action);
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText(R.string.my_bag);
        tvAction.setTextColor(ContextCompat.getColor(this, R.color.text_color_content));
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                BagActivity.launch(getActivity());
            }
        });

        // Adds the fragment only when the container is empty, so a recreated activity with
        // restored fragments does not stack a second copy. commitAllowingStateLoss avoids the
        // exception thrown after state has been saved.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, MarketContainerFragment.newInstance(mSelectedTab)).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window background transparent once the activity is created.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatLogger.onEvent("mobile_store_page_visit");
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.market_background_color;
    }

    /**
     * A null activity is ignored. The result code comes back to the caller's onActivityResult.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MarketActivity.class), requestCode);
        }
    }
}
