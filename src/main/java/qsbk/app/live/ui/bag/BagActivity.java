/*
 * Screen reached through the "/live/bag" route that hosts the backpack. initView injects the
 * optional "tab" extra and styles the header. It adds a header action that opens the market, then
 * places a BackpackContainerFragment opened at that tab. Market results carrying REQUEST_MARKET
 * are passed on to whatever fragment sits in R.id.fragment.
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
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

@Route(path = "/live/bag")
public class BagActivity extends BaseActivity {
    /**
     * Request code whose results onActivityResult forwards to the hosted fragment.
     */
    public static final int REQUEST_MARKET = 1101;
    /**
     * Public so the generated injector can assign it directly. It stays 0 when the launch Intent
     * has no "tab" extra, as with both launch methods below.
     */
    @Autowired(name = "tab")
    public int mSelectedTab;


    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, BagActivity.class);
        activity.startActivity(intent);
    }

    /**
     * A null activity starts nothing, so the call is silently ignored.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, BagActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.market_background_color;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bag;
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, used below, exists from API 23 onward.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        // Must run before the fragment is created below, which reads mSelectedTab.
        ARouter.getInstance().inject(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setTitle(getString(R.string.my_bag));
        setUp();
        findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.market_background_color));
        findViewById(R.id.header_divider).setVisibility(View.GONE);
        TextView tvAction = findViewById(R.id.tv_action);
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText(R.string.market);
        tvAction.setTextColor(ContextCompat.getColor(this, R.color.text_color_content));
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                MarketActivity.launch(getActivity());
            }
        });
        // A BackpackContainerFragment is added into R.id.fragment unless one was restored. The
        // commit still goes through if the state has already been saved.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, BackpackContainerFragment.newInstance(mSelectedTab)).commitAllowingStateLoss();
        }
    }


    /**
     * Intentionally empty: all setup happens in initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only market results are forwarded. Other request codes stop at the super call.
        if (requestCode == REQUEST_MARKET) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (null != fragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }
}
