/*
 * Diamond top-up sheet for the video chat, opened through the /ovo/pay route. It reuses
 * PayActivity's purchase flow and supplies its own layout, a three-column grid of diamond items,
 * and close handling.
 */
package qsbk.app.live.ui.pay;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.live.R;
import qsbk.app.pay.adapter.DiamondAdapter;
import qsbk.app.pay.ui.PayActivity;

@Route(path = "/ovo/pay")
public class OvoPayActivity extends PayActivity {

    private void onPlaceholderClick(View v) {
        finish();
    }

    private void onCloseClick(View v) {
        finish();
    }

    @Override
    protected RecyclerView.Adapter<BaseViewHolder> createAdapter() {
        // mItems is the list held by PayActivity; the adapter renders it with the chat item
        // layout.
        return new DiamondAdapter(this, R.layout.live_ovo_pay_item, mItems);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_ovo_pay_activity;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Three columns laid out vertically, not reversed.
        return new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
    }

    @Override
    protected void initView() {
        // Tapping the area outside the sheet closes it the same way as the close button.
        findViewById(R.id.dialog_placeholder).setOnClickListener(v -> onPlaceholderClick(v));
        findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the base setup, which calls the layout and view hooks overridden here.
        super.onCreate(savedInstanceState);
    }
}
